/*
 * Lists the application's stations from nearest to farthest, keeping only those within the
 * distance chosen in the distance menu. onCreate registers this activity with the application for
 * location fixes and station updates, sets up the two popup menus, the map button and
 * pull-to-refresh, fills the list once, then asks the application to check for new station data.
 * Each later fix or station update calls showStations again, which rebuilds slist, the list the
 * adapter reads. Row buttons carry their station in the view tag so onClick can act on it, and
 * onDestroy removes the listeners that onCreate added.
 */
package com.belretro.kwfbike.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belretro.kstool.KToast;
import com.belretro.kstool.SafeList;
import com.belretro.kwfbike.R;
import com.belretro.kwfbike.admanager.WFBAdManager;
import com.belretro.kwfbike.application.WFBApplication;
import com.belretro.kwfbike.some.DistanceComparator;
import com.belretro.kwfbike.some.PullToRefreshView;
import com.belretro.kwfbike.some.WFBDistanceMenu;
import com.belretro.kwfbike.some.WFBLocationManager;
import com.belretro.kwfbike.some.WFBMenu;
import com.belretro.kwfbike.some.WFBStationInfo;

import java.util.Collections;
import java.util.HashMap;

/**
 * 主界面：所有站点按距离排列
 */
public class WFBMainActivity extends Activity implements WFBLocationManager.OnStatusChange,
		WFBApplication.OnStationsUpdateListener, View.OnClickListener {

	/**
	 * onActivityResult finishes this activity when the settings screen started with this code
	 * returns result code 1.
	 */
	private static final int REQUEST_SETTING = 1;
	/**
	 * DIS_NAMES and DIS_VALUES are parallel arrays indexed by the distance menu position, so
	 * position 1 shows "1公里" and sets a 1000 m limit. The last value, Float.MAX_VALUE, lets every
	 * station through. A new choice must go into both arrays at the same index.
	 */
	private static final String[] DIS_NAMES = { "500米", "1公里", "2公里", "5公里", "全部" };
	private static final float[] DIS_VALUES = { 500, 1000, 2000, 5000, Float.MAX_VALUE };

	WFBApplication myApp = null;
	MyAdapter myAdapter = new MyAdapter();
	/**
	 * Filtered and sorted copy of the application's list that the adapter shows. It holds the same
	 * station objects, so a flag or distance changed on one is seen in both.
	 */
	SafeList<WFBStationInfo> slist = new SafeList<WFBStationInfo>();
	/**
	 * Limit in metres; Float.MAX_VALUE shows all stations until a distance is picked.
	 */
	private float maxDistance = Float.MAX_VALUE;
	private WFBAdManager adManager = null;
	private WFBMenu menu = null;
	private WFBDistanceMenu disMenu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wfb_main_layout);
		myApp = (WFBApplication) getApplication();
		myApp.addLocationListener(this);
		myApp.addStationsUpdateListener(this);
		((ListView) findViewById(R.id.wfb_main_list_list)).setAdapter(myAdapter);
		((PullToRefreshView) findViewById(R.id.wfb_main_list_pullview))
				.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// The check runs on a background thread and reports through
						// onStationsUpdate, so the header is hidden at once rather than when data
						// arrives.
						myApp.checkStationsUpdate();
						view.onHeaderRefreshComplete();
					}

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						view.onFooterRefreshComplete();
					}
				});
		findViewById(R.id.wfb_main_bt_more).setOnClickListener(this);
		findViewById(R.id.wfb_main_bt_dis).setOnClickListener(this);
		findViewById(R.id.wfb_main_bt_map).setOnClickListener(this);
		menu = new WFBMenu(this, new WFBMenu.OnMenuItmSelectListener() {

			@Override
			public void onSelect(int index) {
				menu.dismiss();
				switch (index) {
				case WFBMenu.MENU_COLLECTIONS:
					startActivity(new Intent(WFBMainActivity.this, WFBMyCollectionsActivity.class));
					break;
				case WFBMenu.MENU_SETTING:
					startActivityForResult(new Intent(WFBMainActivity.this, WFBSettingActivity.class), REQUEST_SETTING);
					break;
				case WFBMenu.MENU_EXIT:
					finish();
					break;
				}
			}
		});
		disMenu = new WFBDistanceMenu(this, new WFBDistanceMenu.OnMenuItmSelectListener() {

			@Override
			public void onSelect(int position) {
				maxDistance = DIS_VALUES[position];
				showStations();
			}
		});
		// Menu rows are maps with the key "dis_name", built in DIS_NAMES order so a row's position
		// is also its index into DIS_VALUES.
		SafeList<HashMap<String, Object>> disList = new SafeList<HashMap<String, Object>>();
		for (String name : DIS_NAMES) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("dis_name", name);
			disList.add(item);
		}
		disMenu.setList(disList);
		adManager = (WFBAdManager) findViewById(R.id.wfb_main_adcontainer);
		adManager.start();
		// The first fill uses whatever stations the application already holds; newer data from the
		// check on the next line arrives later through onStationsUpdate.
		showStations();
		myApp.checkStationsUpdate();
		// When that setting is on, the collections screen opens over this one at start, with
		// "isStart" set to true.
		if (myApp.isEnterCollections()) {
			startActivity(new Intent(this, WFBMyCollectionsActivity.class).putExtra("isStart", true));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 收藏可能在其他界面被取消
		myAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the application from calling showStations on a destroyed activity.
		adManager.stop();
		myApp.removeLocationListener(this);
		myApp.removeStationsUpdateListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 设置界面选择了退出
		if (requestCode == REQUEST_SETTING && resultCode == 1) {
			finish();
		}
	}

	/**
	 * 计算距离，只保留选定距离以内的站点，由近到远排列
	 */
	private void showStations() {
		SafeList<WFBStationInfo> all = myApp.getStations();
		// Distances are recomputed from the application's latest position on every call, written
		// into the shared station objects before filtering.
		myApp.updateDistance(all);
		slist.clear();
		for (int i = 0; i < all.size(); i++) {
			// A station exactly at the limit is kept.
			if (all.get(i).distance <= maxDistance) {
				slist.add(all.get(i));
			}
		}
		// Sorts the backing list of slist in place, using the application's current position.
		Collections.sort(slist.getMyList(), new DistanceComparator(myApp.getLatitude(), myApp.getLongitude(), true));
		((TextView) findViewById(R.id.wfb_main_tv_numbers)).setText(getString(R.string.str_total, slist.size()));
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Location status changes do not affect the list; only fixes and station updates rebuild it.
	 */
	@Override
	public void onChange(boolean isOk) {
	}

	@Override
	public void onLocation(double lat, double lng, String addr) {
		showStations();
	}

	@Override
	public void onStationsUpdate(SafeList<WFBStationInfo> list) {
		showStations();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wfb_main_bt_more:
			menu.show(v);
			break;
		case R.id.wfb_main_bt_dis:
			disMenu.show(v);
			break;
		case R.id.wfb_main_bt_map:
			startActivity(new Intent(this, WFBMapActivity.class).putExtra("all", true));
			break;
		case R.id.wfb_main_list_bt_loc:
			myApp.setCurrentStation((WFBStationInfo) v.getTag());
			startActivity(new Intent(this, WFBMapSingleActivity.class));
			break;
		case R.id.wfb_main_list_item_iv_collect:
			WFBStationInfo info = (WFBStationInfo) v.getTag();
			// Tapping the heart toggles the station: removal drops it from the application's
			// collections and clears the flag, while addCollect sets the flag and saves it.
			// notifyDataSetChanged redraws the icons either way.
			if (info.isCollect) {
				myApp.removeCollect(info.id);
				info.isCollect = false;
				KToast.showShort(this, R.string.str_cancel_collect);
			}
			else {
				myApp.addCollect(info);
				KToast.showShort(this, R.string.str_add_collect);
			}
			myAdapter.notifyDataSetChanged();
			break;
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return slist.size();
		}

		@Override
		public Object getItem(int position) {
			return slist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change whenever showStations re-sorts or re-filters.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so every text, icon, tag and listener is set again on each call;
			// skipping one would leave a reused row showing or acting on an earlier station.
			if (null == convertView) {
				convertView = View.inflate(WFBMainActivity.this, R.layout.wfb_main_list_item, null);
			}
			WFBStationInfo info = slist.get(position);
			((TextView) convertView.findViewById(R.id.wfb_main_list_item_tv_name)).setText(new StringBuilder()
					.append(position + 1).append(".").append(info.name).toString());
			((TextView) convertView.findViewById(R.id.wfb_main_list_item_tv_addr)).setText(info.addr);
			((TextView) convertView.findViewById(R.id.wfb_main_list_item_tv_dis)).setText(WFBApplication
					.formatDistance(info.distance));
			ImageView ivCollect = (ImageView) convertView.findViewById(R.id.wfb_main_list_item_iv_collect);
			ivCollect.setImageResource(info.isCollect ? R.drawable.img_like_yes : R.drawable.img_like_not);
			ivCollect.setTag(info);
			ivCollect.setOnClickListener(WFBMainActivity.this);
			View btLoc = convertView.findViewById(R.id.wfb_main_list_bt_loc);
			btLoc.setTag(info);
			btLoc.setOnClickListener(WFBMainActivity.this);
			return convertView;
		}
	}
}
