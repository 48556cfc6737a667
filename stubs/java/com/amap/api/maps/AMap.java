/* Stand-in for the AMap SDK's map controller: keeps the added markers and the camera target and zoom. */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    private final MapView view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng target = null;
    private float zoom = 10;

    AMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    /** The markers added so far, in order. */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        view.postInvalidate();
    }

    /** The camera target; null until the camera has been moved. */
    LatLng getTarget() {
        return target;
    }

    float getZoom() {
        return zoom;
    }
}
