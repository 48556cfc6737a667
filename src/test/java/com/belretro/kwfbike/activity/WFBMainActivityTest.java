package com.belretro.kwfbike.activity;

import static com.belretro.kwfbike.ServerRule.app;
import static com.belretro.kwfbike.ServerRule.moveTo;
import static com.belretro.kwfbike.ServerRule.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belretro.kwfbike.R;
import com.belretro.kwfbike.ServerRule;
import com.belretro.kwfbike.some.WFBStationInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WFBMainActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	/** Starts the main screen at the railway station and waits for the server's stations. */
	private WFBMainActivity start() throws Exception {
		moveTo(36.7012, 119.1096);
		final WFBMainActivity a = Robolectric.setupActivity(WFBMainActivity.class);
		waitFor(() -> a.slist.size() > 0);
		return a;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsStationsNearestFirst() throws Exception {
		WFBMainActivity a = start();
		assertEquals("共5个站点", text(a.getWindow().getDecorView(), R.id.wfb_main_tv_numbers));
		ListView list = a.findViewById(R.id.wfb_main_list_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1.潍坊火车站", text(row, R.id.wfb_main_list_item_tv_name));
		assertEquals("0米", text(row, R.id.wfb_main_list_item_tv_dis));
		float last = 0;
		for (int i = 0; i < a.slist.size(); i++) {
			assertTrue(a.slist.get(i).distance >= last);
			last = a.slist.get(i).distance;
		}
		assertEquals("5.1公里", text(list.getAdapter().getView(4, null, list), R.id.wfb_main_list_item_tv_dis));
	}
}
