/*
 * Robolectric tests of the ad banner inside the main screen. start() creates the main activity,
 * takes its ad container and reads the private adList. current() and the timer and workThread
 * fields are read by reflection to observe the banner's state. Ads come from the stub server's
 * ads.txt, which some tests overwrite before start to set the list, weights and actions. The After
 * hook stops the banner so that its timer ends with the test.
 */
package com.belretro.kwfbike.admanager;

import static com.belretro.kwfbike.ServerRule.app;
import static com.belretro.kwfbike.ServerRule.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;

import com.belretro.kstool.KImageUtil;
import com.belretro.kstool.SafeList;
import com.belretro.kwfbike.R;
import com.belretro.kwfbike.ServerRule;
import com.belretro.kwfbike.activity.WFBMainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WFBAdManagerTest {

	@Rule
	public ServerRule server = new ServerRule();

	private WFBAdManager ad;

	private SafeList<WFBAdManager.ADInfo> start() {
		ad = Robolectric.setupActivity(WFBMainActivity.class).findViewById(R.id.wfb_main_adcontainer);
		// adList is the banner's live list, so later size checks see ads as they arrive.
		return getField(ad, "adList");
	}

	private WFBAdManager.ADInfo current() {
		return getField(ad, "currentAd");
	}

	private Intent click() {
		// The first child is clicked, and the resulting intent is looked up on the application's
		// shadow.
		ad.getChildAt(0).performClick();
		return shadowOf(app()).getNextStartedActivity();
	}

	@After
	public void end() {
		if (ad != null) {
			ad.stop();
		}
	}

	/** The main screen's banner drops the weight-0 ad, sorts by order and caches the images. */
	@Test
	public void adsArriveSortedAndCached() throws Exception {
		SafeList<WFBAdManager.ADInfo> list = start();
		// A non-null timer shows that the list has loaded and rotation has begun.
		waitFor(() -> getField(ad, "timer") != null);
		// Two of the stub ads remain; the first by order carries the phone-number data and the
		// second has weight 5.
		assertEquals(2, list.size());
		assertEquals("4006000000", list.get(0).data);
		assertEquals(5, list.get(1).weight);
		String dir = app().getAdsCacheDir();
		waitFor(() -> new File(KImageUtil.getCachedImgPath(dir, list.get(0).url)).length() > 0
				&& new File(KImageUtil.getCachedImgPath(dir, list.get(1).url)).length() > 0);
		// ad2.png belongs to the dropped ad, so no cached file exists for it.
		assertFalse(new File(KImageUtil.getCachedImgPath(dir, "http://images.example/wfbike/ads/img/ad2.png")).exists());
	}

	/** Each ad stays for its weight in seconds, and a click follows the current ad's action. */
	@Test
	public void rotatesByWeightAndClickFollowsAd() throws Exception {
		server.write("wfbike/ads/info/ads.txt", "{\"result\":0,\"ads\":["
				+ "{\"type\":1,\"weight\":2,\"info\":\"a\",\"action\":\"action_url\",\"url\":\"http://images.example/wfbike/ads/img/ad1.png\",\"action_data\":\"http://x.example/a\",\"order\":1},"
				+ "{\"type\":1,\"weight\":1,\"info\":\"b\",\"action\":\"action_dial\",\"url\":\"http://images.example/wfbike/ads/img/ad3.png\",\"action_data\":\"123\",\"order\":2}]}");
		start();
		waitFor(() -> current() != null);
		List<WFBAdManager.ADInfo> seen = new ArrayList<>();
		List<Long> at = new ArrayList<>();
		// Watching for 4.3 seconds with weights 2 and 1 sees a at 0 s, b near 2 s and a again near
		// 3 s, so at least three changes.
		long end = System.currentTimeMillis() + 4300;
		while (System.currentTimeMillis() < end) {
			WFBAdManager.ADInfo c = current();
			// Each time the current ad changes, the time is noted and a click must give a view
			// intent for the url action, or a tel: dial intent for the dial action.
			if (seen.isEmpty() || seen.get(seen.size() - 1) != c) {
				seen.add(c);
				at.add(System.currentTimeMillis());
				Intent i = click();
				boolean url = c.action.equals("action_url");
				assertEquals(url ? Intent.ACTION_VIEW : Intent.ACTION_DIAL, i.getAction());
				assertEquals(url ? "http://x.example/a" : "tel:123", i.getDataString());
			}
			waitFor(() -> true);
			// Polling every 20 ms keeps the measured switch times well inside the 450 ms tolerance
			// checked below.
			Thread.sleep(20);
		}
		assertTrue(seen.size() >= 3);
		assertEquals("a", seen.get(0).info);
		for (int i = 1; i < seen.size(); i++) {
			// The gap between two changes must equal the earlier ad's weight in seconds, within
			// 450 ms: 2000 ms after a and 1000 ms after b.
			assertEquals(seen.get(i - 1).weight * 1000, at.get(i) - at.get(i - 1), 450);
		}
	}

	/** Started again after a stop, the banner fetches the list anew and rotates again. */
	@Test
	public void startsAgainAfterStop() throws Exception {
		SafeList<WFBAdManager.ADInfo> list = start();
		waitFor(() -> getField(ad, "timer") != null);
		ad.stop();
		// A restart must create a new timer and refill the same list object, ending with the same
		// two ads and not four.
		ad.start();
		waitFor(() -> getField(ad, "timer") != null);
		assertEquals(2, list.size());
	}

	@Test
	public void noAdsShowsNoneAndClickOpensSite() throws Exception {
		// With result -1 the list stays empty and no timer is created.
		server.write("wfbike/ads/info/ads.txt", "{\"result\":-1,\"msg\":\"none\"}");
		SafeList<WFBAdManager.ADInfo> list = start();
		// The fetch thread ending marks that the reply has been handled.
		waitFor(() -> !((Thread) getField(ad, "workThread")).isAlive());
		waitFor(() -> true);
		assertEquals(0, list.size());
		assertNull(getField(ad, "timer"));
		// With no ad loaded, a click still opens a fixed web page.
		assertEquals("http://www.app-studio.example/?p=216", click().getDataString());
	}
}
