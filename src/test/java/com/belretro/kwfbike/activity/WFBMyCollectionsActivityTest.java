/*
 * Robolectric tests cover the favourites screen. start() stores three favourites directly on the
 * application, puts the simulated position at 植物园 and creates the screen, so the rows come out
 * ordered by distance from there. Helpers build adapter rows directly and read their name views.
 * Later tests follow taps into dialogs, the two map screens and the system settings through
 * Robolectric shadows. Favourites live on the application object, so whatever a test adds or
 * removes there is what the screen shows after it reloads.
 */
package com.belretro.kwfbike.activity;

import static com.belretro.kwfbike.ServerRule.app;
import static com.belretro.kwfbike.ServerRule.moveTo;
import static com.belretro.kwfbike.ServerRule.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.belretro.kwfbike.R;
import com.belretro.kwfbike.ServerRule;
import com.belretro.kwfbike.some.WFBStationInfo;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class WFBMyCollectionsActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Builds a minimal station with a fixed address and stores it as a favourite on the
	 * application; the id is the key of the store.
	 */
	private static void fav(String id, String name, float lat, float lng) {
		WFBStationInfo s = new WFBStationInfo();
		s.id = id;
		s.name = name;
		s.addr = "路";
		s.lat = lat;
		s.lng = lng;
		app().addCollect(s);
	}

	/** Favourites 人民公园, 潍坊火车站, 植物园; the screen opens at 植物园. */
	private static ActivityController<WFBMyCollectionsActivity> start() {
		fav("12", "人民公园", 36.7081f, 119.1128f);
		fav("23", "潍坊火车站", 36.7012f, 119.1096f);
		fav("47", "植物园", 36.7189f, 119.1618f);
		// Standing at 植物园 makes it the nearest, then 人民公园, then 潍坊火车站, which is the order the
		// first test expects.
		moveTo(36.7189, 119.1618);
		return Robolectric.buildActivity(WFBMyCollectionsActivity.class).setup();
	}

	private static View row(Activity a, int pos) {
		ListView l = a.findViewById(R.id.wfb_collections_list_list);
		// A null convertView gives a fresh row each time, so clicks made earlier on other rows
		// don't carry over into it.
		return l.getAdapter().getView(pos, null, l);
	}

	private static String s(View v) {
		return ((TextView) v).getText().toString();
	}

	private static String name(Activity a, int pos) {
		return s(row(a, pos).findViewById(R.id.wfb_main_list_item_tv_name));
	}

	/**
	 * An image counts as loaded only when a BitmapDrawable with a real bitmap is set; a
	 * placeholder of any other drawable type reads as not loaded.
	 */
	private static boolean loaded(ImageView iv) {
		return iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap() != null;
	}

	@Test
	public void listSortedByDistanceAndResortedOnMove() throws Exception {
		WFBMyCollectionsActivity a = start().get();
		assertEquals(Arrays.asList("1.植物园", "2.人民公园", "3.潍坊火车站"), Arrays.asList(name(a, 0), name(a, 1), name(a, 2)));
		// Moving to the railway station must resort the live list without reopening the screen;
		// the wait polls until the location update has been handled.
		moveTo(36.7012, 119.1096);
		waitFor(() -> name(a, 0).equals("1.潍坊火车站"));
		// 植物园 is the farthest from the station, so it drops to the third row.
		assertEquals("3.植物园", name(a, 2));
	}

	@Test
	public void rowTapShowsStationDialogWithLiveImage() throws Exception {
		// Tapping the second row opens the station dialog for 人民公园, whose id 12 matches the
		// station_12.png image that the server serves.
		WFBMyCollectionsActivity a = start().get();
		((ListView) a.findViewById(R.id.wfb_collections_list_list)).performItemClick(row(a, 1), 1, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("人民公园", s(d.findViewById(R.id.station_pop_tv_name)));
		ImageView iv = d.findViewById(R.id.station_pop_iv_temp);
		waitFor(() -> loaded(iv));
		// The bitmap decoded from the stub data file must match the displayed bitmap pixel for
		// pixel.
		assertTrue(BitmapFactory.decodeFile("stubs/server/data/wfbike/station_12.png")
				.sameAs(((BitmapDrawable) iv.getDrawable()).getBitmap()));
		// Clearing the image first shows that the refresh button really loads it again and does
		// not just leave the old one.
		iv.setImageDrawable(null);
		d.findViewById(R.id.station_pop_bt_refresh).performClick();
		waitFor(() -> loaded(iv));
		// The dialog's yes button opens the single-station map and makes 人民公园 the application's
		// current station.
		d.findViewById(R.id.way_dialog_bt_yes).performClick();
		assertEquals(WFBMapSingleActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("12", app().getCurrentStation().id);
	}

	@Test
	public void removeOnlyAfterConfirming() {
		ActivityController<WFBMyCollectionsActivity> c = start();
		WFBMyCollectionsActivity a = c.get();
		View fav = row(a, 0).findViewById(R.id.wfb_main_list_item_iv_collect);
		// In this confirm dialog, yes keeps the favourite and no removes it, so after the first
		// round all three rows remain.
		fav.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.way_dialog_bt_yes).performClick();
		assertEquals(3, a.myAdapter.getCount());
		fav.performClick();
		// No removes 植物园, so 人民公园 becomes the nearest row.
		ShadowDialog.getLatestDialog().findViewById(R.id.way_dialog_bt_no).performClick();
		assertEquals("1.人民公园", name(a, 0));
		assertEquals(2, a.myAdapter.getCount());
		// The store's key set now holds only 12 and 23, printed in this order.
		assertEquals("[12, 23]", app().getCollections().keySet().toString());
		// Favourites removed on the application directly only reach the list after pause and
		// resume, when the adapter reloads from the store.
		app().removeCollect("12");
		app().removeCollect("23");
		c.pause().resume();
		assertEquals(0, a.myAdapter.getCount());
	}

	@Test
	public void gpsPromptOnlyAtStartWithLocationOff() {
		ShadowLocationManager lm = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
		// With both providers off, location counts as disabled.
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Activity a = Robolectric.setupActivity(WFBMyCollectionsActivity.class);
		// Opened without isStart, the screen shows no GPS prompt, and the map button starts no
		// activity.
		a.findViewById(R.id.wfb_collections_bt_map).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
		Intent i = new Intent(app(), WFBMyCollectionsActivity.class).putExtra("isStart", true);
		// With isStart set but one provider on, no prompt appears; the prompt needs isStart and
		// both providers off.
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Robolectric.buildActivity(WFBMyCollectionsActivity.class, i).setup();
		assertNull(ShadowDialog.getLatestDialog());
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		a = Robolectric.buildActivity(WFBMyCollectionsActivity.class, i).setup().get();
		Dialog d = ShadowDialog.getLatestDialog();
		// The prompt shows the str_gps string, and its yes button opens the system location
		// settings.
		assertEquals(a.getString(R.string.str_gps), s(d.findViewById(R.id.way_dialog_content_msg)));
		d.findViewById(R.id.way_dialog_bt_yes).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	private static List<String> titles(Activity m, int id) {
		// Collects the titles of the markers currently shown on the map view, in the order the map
		// returns them.
		return ((MapView) m.findViewById(id)).getMap().getMapScreenMarkers().stream().map(Marker::getTitle).collect(Collectors.toList());
	}

	@Test
	public void mapsShowFavouritesOrStationAndGoBack() {
		WFBMyCollectionsActivity a = start().get();
		a.findViewById(R.id.wfb_collections_bt_map).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WFBMapActivity.class.getName(), i.getComponent().getClassName());
		// From the favourites screen the map gets all=false, so it draws only the three
		// favourites.
		assertFalse(i.getBooleanExtra("all", true));
		Activity m = Robolectric.buildActivity(WFBMapActivity.class, i).setup().get();
		assertEquals(Arrays.asList("植物园", "人民公园", "潍坊火车站"), titles(m, R.id.wfb_map_mapview));
		m.findViewById(R.id.wfb_map_bt_back).performClick();
		assertTrue(m.isFinishing());
		// The location button on the third row, 潍坊火车站, opens the single-station map for that
		// station alone.
		row(a, 2).findViewById(R.id.wfb_main_list_bt_loc).performClick();
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(WFBMapSingleActivity.class.getName(), i.getComponent().getClassName());
		m = Robolectric.buildActivity(WFBMapSingleActivity.class, i).setup().get();
		assertEquals(Arrays.asList("潍坊火车站"), titles(m, R.id.wfb_map_single_mapview));
		assertEquals("潍坊火车站", s(m.findViewById(R.id.wfb_map_single_tv_title)));
		m.findViewById(R.id.wfb_map_single_bt_back).performClick();
		assertTrue(m.isFinishing());
		// The back icon finishes the favourites screen itself.
		a.findViewById(R.id.wfb_collections_iv_back).performClick();
		assertTrue(a.isFinishing());
	}
}
