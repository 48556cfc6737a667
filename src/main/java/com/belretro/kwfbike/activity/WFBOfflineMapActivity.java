/*
 * Checks whether the offline map package for CITY_NAME has an update, then downloads it and
 * reports progress. checkUpdate runs the check on a background thread and posts one of three
 * result codes to myHandler. The download listener posts the SDK status value as the message code
 * and stores the completed percentage in complete. handleMessage turns each code into progress
 * text and button changes. The one button's text and click action are swapped depending on the
 * check result.
 */
package com.belretro.kwfbike.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.belretro.kstool.KMessageUtil;
import com.belretro.kwfbike.R;

/**
 * 离线地图activity
 */
public class WFBOfflineMapActivity extends Activity {

	private static final String CITY_NAME = "潍坊";
	/**
	 * These codes differ from the download status values handled here (0, 1, 4, 5, -1), so both
	 * kinds can share one handler switch.
	 */
	private static final int MSG_EXIST_UPDATE_NO = 1001;
	private static final int MSG_EXIST_UPDATE_YES = 1000;
	private static final int MSG_EXIST_UPDATE_ERROR = 1002;
	private OfflineMapManager manager = null;
	private TextView tvProgress = null;
	private Button btDownload = null;
	private int complete = 0;
	private OfflineMapCity city = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wfb_offlinemap_layout);
		init();
		checkUpdate();
	}

	public void init() {
		tvProgress = (TextView) findViewById(R.id.wfb_offlinemap_tv_progress);
		btDownload = (Button) findViewById(R.id.wfb_offlinemap_bt_checkupdate);
		manager = new OfflineMapManager(this, new OfflineMapManager.OfflineMapDownloadListener() {

			@Override
			public void onDownload(int status, int completed, String downloadName) {
				// Saved before posting, so the handler reads the latest percentage when it draws
				// status 0.
				complete = completed;
				KMessageUtil.sendMessage(myHandler, status);
			}
		});
		findViewById(R.id.wfb_offlinemap_bt_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 检查更新
	 */
	public void checkUpdate() {
		findViewById(R.id.wfb_offlinemap_pb_checkupdate).setVisibility(View.VISIBLE);
		btDownload.setText("正在检查地图包更新...");
		// The check runs off the UI thread. It stores the city item so progress text can include
		// its size, then posts the outcome to myHandler.
		new Thread() {

			@Override
			public void run() {
				try {
					boolean update = manager.updateOfflineCityByName(CITY_NAME);
					setCity(manager.getItemByCityName(CITY_NAME));
					KMessageUtil.sendMessage(myHandler, update ? MSG_EXIST_UPDATE_YES : MSG_EXIST_UPDATE_NO);
				}
				catch (AMapException e) {
					e.printStackTrace();
					KMessageUtil.sendMessage(myHandler, MSG_EXIST_UPDATE_ERROR);
				}
			}
		}.start();
	}

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 下载中
			case 0:
				OfflineMapCity city = getCity();
				// city stays null if the check failed or found no item, so only the percentage is
				// shown.
				if (null != city) {
					tvProgress.setText("大小:" + formatSize(city.getSize()) + " 已完成:" + complete + "%");
				}
				else {
					tvProgress.setText("已完成:" + complete + "%");
				}
				break;
			// 解压
			case 1:
				tvProgress.setText("解压中...");
				btDownload.setEnabled(true);
				break;
			// 成功
			case 4:
				tvProgress.setText("离线地图包更新成功");
				btDownload.setEnabled(true);
				break;
			// 停止
			case 5:
				tvProgress.setText("已停止");
				btDownload.setEnabled(true);
				break;
			case MSG_EXIST_UPDATE_YES:
				findViewById(R.id.wfb_offlinemap_pb_checkupdate).setVisibility(View.GONE);
				tvProgress.setText("检测到最新的离线地图包，请更新");
				btDownload.setText("立即更新");
				btDownload.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Stays disabled until status 1, 4, 5, -1 or a failed start re-enables it.
						btDownload.setEnabled(false);
						try {
							manager.downloadByCityName(CITY_NAME);
						}
						catch (AMapException e) {
							e.printStackTrace();
							// A failed download start reuses the check-error message. That
							// re-enables the button and turns it into a retry of checkUpdate.
							KMessageUtil.sendMessage(myHandler, MSG_EXIST_UPDATE_ERROR);
						}
					}
				});
				break;
			case MSG_EXIST_UPDATE_NO:
				findViewById(R.id.wfb_offlinemap_pb_checkupdate).setVisibility(View.GONE);
				tvProgress.setText("当前离线地图包已经是最新");
				btDownload.setText("返 回");
				btDownload.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
				break;
			case MSG_EXIST_UPDATE_ERROR:
				findViewById(R.id.wfb_offlinemap_pb_checkupdate).setVisibility(View.GONE);
				tvProgress.setText("检查更新出错");
				btDownload.setText("重新检测");
				btDownload.setEnabled(true);
				btDownload.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						checkUpdate();
					}
				});
				break;
			// 下载出错
			case -1:
				tvProgress.setText("下载离线地图包出错，请重新下载");
				btDownload.setEnabled(true);
				break;
			}
		}
	};

	public OfflineMapCity getCity() {
		return city;
	}

	public void setCity(OfflineMapCity city) {
		this.city = city;
	}

	/**
	 * Picks the unit by size. For example, 512 gives "512B", 1536 gives "1.5KB", and 3145728 gives
	 * "3.0MB".
	 */
	private String formatSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		else if (size < 1024 * 1024) {
			return String.format("%.1fKB", size / 1024f);
		}
		else {
			return String.format("%.1fMB", size / 1024f / 1024f);
		}
	}
}
