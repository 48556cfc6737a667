/*
 * Shows stations as markers on an AMap map. With the extra "all" true, also the default when it is
 * missing, the markers come from the application's full station list; otherwise they come from its
 * collections list, which must have been set before this screen starts. The camera centers on the
 * first station at zoom 14, and the activity's lifecycle calls are forwarded to the MapView.
 */
package com.belretro.kwfbike.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.belretro.kstool.SafeList;
import com.belretro.kwfbike.R;
import com.belretro.kwfbike.application.WFBApplication;
import com.belretro.kwfbike.some.WFBStationInfo;

/**
 * 地图模式：extra "all" 为 true 显示所有站点，false 显示收藏的站点
 */
public class WFBMapActivity extends Activity {

	private MapView mapView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wfb_map);
		WFBApplication myApp = (WFBApplication) getApplication();
		boolean all = getIntent().getBooleanExtra("all", true);
		((TextView) findViewById(R.id.wfb_map_tv_title)).setText(all ? R.string.app_name : R.string.menu_collections);
		mapView = (MapView) findViewById(R.id.wfb_map_mapview);
		// The MapView gets onCreate before getMap is used; onResume, onPause and onDestroy below
		// forward the same way.
		mapView.onCreate(savedInstanceState);
		AMap map = mapView.getMap();
		// Each marker takes the station's name as title and its address as snippet.
		SafeList<WFBStationInfo> list = all ? myApp.getStations() : myApp.getCollectionsList();
		for (int i = 0; i < list.size(); i++) {
			WFBStationInfo info = list.get(i);
			map.addMarker(new MarkerOptions().position(new LatLng(info.lat, info.lng)).title(info.name).snippet(info.addr));
		}
		// An empty list adds no markers and leaves the camera at the map's default, since
		// list.get(0) needs one entry.
		if (list.size() > 0) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(list.get(0).lat, list.get(0).lng), 14));
		}
		findViewById(R.id.wfb_map_bt_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
