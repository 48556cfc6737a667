/* Stand-in for the AMap SDK's checked exception, thrown by the offline map manager when it cannot work (e.g. no network). */
package com.amap.api.maps;

public class AMapException extends Exception {

    public AMapException(String message) {
        super(message);
    }
}
