/*
 * Stand-in for the AMap SDK's map view: a plain view that draws each added marker as a dot with
 * its title, placed around the camera target.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.List;

public class MapView extends View {

    /** Metres per pixel at zoom level 0 on the equator. */
    private static final double METRES_PER_PIXEL_ZOOM_0 = 156543.0;
    private static final double METRES_PER_DEGREE = 111320.0;

    private final AMap map = new AMap(this);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * density);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));

        List<Marker> markers = map.getMapScreenMarkers();
        if (markers.isEmpty()) {
            return;
        }
        // Without a camera target the view centres on the first marker.
        LatLng center = map.getTarget() != null ? map.getTarget() : markers.get(0).getPosition();
        if (center == null) {
            return;
        }
        double cosLat = Math.cos(Math.toRadians(center.latitude));
        double metresPerPixel = METRES_PER_PIXEL_ZOOM_0 * cosLat / Math.pow(2, map.getZoom());
        float radius = 6 * getResources().getDisplayMetrics().density;

        for (Marker marker : markers) {
            LatLng p = marker.getPosition();
            if (p == null) {
                continue;
            }
            double dxMetres = (p.longitude - center.longitude) * METRES_PER_DEGREE * cosLat;
            double dyMetres = (p.latitude - center.latitude) * METRES_PER_DEGREE;
            float x = (float) (getWidth() / 2.0 + dxMetres / metresPerPixel);
            float y = (float) (getHeight() / 2.0 - dyMetres / metresPerPixel);
            canvas.drawCircle(x, y, radius, dotPaint);
            if (marker.getTitle() != null) {
                canvas.drawText(marker.getTitle(), x + radius * 1.5f, y + radius / 2, textPaint);
            }
        }
    }
}
