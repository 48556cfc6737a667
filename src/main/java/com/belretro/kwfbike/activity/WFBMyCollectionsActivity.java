/*
 * Shows the user's favourite stations as a list sorted by distance from the current position, and
 * keeps it in step with location and station updates. init copies each station from the
 * application's collections map into slist, sets each one's distance, sorts it, and hands the same
 * list to MyAdapter. onResume, onLocation and the un-collect dialog all change slist in place and
 * then notify the adapter. Location callbacks, image-load callbacks and the list refresh all reach
 * the UI through myHandler. Row buttons use this activity as their click listener and read the
 * station from the view's tag.
 */
package com.belretro.kwfbike.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belretro.kstool.KImageUtil;
import com.belretro.kstool.KLoadImageInfo;
import com.belretro.kstool.KMessageUtil;
import com.belretro.kstool.KToast;
import com.belretro.kstool.SafeList;
import com.belretro.kwfbike.R;
import com.belretro.kwfbike.application.WFBApplication;
import com.belretro.kwfbike.some.DistanceComparator2;
import com.belretro.kwfbike.some.PullToRefreshView;
import com.belretro.kwfbike.some.WAYDialog;
import com.belretro.kwfbike.some.WFBLocationManager;
import com.belretro.kwfbike.some.WFBStationInfo;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/**
 * 我的收藏
 */
