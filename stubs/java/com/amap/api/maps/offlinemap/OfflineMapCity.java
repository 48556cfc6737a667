/* Stand-in for the AMap SDK's offline map city item: the city name and its map package size. */
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {

    private final String city;
    private final long size;

    public OfflineMapCity(String city, long size) {
        this.city = city;
        this.size = size;
    }

    public String getCity() {
        return city;
    }

    /** Package size in bytes. */
    public long getSize() {
        return size;
    }
}
