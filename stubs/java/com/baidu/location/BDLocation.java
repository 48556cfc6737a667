/* Stand-in for the Baidu location SDK's position result, built from an Android Location. */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

    private final double latitude;
    private final double longitude;

    public BDLocation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Always null: the stand-in has no geocoder. */
    public String getAddrStr() {
        return null;
    }
}
