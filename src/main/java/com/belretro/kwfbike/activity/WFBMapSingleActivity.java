/*
 * Shows a single station on an AMap map. The station is the one the application holds as current,
 * which the main list's location button sets before starting this screen; its name becomes the
 * title and marker title, and its address the snippet. The camera centers on it at zoom 16, and
 * the lifecycle calls are forwarded to the MapView.
 */
package com.belretro.kwfbike.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.belretro.kwfbike.R;
import com.belretro.kwfbike.application.WFBApplication;
import com.belretro.kwfbike.some.WFBStationInfo;

/**
 * 在地图上显示当前站点
 */
public class WFBMapSingleActivity extends Activity {

	private MapView mapView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wfb_map_single_layout);
		// The current station must be set before launch, because its name and coordinates are read
		// at once.
		WFBStationInfo info = ((WFBApplication) getApplication()).getCurrentStation();
		((TextView) findViewById(R.id.wfb_map_single_tv_title)).setText(info.name);
		mapView = (MapView) findViewById(R.id.wfb_map_single_mapview);
		// onCreate must reach the MapView before getMap is called below.
		mapView.onCreate(savedInstanceState);
		LatLng position = new LatLng(info.lat, info.lng);
		mapView.getMap().addMarker(new MarkerOptions().position(position).title(info.name).snippet(info.addr));
		mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
		findViewById(R.id.wfb_map_single_bt_back).setOnClickListener(new View.OnClickListener() {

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
