/*
 * Robolectric tests drive the offline map screen. start() creates it and polls the progress label
 * until the update check's result appears, then returns the single button, whose label and action
 * change with that result. One test steps the main looper one task at a time to catch every
 * progress text during a download. The other cuts the network to reach the error state, then
 * retries.
 */
package com.belretro.kwfbike.activity;

import static com.belretro.kwfbike.ServerRule.app;
import static com.belretro.kwfbike.ServerRule.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.belretro.kwfbike.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WFBOfflineMapActivityTest {

	/**
	 * Label shown when a newer offline map package is found.
	 */
	private static final String FOUND = "检测到最新的离线地图包，请更新";

	private WFBOfflineMapActivity a;

	private String text() {
		return ((TextView) a.findViewById(R.id.wfb_offlinemap_tv_progress)).getText().toString();
	}

	private Button start(String expected) throws Exception {
		a = Robolectric.setupActivity(WFBOfflineMapActivity.class);
		waitFor(() -> text().equals(expected));
		return a.findViewById(R.id.wfb_offlinemap_bt_checkupdate);
	}

	@Test
	public void downloadsUpdateWithProgressThenIsNewest() throws Exception {
		Button b = start(FOUND);
		assertEquals("立即更新", b.getText().toString());
		b.performClick();
		// The button stays disabled while the download runs and is enabled again once it succeeds.
		assertFalse(b.isEnabled());
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		List<String> seen = new ArrayList<>();
		// Running main-looper tasks one at a time records each intermediate label, which idling
		// everything at once would skip; the loop sleeps while the download has posted nothing and
		// gives up after 1000 rounds.
		for (int i = 0; i < 1000 && !seen.contains("离线地图包更新成功"); i++) {
			if (l.isIdle()) {
				Thread.sleep(10);
			}
			else {
				l.runOneTask();
				seen.add(text());
			}
		}
		// At least one label must show the 1.5MB size together with a whole-number percentage.
		assertTrue(seen.toString(), seen.stream().anyMatch(s -> s.matches("大小:1\\.5MB 已完成:\\d+%")));
		assertTrue(seen.toString(), seen.contains("离线地图包更新成功"));
		assertTrue(b.isEnabled());
		// A new screen now finds the package up to date, and the button then closes the screen.
		b = start("当前离线地图包已经是最新");
		b.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void checkErrorWithoutNetworkAndRetry() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo n = cm.getActiveNetworkInfo();
		// A null active network makes the check fail, so the button offers a retry.
		shadowOf(cm).setActiveNetworkInfo(null);
		Button b = start("检查更新出错");
		assertEquals("重新检测", b.getText().toString());
		shadowOf(cm).setActiveNetworkInfo(n);
		b.performClick();
		waitFor(() -> text().equals(FOUND));
		shadowOf(cm).setActiveNetworkInfo(null);
		b.performClick();
		waitFor(() -> text().equals("检查更新出错"));
		assertTrue(b.isEnabled());
	}
}
