/*
 * Robolectric tests of the application object. Favourites must survive a simulated restart, and
 * the station update check must merge favourites into the downloaded list and keep the list when
 * nothing changes. The distance helpers must compute and format metres correctly. restart() builds
 * a second WFBApplication on the first one's base context, so it reads the same stored data
 * without starting a new process.
 */
package com.belretro.kwfbike.application;

import static com.belretro.kwfbike.ServerRule.app;
import static com.belretro.kwfbike.ServerRule.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belretro.kstool.SafeList;
import com.belretro.kwfbike.ServerRule;
import com.belretro.kwfbike.some.WFBStationInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class WFBApplicationTest {

	@Rule
	public ServerRule server = new ServerRule();

	/** A new application on the same data, as after the app is started again. */
	private static WFBApplication restart() {
		WFBApplication fresh = new WFBApplication();
		// attachBaseContext is protected, so it is called by reflection before onCreate, in the
		// order the system uses.
		ReflectionHelpers.callInstanceMethod(fresh, "attachBaseContext",
				ClassParameter.from(Context.class, app().getBaseContext()));
		fresh.onCreate();
		return fresh;
	}

	private static WFBStationInfo station(String id, String name) {
		WFBStationInfo s = new WFBStationInfo();
		s.id = id;
		s.name = name;
		s.lat = 36.7f;
		s.lng = 119.1f;
		return s;
	}

	@Test
	public void favouritesSurviveRestart() {
		WFBStationInfo s = station("15", "风筝广场");
		app().addCollect(station("12", "人民公园"));
		app().addCollect(s);
		// The new instance reads favourites from storage, so the loaded object is a new one that
		// is marked isCollect.
		WFBStationInfo loaded = restart().getCollections().get("15");
		assertEquals("风筝广场", loaded.name);
		assertTrue(loaded.isCollect);
		app().removeCollect("15");
		// Removing a favourite clears isCollect on the very object that was added.
		assertFalse(s.isCollect);
		assertEquals("[12]", restart().getCollections().keySet().toString());
	}

	@Test
	public void checkStationsUpdate() throws Exception {
		WFBStationInfo fav = station("15", "风筝广场");
		app().addCollect(fav);
		final SafeList<?>[] got = new SafeList<?>[1];
		// The listener receives the new list; got is an array so that the lambda can write to it.
		app().addStationsUpdateListener(list -> got[0] = list);
		app().checkStationsUpdate();
		waitFor(() -> got[0] != null);
		SafeList<WFBStationInfo> stations = app().getStations();
		assertSame(stations, got[0]);
		assertEquals(5, stations.size());
		// The stored favourite object itself takes the place of the downloaded station with id 15,
		// here at index 1.
		assertSame(fav, stations.get(1));
		// The other stations are not favourites, and their distances were filled in before the
		// listener ran.
		assertFalse(stations.get(0).isCollect);
		assertTrue(stations.get(0).distance > 0);
		// The same version fetches no list, and no server leaves the list as it is.
		server.write("wfbike/getStations.php", "[]");
		app().checkStationsUpdate();
		Thread.sleep(500);
		server.stop();
		app().checkStationsUpdate();
		Thread.sleep(500);
		// Idling the main looper runs any posted result before the list is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(stations, app().getStations());
		assertEquals(5, stations.size());
	}

	@Test
	public void distanceRules() {
		// One degree of latitude at the equator is about 110574 m; the check allows 100 m either
		// way.
		assertEquals(110574, WFBApplication.computeDistanse(0, 0, 1, 0), 100);
		assertEquals(0, WFBApplication.computeDistanse(36.7, 119.1, 36.7, 119.1), 0.01);
		// Below 1000 m the value is cut to whole metres, so 850.7 gives 850; from 1000 m on it is
		// kilometres with one decimal, so 12345 gives 12.3.
		assertEquals("850米", WFBApplication.formatDistance(850.7f));
		assertEquals("1.0公里", WFBApplication.formatDistance(1000f));
		assertEquals("12.3公里", WFBApplication.formatDistance(12345f));
		SafeList<WFBStationInfo> list = new SafeList<WFBStationInfo>();
		list.add(station("1", "a"));
		// The station at 36.7,119.1 is measured from 36.7,119.11; 0.01 degree of longitude at this
		// latitude is about 892 m.
		app().onLocation(36.7, 119.11, null);
		app().updateDistance(list);
		assertEquals(892, list.get(0).distance, 10);
	}
}
