/*
 * Wraps a Baidu LocationClient that asks for repeated fixes and passes them to an OnStatusChange
 * listener, plus the system LocationManager, which is used only to check whether the GPS and
 * network providers are on. The constructor sets up the client. start registers the internal
 * listener, starts the client and asks for an immediate fix; refresh asks for another, and stop
 * unregisters and stops. Each incoming fix is compared with the last reported coordinates, kept in
 * lastLat and lastLng, so the outside listener hears only of moves past the threshold.
 */
package com.belretro.kwfbike.some;

import android.content.Context;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belretro.kwfbike.application.WFBApplication;

public class WFBLocationManager {

	private Context myContext = null;

	public LocationClient mLocationClient = null;

	public static interface OnStatusChange {
		public abstract void onChange(boolean isOk);

		public abstract void onLocation(double lat, double lng, String addr);

	}

	private OnStatusChange statusLisener = null;

	private LocationManager locationManager = null;

	/**
	 * Both start at 0, so the first fix is measured against latitude 0, longitude 0 and is
	 * reported unless it lies within 100 of that point.
	 */
	private double lastLat = 0;

	private double lastLng = 0;

	public WFBLocationManager(Context c, OnStatusChange listener) {
		this.myContext = c;
		this.statusLisener = listener;

		locationManager = (LocationManager) myContext
				.getSystemService(Context.LOCATION_SERVICE);

		mLocationClient = new LocationClient(c);

		LocationClientOption option = new LocationClientOption();
		// Turns off cached results, so each callback carries a fresh fix.
		option.disableCache(true);

		// The scan span of 10000 ms makes the started client deliver a fix about every ten seconds
		// without refresh being called.
		option.setScanSpan(10000);
		mLocationClient.setLocOption(option);

	}

	public boolean start() {
		// Registered here, since stop() unregisters it, so that a restart reports again.
		mLocationClient.registerLocationListener(myListener);
		mLocationClient.start();
		mLocationClient.requestLocation();
		return true;
	}

	public void refresh() {
		mLocationClient.requestLocation();
	}

	public void stop() {
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
	}

	private BDLocationListener myListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (null != location) {

				// Distance from the last reported position, not from the previous fix, so slow
				// drift below the threshold adds up until one fix crosses it.
				float ds = WFBApplication.computeDistanse(lastLat, lastLng,
						location.getLatitude(), location.getLongitude());

				// Only report when moved more than 100 from the last reported position
				if (ds > 100) {
					lastLat = location.getLatitude();
					lastLng = location.getLongitude();

					if (statusLisener != null) {
						statusLisener.onLocation(location.getLatitude(),
								location.getLongitude(), location.getAddrStr());
					}
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	};

	public boolean isNetProviderEnabled() {
		return locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public boolean isGPSProviderEnabled() {
		return locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isEnable() {
		// If GPS is on, this returns true without checking the network provider; otherwise the
		// network provider's state decides.
		return isGPSProviderEnabled() ? true : isNetProviderEnabled();
	}

}
