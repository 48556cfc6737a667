/*
 * Runs the whole app once and prints the main screen's visible texts in view-tree order. The GPS
 * fix is given before launch so the first showStations already has a position; the test then runs
 * the main looper until the station count appears, and lays out the window at the size the
 * qualifiers declare before printing.
 */
package com.belretro.kwfbike;

import static com.belretro.kwfbike.ServerRule.moveTo;
import static com.belretro.kwfbike.ServerRule.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belretro.kwfbike.activity.WFBMainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The start command (./start): does the host's part only. It serves the stand-in server's sample
 * data, gives the device a GPS fix, launches the app from its manifest (WFBApplication, then the
 * launcher WFBMainActivity), runs the main looper until the stations arrive and prints the main
 * screen's visible texts. Surefire runs it only when it is named.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(new File("stubs/server/data"), 80);
		try {
			// Given before setupActivity so the first distances are measured from this fix.
			moveTo(36.7012, 119.1096);
			final WFBMainActivity a = Robolectric.setupActivity(WFBMainActivity.class);
			// Stations arrive from the application's download thread by a post to the main looper,
			// which waitFor keeps running until the count text contains "5".
			waitFor(() -> ((TextView) a.findViewById(R.id.wfb_main_tv_numbers)).getText().toString().contains("5"));
			View root = a.getWindow().getDecorView();
			// Uses the same 480×1200 size as the qualifiers in @Config.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 1200);
			print(root);
		}
		finally {
			// In finally, so port 80 is freed even when waiting times out.
			server.stop();
		}
	}

	private static void print(View v) {
		// A view that is not visible is skipped with all its children, so hidden header and footer
		// texts are not printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
