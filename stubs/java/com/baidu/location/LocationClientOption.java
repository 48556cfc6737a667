/* Stand-in for the Baidu location SDK's client options: cache flag and scan span. */
package com.baidu.location;

public class LocationClientOption {

    private boolean cacheDisabled = false;
    private int scanSpan = 0;

    public void disableCache(boolean disable) {
        this.cacheDisabled = disable;
    }

    /** Time between periodic fixes in milliseconds; 0 or less means no periodic fixes. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }
}
