/*
 * Robolectric tests for the settings screen, which is created anew before each test. click()
 * presses a button and waits until a new dialog replaces the last one seen, because the update
 * check answers from a background thread. The tests cover the version check against the stub
 * server, a reply that arrives after the screen is left, dialog message sizing on a dense screen,
 * the kept enterCollections flag, exit confirmation and the link and feedback intents.
 */
package com.belretro.kwfbike.activity;

import static com.belretro.kwfbike.ServerRule.app;
import static com.belretro.kwfbike.ServerRule.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.SpannedString;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belretro.kwfbike.R;
import com.belretro.kwfbike.ServerRule;
import com.belretro.kwfbike.some.WAYDialogCanScroll;
import com.umeng.fb.ConversationActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WFBSettingActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	private WFBSettingActivity a;

	@Before
	public void setUp() {
		a = Robolectric.setupActivity(WFBSettingActivity.class);
	}

	private Dialog click(int id) throws Exception {
		// Remembering the previous dialog lets the wait tell a new dialog apart from one left over
		// from an earlier click.
		Dialog old = ShadowDialog.getLatestDialog();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != old);
		return ShadowDialog.getLatestDialog();
	}

	private String check() throws Exception {
		return ((TextView) click(R.id.wfb_setting_bt_checkupdate).findViewById(R.id.way_dialog_content_msg)).getText().toString();
	}

	private Intent next() {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void showsVersionAndNewVersionOpensItsUrl() throws Exception {
		assertEquals("当前版本：1.0", ((TextView) a.findViewById(R.id.wfb_setting_tv_version)).getText().toString());
		// The stub server's version info names 1.1 with its notes, which is newer than the
		// installed 1.0, so the dialog offers the update.
		assertEquals("发现新版本：1.1\n新增站点地图，优化广告显示", check());
		// Yes opens the update's address in a viewer.
		ShadowDialog.getLatestDialog().findViewById(R.id.way_dialog_bt_yes).performClick();
		Intent i = next();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.bikeapp.example/wfbike/wfbike.apk", i.getDataString());
	}

	@Test
	public void sameVersionIsNewestAndNoServerHasNoInfo() throws Exception {
		// A version code of 1 equals the installed one, so the check reports the app as current.
		server.write("wfbike/wfbike_version_info.kscfg", "{\"versionCode\":1,\"versionName\":\"1.0\",\"versionInfo\":\"\",\"url\":\"x\"}");
		assertEquals("当前已是最新版本", check());
		// With the server stopped, no version info arrives and the dialog says so.
		server.stop();
		assertEquals("没有获取到版本信息", check());
	}

	@Test
	public void noDialogAfterLeavingBeforeTheReply() throws Exception {
		Dialog old = ShadowDialog.getLatestDialog();
		// Back is pressed right after the check starts, before its reply can arrive.
		a.findViewById(R.id.wfb_setting_bt_checkupdate).performClick();
		a.findViewById(R.id.wfb_setting_bt_back).performClick();
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		// The looper is idled, then the loop sleeps while nothing is queued (up to 1000 times 10
		// ms), then it is idled again so that any posted reply runs; the latest dialog must still
		// be the old one.
		l.idle();
		for (int i = 0; i < 1000 && l.isIdle(); i++) {
			Thread.sleep(10);
		}
		l.idle();
		assertSame(old, ShadowDialog.getLatestDialog());
	}

	/** A dimension is already in pixels, so it is not scaled again on a dense screen. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void dialogMessageSizeIsInPixels() {
		// Each overload of setMessage is tried in turn (spanned text, plain string and string
		// resource), all with the same dimension id.
		WAYDialogCanScroll d = new WAYDialogCanScroll(a);
		TextView t = d.findViewById(R.id.way_dialog_content_msg);
		float px = a.getResources().getDimension(android.R.dimen.app_icon_size);
		d.setMessage(new SpannedString("x"), android.R.dimen.app_icon_size, 1);
		assertEquals(px, t.getTextSize(), 0.5);
		// Resetting the size to 1 between calls makes each assertion depend only on its own
		// setMessage call.
		t.setTextSize(1);
		d.setMessage("x", android.R.dimen.app_icon_size, 1);
		assertEquals(px, t.getTextSize(), 0.5);
		t.setTextSize(1);
		d.setMessage(R.string.bt_ok, android.R.dimen.app_icon_size, 1);
		assertEquals(px, t.getTextSize(), 0.5);
	}

	@Test
	public void enterCollectionsIsKept() {
		CheckBox c = a.findViewById(R.id.wfb_setting_cb_collect);
		assertFalse(c.isChecked());
		// Clicking the box stores the flag on the application, so a new settings screen shows it
		// checked.
		c.performClick();
		assertTrue(app().isEnterCollections());
		a = Robolectric.setupActivity(WFBSettingActivity.class);
		assertTrue(((CheckBox) a.findViewById(R.id.wfb_setting_cb_collect)).isChecked());
	}

	@Test
	public void exitOnlyAfterConfirming() throws Exception {
		// In the exit dialog, yes keeps the screen open; no sets result 1 and finishes, and the
		// main screen closes on that result.
		click(R.id.wfb_setting_bt_exit).findViewById(R.id.way_dialog_bt_yes).performClick();
		assertFalse(a.isFinishing());
		click(R.id.wfb_setting_bt_exit).findViewById(R.id.way_dialog_bt_no).performClick();
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void linkAndFeedbackOpenTheirScreens() {
		a.findViewById(R.id.wfb_setting_tv_link).performClick();
		Intent i = next();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.app-studio.example/?p=216", i.getDataString());
		// The advise button opens the feedback library's conversation screen.
		a.findViewById(R.id.wfb_setting_bt_advise).performClick();
		assertEquals(ConversationActivity.class.getName(), next().getComponent().getClassName());
	}
}
