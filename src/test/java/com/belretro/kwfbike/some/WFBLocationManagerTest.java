/*
 * Robolectric tests of the location manager, reached through the application, which owns it as
 * locManager and passes fixes on to listeners. Positions are fed in with moveTo or as a simulated
 * GPS fix. The provider flags of the shadow location manager decide whether location counts as
 * enabled.
 */
package com.belretro.kwfbike.some;

import static com.belretro.kwfbike.ServerRule.app;
import static com.belretro.kwfbike.ServerRule.moveTo;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class WFBLocationManagerTest {

	private static ShadowLocationManager lm() {
		return shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
	}

	/** The last fix comes from the periodic scan that start() schedules, not from refresh. */
	@Test
	public void reportsOnlyMovesOver100mFromLastReport() {
		List<String> got = new ArrayList<>();
		app().addLocationListener(new WFBLocationManager.OnStatusChange() {

			public void onChange(boolean isOk) {
			}

			public void onLocation(double lat, double lng, String addr) {
				got.add(lat + "," + lng);
			}
		});
		moveTo(36.7012, 119.1096);
		// 36.7017 is about 56 m north of 36.7012, under 100 m, so it is neither stored nor
		// reported.
		moveTo(36.7017, 119.1096);
		assertEquals(36.7012, app().getLatitude(), 1e-9);
		assertEquals(119.1096, app().getLongitude(), 1e-9);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(36.7022);
		l.setLongitude(119.1096);
		l.setTime(System.currentTimeMillis());
		lm().simulateLocation(l);
		// Ten simulated seconds are enough for the scan scheduled by start() to read the fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(36.7022, app().getLatitude(), 1e-9);
		// 36.7022 is about 111 m from the last report, so it becomes the second and last report.
		assertEquals(List.of("36.7012,119.1096", "36.7022,119.1096"), got);
	}

	@Test
	public void reportsAgainAfterStopAndStart() {
		WFBLocationManager m = app().locManager;
		// Stopping and then starting must register for updates again, so a later move is still
		// picked up.
		m.stop();
		m.start();
		moveTo(36.7012, 119.1096);
		assertEquals(36.7012, app().getLatitude(), 1e-9);
	}

	@Test
	public void enabledWhenAnyProviderIsOn() {
		WFBLocationManager m = app().locManager;
		lm().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		lm().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertFalse(m.isEnable());
		lm().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Either provider on its own is enough for location to count as enabled.
		assertTrue(m.isEnable());
		lm().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		lm().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertTrue(m.isEnable());
	}
}