public class WFBMyCollectionsActivity extends Activity implements WFBLocationManager.OnStatusChange,
		WFBApplication.OnStationsUpdateListener, View.OnClickListener {

	WFBApplication myApp = null;
	MyAdapter myAdapter = null;
	/**
	 * Backing list for the screen. The adapter holds this same reference, and the map button hands
	 * it to the application, so an in-place change shows everywhere once notifyDataSetChanged
	 * runs.
	 */
	SafeList<WFBStationInfo> slist = new SafeList<WFBStationInfo>();
	private KImageUtil imageUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wfb_collections_layout);
		myApp = (WFBApplication) getApplication();
		imageUtil = new KImageUtil();
		// Both listeners are removed again in onDestroy. The adapter has to exist before init,
		// because init gives it the list and attaches it to the ListView.
		myApp.addLocationListener(this);
		myApp.addStationsUpdateListener(this);
		myAdapter = new MyAdapter();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 清除
		for (int i = 0; i < slist.size(); i++) {
			// Drops stations whose isCollect flag has been cleared. The i-- keeps the index on the
			// element that slid into the removed slot. With [A kept, B dropped, C dropped],
			// removing B at index 1 moves C to index 1, and i-- followed by i++ checks index 1
			// again.
			if (!slist.get(i).isCollect) {
				slist.remove(i);
				i--;
			}
		}
		myAdapter.notifyDataSetChanged();
	}

	public void init() {
		// PullToRefreshView
		PullToRefreshView v = (PullToRefreshView) findViewById(R.id.wfb_collections_list_pullview);
		// Both refresh handlers only end the pull animation at once; no data is reloaded here.
		v.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				view.onHeaderRefreshComplete();
			}

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				view.onFooterRefreshComplete();
			}
		});
		ListView listView = (ListView) findViewById(R.id.wfb_collections_list_list);
		// Locks on the activity, the same lock onLocation takes, so building and re-sorting the
		// list do not run at the same time.
		synchronized (this) {
			Set<String> keys = myApp.getCollections().keySet();
			if (null != keys) {
				Iterator<String> iterator = keys.iterator();
				while (iterator.hasNext()) {
					WFBStationInfo value = myApp.getCollections().get(iterator.next());
					// Distance is measured from the application's current latitude and longitude
					// to the station, before the sort uses it.
					value.distance = WFBApplication.computeDistanse(myApp.getLatitude(), myApp.getLongitude(),
							value.lat, value.lng);
					slist.add(value);
				}
			}
			// Sorts the list that SafeList wraps, in place, so slist itself takes the new order.
			Collections.sort(slist.getMyList(), new DistanceComparator2(true));
			myAdapter.setList(slist);
			listView.setAdapter(myAdapter);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// show info
				showSingleInfo((WFBStationInfo) myAdapter.getItem(pos));
			}
		});
		// update station
		myApp.checkStationsUpdate();
		findViewById(R.id.wfb_collections_iv_back).setOnClickListener(this);
		findViewById(R.id.wfb_collections_bt_map).setOnClickListener(this);
		// test GPS
		boolean isStart = getIntent().getBooleanExtra("isStart", false);
		// The GPS prompt appears only when the intent carries isStart=true and the location
		// manager reports it is disabled. The right button opens the system location settings, and
		// the left one closes the dialog with no other action.
		if (isStart && !myApp.locManager.isEnable()) {
			// no gps
			// 弹出GPS提示对话框
			WAYDialog dialog = new WAYDialog(this);
			dialog.setMessage(R.string.str_gps);
			dialog.enableLeftButton("取消", null);
			dialog.enableRightButton("开启", new WAYDialog.OnClickListener() {

				@Override
				public void onClick(View v, int which) {
					startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			});
			dialog.show();
		}
	}

	/**
	 * 显示某个点的信息
	 */
	public void showSingleInfo(final WFBStationInfo info) {
		WAYDialog singleDialog = new WAYDialog(this);
		View view = View.inflate(this, R.layout.wfb_single_layout, null);
		singleDialog.addContentView(view);
		// The tag on this ImageView holds the current KLoadImageInfo. Handler case 123 reads the
		// bitmap from that tag, so the tag is set before the task is queued.
		final ImageView iView = (ImageView) view.findViewById(R.id.station_pop_iv_temp);
		TextView tv = (TextView) view.findViewById(R.id.station_pop_tv_name);
		tv.setText(info.name);
		TextView tv1 = (TextView) view.findViewById(R.id.station_pop_tv_addr);
		tv1.setText(new StringBuilder(getString(R.string.str_address)).append(info.addr).toString());
		// The refresh button sends the same request with a new KLoadImageInfo. Replacing the tag
		// means the handler shows the bitmap from the latest request.
		view.findViewById(R.id.station_pop_bt_refresh).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 刷新图片
				KLoadImageInfo i = new KLoadImageInfo();
				i.setUrl("http://images.example/wfbike/do.php?flag=3&id=" + info.id);
				i.setTag(info);
				iView.setTag(i);
				i.setListener(new KImageUtil.OnImageLoadListener() {

					@Override
					public void onLoadOver(KLoadImageInfo loadInfo) {
						// 下载完成处理
						if (((WFBStationInfo) loadInfo.getTag()).id.equals(info.id)) {
							KMessageUtil.sendMessage(myHandler, 123, iView);
						}
					}
				});
				imageUtil.addTask(i);
			}
		});
		KLoadImageInfo i = new KLoadImageInfo();
		i.setUrl("http://images.example/wfbike/do.php?flag=3&id=" + info.id);
		i.setTag(info);
		iView.setTag(i);
		i.setListener(new KImageUtil.OnImageLoadListener() {

			@Override
			public void onLoadOver(KLoadImageInfo loadInfo) {
				// 下载完成处理
				if (((WFBStationInfo) loadInfo.getTag()).id.equals(info.id)) {
					KMessageUtil.sendMessage(myHandler, 123, iView);
				}
			}
		});
		imageUtil.addTask(i);
		singleDialog.enableLeftButton("返回", new WAYDialog.OnClickListener() {

			@Override
			public void onClick(View v, int which) {
			}
		});
		singleDialog.enableRightButton("地图模式", new WAYDialog.OnClickListener() {

			@Override
			public void onClick(View v, int which) {
				// The station is passed through the application object before WFBMapSingleActivity
				// starts, because the intent carries no extras.
				myApp.setCurrentStation(info);
				// map show single
				startActivity(new Intent(WFBMyCollectionsActivity.this, WFBMapSingleActivity.class));
			}
		});
		singleDialog.show();
	}

	/**
	 * Messages are handled on the thread that created the activity. what 2 refreshes the list.
	 * what 123 carries the ImageView whose tag holds the loaded request.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				myAdapter.notifyDataSetChanged();
				break;
			// 图片加载完成
			case 123:
				try {
					ImageView iv = (ImageView) msg.obj;
					// Any failure while reading the tag or the bitmap is caught, and the message
					// is dropped.
					iv.setImageBitmap(((KLoadImageInfo) iv.getTag()).getBmp());
				}
				catch (Exception e) {
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the two registrations made in onCreate.
		myApp.removeLocationListener(this);
		myApp.removeStationsUpdateListener(this);
	}

	@Override
	public void onChange(boolean enable) {

	}

	@Override
	public void onLocation(double latitude, double longitude, String addr) {
		// 计算距离
		synchronized (this) {
			// Recomputes the distances of the listed stations from the new fix and re-sorts them.
			// It then posts what 2 so the adapter refresh runs in myHandler.
			myApp.updateDistance(slist);
			Collections.sort(slist.getMyList(), new DistanceComparator2(true));
			KMessageUtil.sendMessage(myHandler, 2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wfb_collections_iv_back:
			finish();
			break;
		case R.id.wfb_collections_bt_map:
			// 进入地图模式
			if (slist.size() > 0) {
				Intent intent = new Intent(this, WFBMapActivity.class);
				intent.putExtra("all", false);
				myApp.setCollectionsList(slist);
				startActivity(intent);
			}
			break;
		// 地图
		case R.id.wfb_main_list_bt_loc:
			// 显示某个点的地图
			WFBStationInfo info = (WFBStationInfo) v.getTag();
			myApp.setCurrentStation(info);
			// map show single
			startActivity(new Intent(this, WFBMapSingleActivity.class));
			break;
		// 取消收藏
		case R.id.wfb_main_list_item_iv_collect:
			final WFBStationInfo info1 = (WFBStationInfo) v.getTag();
			WAYDialog dialog = new WAYDialog(this);
			dialog.setMessage(R.string.str_confirm_cancel_collect);
			// The left button confirms. It removes the station from the application's collection
			// store, clears its flag and removes it from slist. The right button cancels with no
			// action.
			dialog.enableLeftButton(R.string.bt_ok, new WAYDialog.OnClickListener() {

				@Override
				public void onClick(View v, int which) {
					myApp.removeCollect(info1.id);
					info1.isCollect = false;
					slist.remove(info1);
					KToast.showShort(WFBMyCollectionsActivity.this, R.string.str_cancel_collect);
					myAdapter.notifyDataSetChanged();
				}
			});
			dialog.enableRightButton(R.string.bt_cancel, null);
			dialog.show();
			break;
		}
	}

	@Override
	public void onStationsUpdate(SafeList<WFBStationInfo> list) {
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Adapter over the list given to setList. Positions are list indexes, so each item id equals
	 * its position.
	 */
	class MyAdapter extends BaseAdapter {

		private SafeList<WFBStationInfo> list;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row gets its holder filled here. A recycled row takes the holder that was
			// stored as its tag at the end of an earlier getView call.
			if (null == convertView) {
				convertView = View.inflate(WFBMyCollectionsActivity.this, R.layout.wfb_main_list_item, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.wfb_main_list_item_tv_name);
				holder.tvAddr = (TextView) convertView.findViewById(R.id.wfb_main_list_item_tv_addr);
				holder.tvDis = (TextView) convertView.findViewById(R.id.wfb_main_list_item_tv_dis);
				holder.ivCollect = (ImageView) convertView.findViewById(R.id.wfb_main_list_item_iv_collect);
				holder.btLoc = convertView.findViewById(R.id.wfb_main_list_bt_loc);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			// set data
			WFBStationInfo info = list.get(position);
			// Shows a 1-based rank, so position 0 is prefixed with "1.".
			holder.tvName.setText(new StringBuilder().append(position + 1).append(".").append(info.name).toString());
			holder.tvAddr.setText(info.addr);
			holder.tvDis.setText(WFBApplication.formatDistance(info.distance));
			// Tags and listeners are bound again on every call, because a recycled row may now
			// show a different station.
			holder.ivCollect.setTag(info);
			holder.ivCollect.setOnClickListener(WFBMyCollectionsActivity.this);
			holder.btLoc.setTag(info);
			holder.btLoc.setOnClickListener(WFBMyCollectionsActivity.this);
			convertView.setTag(holder);
			return convertView;
		}

		class ViewHolder {
			TextView tvName = null;
			TextView tvAddr = null;
			TextView tvDis = null;
			ImageView ivCollect = null;
			View btLoc = null;
		}

		public SafeList<WFBStationInfo> getList() {
			return list;
		}

		public void setList(SafeList<WFBStationInfo> list) {
			this.list = list;
		}
	}
}
