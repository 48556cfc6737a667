/*
 * Settings screen that shows the installed version and lets the user check for an update, send
 * feedback, toggle a collections preference, open a web page or exit. doCheckUpdate fetches
 * version info on a background thread and posts it as message 1 to myHandler. The handler hides
 * the progress indicator and shows a dialog chosen by isExistNewVersion. Exiting through the
 * confirm dialog sets result code 1 before finishing, while the back button finishes without
 * setting a result.
 */
package com.belretro.kwfbike.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belretro.kstool.KMessageUtil;
import com.belretro.kwfbike.R;
import com.belretro.kwfbike.application.WFBApplication;
import com.belretro.kwfbike.some.WAYDialog;
import com.belretro.kwfbike.some.WAYDialogCanScroll;
import com.belretro.kwfbike.some.WFBVersionInfo;
import com.umeng.fb.FeedbackAgent;

public class WFBSettingActivity extends Activity implements View.OnClickListener {

	WFBApplication						myApp				= null;
	WFBVersionInfo						currentVersion		= null;
	FeedbackAgent						agent				= null;
	/**
	 * Created with the activity on the main thread, so the dialog and view changes here run on the
	 * UI thread even though the info comes from a worker thread.
	 */
	private Handler						myHandler			= new Handler() {
																@Override
																public void handleMessage(Message msg) {
																	super.handleMessage(msg);
																	switch (msg.what) {
																		case 1:
																			// The reply may come after the user has left this screen.
																			if (isFinishing()) {
																				break;
																			}
																			findViewById(R.id.wfb_setting_pb_checkupdate).setVisibility(View.GONE);
																			// msg.obj is whatever checkNewVersion returned; null
																			// is handled by the last branch as "no version
																			// info".
																			final WFBVersionInfo info = ((WFBVersionInfo) msg.obj);
																			final WAYDialogCanScroll d = new WAYDialogCanScroll(
																					WFBSettingActivity.this);
																			if (info != null) {
																				// Three outcomes: a newer version offers update and
																				// not-update buttons, an equal or older one reports
																				// already newest, and null reports no info.
																				if (isExistNewVersion(info)) {
																					d.setMessage(getString(R.string.str_newest_version)
																							+ info.versionName + "\n"
																							+ info.versionInfo);
																					d.enableLeftButton(
																							R.string.bt_not_update,
																							null);
																					d.enableRightButton(
																							R.string.bt_update,
																							new WAYDialogCanScroll.OnClickListener() {
																								@Override
																								public void onClick(
																										View v,
																										int which) {
																									// The update link is handed to whatever app handles
																									// ACTION_VIEW for that URI.
																									Uri uri = Uri
																											.parse(info.url);
																									Intent it = new Intent(
																											Intent.ACTION_VIEW,
																											uri);
																									startActivity(it);
																								}
																							});
																				} else {
																					d.setMessage(R.string.str_already_newest_version);
																					d.enableLeftButton(
																							R.string.bt_ok, null);
																				}
																			} else {
																				d.setMessage(R.string.str_no_version_info);
																				d.enableLeftButton(R.string.bt_ok,
																						null);
																			}
																			d.show();
																			break;
																	}
																}
															};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wfb_setting_layout);
		// The application object supplies the current version and the collections flag that init
		// reads.
		myApp = (WFBApplication) getApplication();
		init();

		// The feedback agent is created after init and synced once here; the advise button later
		// opens its feedback screen from this same instance.
		agent = new FeedbackAgent(this);
		agent.sync();
	}

	public void init() {
		// currentVersion must be set here before any check reply arrives, because
		// isExistNewVersion compares against it.
		currentVersion = myApp.getCurrentVersion();
		((TextView) findViewById(R.id.wfb_setting_tv_version)).setText(getString(R.string.str_current_version)
				+ currentVersion.versionName);
		findViewById(R.id.wfb_setting_bt_back).setOnClickListener(this);
		findViewById(R.id.wfb_setting_bt_exit).setOnClickListener(this);
		findViewById(R.id.wfb_setting_bt_checkupdate).setOnClickListener(this);
		findViewById(R.id.wfb_setting_bt_offlinemap).setOnClickListener(this);
		// The offline map button gets a listener but is hidden, so its onClick case runs only if
		// the view is made visible.
		findViewById(R.id.wfb_setting_bt_offlinemap).setVisibility(View.GONE);
		findViewById(R.id.wfb_setting_tv_link).setOnClickListener(this);
		 ((TextView) findViewById(R.id.wfb_setting_tv_link)).getPaint().setUnderlineText(true);
		findViewById(R.id.wfb_setting_bt_advise).setOnClickListener(this);

		 // The checkbox starts from the stored flag and writes every change straight back to the
		 // application.
		 CheckBox c = ((CheckBox) findViewById(R.id.wfb_setting_cb_collect));
		 c.setChecked(myApp.isEnterCollections());
		 c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		 @Override
		 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		 myApp.setEnterCollections(isChecked);
		 }
		 });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean isExistNewVersion(WFBVersionInfo info) {
		// Only a strictly higher versionCode counts as new: 13 against 12 offers the update, 12
		// against 12 reports already newest.
		return info.versionCode > currentVersion.versionCode;
	}

	public void doCheckUpdate() {
		// The indicator stays visible until the handler receives the reply.
		findViewById(R.id.wfb_setting_pb_checkupdate).setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				WFBVersionInfo info = WFBApplication.checkNewVersion();
				// Message 1 carries the info, possibly null, as msg.obj.
				KMessageUtil.sendMessage(myHandler, 1, info);
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.wfb_setting_bt_back:
				finish();
				break;
			case R.id.wfb_setting_bt_checkupdate:
				doCheckUpdate();
				break;
			case R.id.wfb_setting_bt_advise:
				agent.startFeedbackActivity();
				break;
			case R.id.wfb_setting_bt_offlinemap:
				startActivity(new Intent(WFBSettingActivity.this, WFBOfflineMapActivity.class));
				break;
			case R.id.wfb_setting_bt_exit:
				WAYDialog d = new WAYDialog(this);
				d.setMessage(R.string.str_exit);
				d.enableLeftButton(R.string.bt_ok, new WAYDialog.OnClickListener() {
					@Override
					public void onClick(View v, int which) {
						// Result code 1 marks the exit choice for the caller.
						setResult(1);
						finish();
					}
				});
				d.enableRightButton(R.string.bt_cancel, null);
				d.show();
				break;
			case R.id.wfb_setting_tv_link:
				Uri uri = Uri.parse("http://www.app-studio.example/?p=216");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				break;
		}
	}
}
