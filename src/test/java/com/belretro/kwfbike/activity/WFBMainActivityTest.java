/*
 * Robolectric tests drive the main station screen against the stub server held by the ServerRule
 * field. Each test moves the simulated position to the railway station, starts the activity and
 * waits for its station list to fill before it clicks anything. Popups, toasts and started intents
 * are read back through Robolectric shadows, so the assertions see what a user would see without a
 * device. JUnit builds a new test instance for every test, so each test gets its own rule and no
 * other shared state.
 */
package com.belretro.kwfbike.activity;

import static com.belretro.kwfbike.ServerRule.app;
import static com.belretro.kwfbike.ServerRule.moveTo;
import static com.belretro.kwfbike.ServerRule.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belretro.kwfbike.R;
import com.belretro.kwfbike.ServerRule;
import com.belretro.kwfbike.some.WFBMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WFBMainActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	/** Starts the main screen at the railway station and waits for the server's stations. */
	private WFBMainActivity start() throws Exception {
		// The position must be set before setup so that the first distance pass measures from the
		// railway station; that is why the first row reads 0米.
		moveTo(36.7012, 119.1096);
		final WFBMainActivity a = Robolectric.setupActivity(WFBMainActivity.class);
		// Stations arrive from another thread, so the list is polled; without this wait slist
		// would still be empty and every index used below would fail.
		waitFor(() -> a.slist.size() > 0);
		return a;
	}

	/**
	 * The cast fails with ClassCastException if the id names a view that is not a TextView.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsStationsNearestFirst() throws Exception {
		WFBMainActivity a = start();
		// The stub data holds five stations, so the count label reads 共5个站点.
		assertEquals("共5个站点", text(a.getWindow().getDecorView(), R.id.wfb_main_tv_numbers));
		ListView list = a.findViewById(R.id.wfb_main_list_list);
		// Asking the adapter directly builds a row without layout or scrolling, so row content can
		// be checked even for positions that are off screen.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1.潍坊火车站", text(row, R.id.wfb_main_list_item_tv_name));
		assertEquals("0米", text(row, R.id.wfb_main_list_item_tv_dis));
		// Distances must never fall going down the list; last starts at 0, which no distance is
		// below.
		float last = 0;
		for (int i = 0; i < a.slist.size(); i++) {
			assertTrue(a.slist.get(i).distance >= last);
			last = a.slist.get(i).distance;
		}
		// The farthest of the five rows is shown in kilometres with one decimal, which is the
		// format used for 1000 m and above.
		assertEquals("5.1公里", text(list.getAdapter().getView(4, null, list), R.id.wfb_main_list_item_tv_dis));
	}

	/** Clicks the view of the latest popup (menu or distance menu). */
	private static View popup(int id) {
		// Only the most recently shown popup is inspected, so the caller must open the popup just
		// before calling this.
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop.getContentView().findViewById(id);
	}

	@Test
	public void distanceMenuLimitsTheList() throws Exception {
		WFBMainActivity a = start();
		a.findViewById(R.id.wfb_main_bt_dis).performClick();
		ListView menu = (ListView) popup(R.id.pop_menu_lv);
		assertEquals(5, menu.getCount());
		// Choosing the entry at position 1 narrows the list to the two nearest stations, so slist
		// keeps only 潍坊火车站 and 人民公园.
		menu.performItemClick(null, 1, 1);
		assertEquals("共2个站点", text(a.getWindow().getDecorView(), R.id.wfb_main_tv_numbers));
		assertEquals("人民公园", a.slist.get(1).name);
		// Opening the menu again and choosing the last of its five entries brings back all five
		// stations.
		a.findViewById(R.id.wfb_main_bt_dis).performClick();
		((ListView) popup(R.id.pop_menu_lv)).performItemClick(null, 4, 4);
		assertEquals(5, a.slist.size());
	}

	@Test
	public void favouriteIconAddsAndRemoves() throws Exception {
		WFBMainActivity a = start();
		ListView list = a.findViewById(R.id.wfb_main_list_list);
		View row = list.getAdapter().getView(0, null, list);
		ImageView icon = row.findViewById(R.id.wfb_main_list_item_iv_collect);
		// getCreatedFromResId tells which drawable resource the icon was built from, so the
		// not-favourite state is checked without comparing bitmaps.
		assertEquals(R.drawable.img_like_not, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon.performClick();
		assertEquals("已加入收藏", ShadowToast.getTextOfLatestToast());
		// Station 23 is the railway station; the favourite is stored on the application under that
		// id.
		assertTrue(app().getCollections().containsKey("23"));
		// Passing the old row as convertView makes the adapter rebind it, the same way the list
		// refreshes the icon.
		icon = list.getAdapter().getView(0, row, list).findViewById(R.id.wfb_main_list_item_iv_collect);
		assertEquals(R.drawable.img_like_yes, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// A newly created favourites screen reads the same application store, so the new favourite
		// already appears there.
		WFBMyCollectionsActivity c = Robolectric.setupActivity(WFBMyCollectionsActivity.class);
		assertEquals("潍坊火车站", c.slist.get(0).name);
		icon.performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(app().getCollections().containsKey("23"));
		// Calling onResume makes the favourites screen read the store again; after the removal it
		// holds no stations.
		c.onResume();
		assertEquals(0, c.slist.size());
	}

	@Test
	public void buttonsAndMenuOpenTheirScreens() throws Exception {
		WFBMainActivity a = start();
		a.findViewById(R.id.wfb_main_bt_map).performClick();
		// getNextStartedActivity takes the oldest recorded intent off the queue, so each click is
		// checked against its own intent in order.
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(WFBMapActivity.class.getName(), map.getComponent().getClassName());
		// The main screen sends all=true; the favourites screen sends false, and the map then
		// shows only favourites.
		assertTrue(map.getBooleanExtra("all", false));
		a.findViewById(R.id.wfb_main_bt_more).performClick();
		popup(R.id.wfb_menu_bt_collections).performClick();
		assertEquals(WFBMyCollectionsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.wfb_main_bt_more).performClick();
		popup(R.id.wfb_menu_bt_setting).performClick();
		Intent setting = shadowOf(a).getNextStartedActivity();
		assertEquals(WFBSettingActivity.class.getName(), setting.getComponent().getClassName());
		// Result code 0 from settings leaves the main screen open, while code 1, the code the
		// settings exit path returns, finishes it.
		shadowOf(a).receiveResult(setting, 0, null);
		assertFalse(a.isFinishing());
		shadowOf(a).receiveResult(setting, 1, null);
		assertTrue(a.isFinishing());
		// A second instance is needed because a is already finishing; the exit button in the menu
		// finishes this one directly.
		WFBMainActivity b = Robolectric.setupActivity(WFBMainActivity.class);
		b.findViewById(R.id.wfb_main_bt_more).performClick();
		popup(R.id.wfb_menu_bt_exit).performClick();
		assertTrue(b.isFinishing());
	}

	@Test
	public void preparedMenuHasTheGivenSize() throws Exception {
		WFBMainActivity a = start();
		// The menu is built with a null second argument; prepare must run before show so that the
		// popup takes the given size.
		WFBMenu menu = new WFBMenu(a, null);
		menu.prepare(200, 300);
		menu.show(a.findViewById(R.id.wfb_main_bt_more));
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		assertEquals(200, pop.getWidth());
		assertEquals(300, pop.getHeight());
	}

	@Test
	public void enterFavouritesAtStart() throws Exception {
		// With enterCollections off, launching starts nothing else; once it is set, a new main
		// screen immediately starts the favourites screen with isStart=true.
		assertNull(shadowOf(Robolectric.setupActivity(WFBMainActivity.class)).getNextStartedActivity());
		app().setEnterCollections(true);
		Intent i = shadowOf(Robolectric.setupActivity(WFBMainActivity.class)).getNextStartedActivity();
		assertEquals(WFBMyCollectionsActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("isStart", false));
	}

	/** Pulling the list down reloads the stations when the server's data has a new version. */
	@Test
	public void pullDownReloads() throws Exception {
		final WFBMainActivity a = start();
		// A new version string makes the update check see a change, so the pull reloads the
		// station list from the one-station data written next.
		server.write("wfbike/checkUpdate.php", "20261216");
		server.write("wfbike/getStations.php", "[{\"id\":\"50\",\"name\":\"新站\",\"addr\":\"新路\",\"lat\":36.7,\"lng\":119.1}]");
		View pull = a.findViewById(R.id.wfb_main_list_pullview);
		// The gesture is sent straight through dispatchTouchEvent: down at y 10, move to y 300, up
		// at y 300, a 290-pixel drag that is long enough to start a refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 300, 0));
		// Waiting for exactly one station shows that the list was replaced by the new data and not
		// merged with the old five.
		waitFor(() -> a.slist.size() == 1);
		assertEquals("新站", a.slist.get(0).name);
		// After the reload the pull header is hidden again and its label is back to its loading
		// text.
		assertEquals(View.GONE, a.findViewById(R.id.n_lsitview_head_layout).getVisibility());
		assertEquals("正在加载...", text(a.getWindow().getDecorView(), R.id.header_refresh_tv));
	}
}
