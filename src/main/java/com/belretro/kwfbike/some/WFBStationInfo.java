/*
 * Holds one station's fields and converts them to and from a JSON string with the keys id, name,
 * addr, lat and lng.
 */
package com.belretro.kwfbike.some;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个轻量级的站点信息类。只有构造函数，字段和成员函数
 */
public class WFBStationInfo {

	public String id = "";
	public String name = "";
	public String addr = "";
	public Float lat = 0f;
	public Float lng = 0f;
	public boolean isCollect = false;
	public Float distance = 0f;

	public WFBStationInfo() {
	}

	/**
	 * isCollect and distance are not written. On JSONException this returns null instead of a
	 * partial string.
	 */
	public String toCollectString() {
		JSONObject tObject = new JSONObject();
		try {
			tObject.put("id", id);
			tObject.put("name", name);
			tObject.put("addr", addr);
			tObject.put("lat", lat);
			tObject.put("lng", lng);

			return tObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * A missing key, or a lat or lng that is not numeric, throws JSONException, which is caught
	 * here so the result is null. A parsed station has isCollect set to true and distance left at
	 * 0.
	 */
	public static WFBStationInfo parseFromCollectString(String key, String s) {
		try {
			JSONObject tObject = new JSONObject(s);
			WFBStationInfo ti = new WFBStationInfo();

			ti.id = tObject.getString("id");
			ti.name = tObject.getString("name");
			ti.addr = tObject.getString("addr");
			ti.lat = (float) tObject.getDouble("lat");
			ti.lng = (float) tObject.getDouble("lng");
			ti.isCollect = true;
			return ti;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
