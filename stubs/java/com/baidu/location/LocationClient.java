/*
 * Stand-in for the Baidu location SDK's positioning client, built on Android's LocationManager:
 * hands the newest last-known GPS or network fix to the registered listeners on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();

    private final Runnable scanTask = new Runnable() {

        @Override
        public void run() {
            requestLocation();
            mainHandler.postDelayed(this, option.getScanSpan());
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Starts the periodic fixes, one every scan span. */
    public void start() {
        mainHandler.removeCallbacks(scanTask);
        if (option.getScanSpan() > 0) {
            mainHandler.postDelayed(scanTask, option.getScanSpan());
        }
    }

    public void stop() {
        mainHandler.removeCallbacks(scanTask);
    }

    /** Posts the newest known fix, if any, to the listeners. Returns 0 (ok). */
    public int requestLocation() {
        Location newest = newestLocation();
        if (newest != null) {
            final BDLocation location = new BDLocation(newest);
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    List<BDLocationListener> copy;
                    synchronized (listeners) {
                        copy = new ArrayList<BDLocationListener>(listeners);
                    }
                    for (BDLocationListener listener : copy) {
                        listener.onReceiveLocation(location);
                    }
                }
            });
        }
        return 0;
    }

    private Location newestLocation() {
        LocationManager manager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location gps = lastKnown(manager, LocationManager.GPS_PROVIDER);
        Location network = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
        if (gps == null) {
            return network;
        }
        if (network == null) {
            return gps;
        }
        return gps.getTime() >= network.getTime() ? gps : network;
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        }
        catch (SecurityException e) {
            return null;
        }
        catch (IllegalArgumentException e) {
            // Unknown provider on this device.
            return null;
        }
    }
}
