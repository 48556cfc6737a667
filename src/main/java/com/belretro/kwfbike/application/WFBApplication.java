/*
 * Holds state shared by all screens: the last location fix, the station list, the collected
 * stations and the station a map screen should show. It is the location manager's listener,
 * storing each fix and passing it on to registered screens. checkStationsUpdate downloads station
 * data on a background thread, then installs and announces it on the main thread, so the list and
 * listeners are changed only there. Collections are read from private preferences at start, keyed
 * by station id, and each add or remove is written back at once.
 */
package com.belretro.kwfbike.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.belretro.kstool.KHttpUtil;
import com.belretro.kstool.SafeList;
import com.belretro.kwfbike.net.WFBUrlConst;
import com.belretro.kwfbike.some.WFBLocationManager;
import com.belretro.kwfbike.some.WFBStationInfo;
import com.belretro.kwfbike.some.WFBVersionInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 应用程序：保存当前位置、收藏和站点列表，并把位置和站点更新转给各个界面
 */
public class WFBApplication extends Application implements WFBLocationManager.OnStatusChange {

	/**
	 * Called on the main thread after a new list is installed, with the same list getStations now
	 * returns.
	 */
	public interface OnStationsUpdateListener {
		public void onStationsUpdate(SafeList<WFBStationInfo> list);
	}

	private static final String PREFS_COLLECTIONS = "collections";
	private static final String PREFS_SETTINGS = "settings";
	private static final String KEY_ENTER_COLLECTIONS = "enter_collections";

	public WFBLocationManager locManager = null;

	/**
	 * Both stay zero until the first fix, so distances computed before then are measured from
	 * latitude 0, longitude 0.
	 */
	private double latitude = 0;
	private double longitude = 0;
	/**
	 * Keyed by station id. Its values are put into the downloaded station list as well, so one
	 * isCollect flag serves both.
	 */
	private HashMap<String, WFBStationInfo> collections = new HashMap<String, WFBStationInfo>();
	private SafeList<WFBStationInfo> stations = new SafeList<WFBStationInfo>();
	/**
	 * Version of the installed station list, read on the download thread and written on the main
	 * thread.
	 */
	private volatile String stationsVersion = null;
	/**
	 * Null until setCollectionsList is called.
	 */
	private SafeList<WFBStationInfo> collectionsList = null;
	private WFBStationInfo currentStation = null;
	private SafeList<WFBLocationManager.OnStatusChange> locationListeners = new SafeList<WFBLocationManager.OnStatusChange>();
	private SafeList<OnStationsUpdateListener> stationsListeners = new SafeList<OnStationsUpdateListener>();
	/**
	 * Posts download results to the main thread.
	 */
	private Handler myHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		// 读取收藏
		for (Map.Entry<String, ?> e : getSharedPreferences(PREFS_COLLECTIONS, MODE_PRIVATE).getAll().entrySet()) {
			// Each preference entry maps a station id to its saved string; entries that parse to
			// null are skipped.
			WFBStationInfo info = WFBStationInfo.parseFromCollectString(e.getKey(), (String) e.getValue());
			if (info != null) {
				collections.put(e.getKey(), info);
			}
		}
		locManager = new WFBLocationManager(this, this);
		// The location manager reports to this application, which forwards to the screens in
		// onChange and onLocation.
		locManager.start();
	}

	/**
	 * 两点间的地面距离，单位米
	 */
	public static float computeDistanse(double lat1, double lng1, double lat2, double lng2) {
		float[] results = new float[1];
		// distanceBetween writes the distance in metres into results[0].
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}

	/**
	 * 1公里以内显示米，以上显示一位小数的公里
	 */
	public static String formatDistance(Float metres) {
		// The cast truncates, so 850.7 gives "850米"; 1234 gives "1.2公里" after division and
		// rounding to one decimal.
		if (metres < 1000) {
			return (int) metres.floatValue() + "米";
		}
		return String.format("%.1f公里", metres / 1000f);
	}

	public void updateDistance(SafeList<WFBStationInfo> list) {
		for (int i = 0; i < list.size(); i++) {
			WFBStationInfo info = list.get(i);
			// Writes into the station objects themselves, so every list holding the same station
			// sees the new distance.
			info.distance = computeDistanse(latitude, longitude, info.lat, info.lng);
		}
	}

	/**
	 * 在后台检查站点数据的版本，有新版本时重新获取所有站点，并在主线程通知监听者
	 */
	public void checkStationsUpdate() {
		new Thread() {

			@Override
			public void run() {
				final String version = KHttpUtil.open().doGet(WFBUrlConst.URL_STATION_CHECK_NEW);
				// A failed request (null) or an unchanged version ends the check with no download
				// and no callback.
				if (version == null || version.equals(stationsVersion)) {
					return;
				}
				String ret = KHttpUtil.open().doGet(WFBUrlConst.URL_STATION_GETALL);
				if (ret == null) {
					return;
				}
				final SafeList<WFBStationInfo> list = new SafeList<WFBStationInfo>();
				try {
					JSONArray array = new JSONArray(ret);
					for (int i = 0; i < array.length(); i++) {
						// Elements go through the same parser as saved collections, with a null
						// key; elements that parse to null are dropped.
						WFBStationInfo info = WFBStationInfo.parseFromCollectString(null, array.getJSONObject(i).toString());
						if (info != null) {
							// Downloaded stations start uncollected; collected ones are swapped
							// for the collection's own objects on the main thread.
							info.isCollect = false;
							list.add(info);
						}
					}
				}
				catch (JSONException e) {
					// A malformed body drops the whole update and the current list stays.
					e.printStackTrace();
					return;
				}
				myHandler.post(new Runnable() {

					@Override
					public void run() {
						// 收藏的站点沿用收藏里的对象，两边的收藏标记保持一致
						for (int i = 0; i < list.size(); i++) {
							WFBStationInfo collected = collections.get(list.get(i).id);
							if (collected != null) {
								// Replaces in place through the backing list, so positions in the
								// new list are kept.
								list.getMyList().set(i, collected);
							}
						}
						updateDistance(list);
						// The field is replaced, not changed, so a caller still holding the old
						// list keeps its old contents.
						stations = list;
						// The version is stored only after a successful parse, so a failed
						// download is retried on the next check.
						stationsVersion = version;
						for (int i = 0; i < stationsListeners.size(); i++) {
							stationsListeners.get(i).onStationsUpdate(list);
						}
					}
				});
			}
		}.start();
	}

	public SafeList<WFBStationInfo> getStations() {
		return stations;
	}

	public HashMap<String, WFBStationInfo> getCollections() {
		return collections;
	}

	public void addCollect(WFBStationInfo info) {
		info.isCollect = true;
		collections.put(info.id, info);
		// commit writes the preference synchronously on the calling thread.
		getSharedPreferences(PREFS_COLLECTIONS, MODE_PRIVATE).edit().putString(info.id, info.toCollectString()).commit();
	}

	public void removeCollect(String id) {
		// An id not in the map changes no flag but is still removed from the preferences.
		WFBStationInfo info = collections.remove(id);
		if (info != null) {
			info.isCollect = false;
		}
		getSharedPreferences(PREFS_COLLECTIONS, MODE_PRIVATE).edit().remove(id).commit();
	}

	public SafeList<WFBStationInfo> getCollectionsList() {
		return collectionsList;
	}

	public void setCollectionsList(SafeList<WFBStationInfo> list) {
		collectionsList = list;
	}

	public WFBStationInfo getCurrentStation() {
		return currentStation;
	}

	public void setCurrentStation(WFBStationInfo info) {
		currentStation = info;
	}

	public WFBVersionInfo getCurrentVersion() {
		WFBVersionInfo v = new WFBVersionInfo();
		try {
			// If the lookup fails, the returned object keeps its default fields.
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			v.versionCode = pi.versionCode;
			v.versionName = pi.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return v;
	}

	public static WFBVersionInfo checkNewVersion() {
		// The request runs on the calling thread.
		return WFBVersionInfo.parseFromJson(KHttpUtil.open().doGet(WFBUrlConst.URL_CHECK_VERSION));
	}

	public boolean isEnterCollections() {
		return getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE).getBoolean(KEY_ENTER_COLLECTIONS, false);
	}

	public void setEnterCollections(boolean enter) {
		getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE).edit().putBoolean(KEY_ENTER_COLLECTIONS, enter).commit();
	}

	/**
	 * 广告图片的缓存目录，以分隔符结尾
	 */
	public String getAdsCacheDir() {
		File dir = new File(getCacheDir(), "ads");
		// mkdirs leaves an existing directory alone; the trailing separator lets callers append a
		// file name directly.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void addLocationListener(WFBLocationManager.OnStatusChange l) {
		locationListeners.add(l);
	}

	public void removeLocationListener(WFBLocationManager.OnStatusChange l) {
		locationListeners.remove(l);
	}

	public void addStationsUpdateListener(OnStationsUpdateListener l) {
		stationsListeners.add(l);
	}

	public void removeStationsUpdateListener(OnStationsUpdateListener l) {
		stationsListeners.remove(l);
	}

	@Override
	public void onChange(boolean isOk) {
		for (int i = 0; i < locationListeners.size(); i++) {
			locationListeners.get(i).onChange(isOk);
		}
	}

	@Override
	public void onLocation(double lat, double lng, String addr) {
		// The position is stored before listeners run, because showStations reads it back through
		// getLatitude and getLongitude.
		latitude = lat;
		longitude = lng;
		for (int i = 0; i < locationListeners.size(); i++) {
			locationListeners.get(i).onLocation(lat, lng, addr);
		}
	}
}
