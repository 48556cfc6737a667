/*
 * Turns a server JSON reply into a version code, a name, an info text and a url.
 */
package com.belretro.kwfbike.some;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 仅适用于解析服务器数据的VersionInfo类
 */
public class WFBVersionInfo {

	public Integer versionCode = 0;
	public String versionName = "0.0";
	public String versionInfo = "";
	public String url = "";

	public WFBVersionInfo() {
		super();
	}

	/**
	 * Returns null for null input or when any of the four keys is missing or has the wrong type,
	 * so callers get either a fully filled object or none.
	 */
	public static WFBVersionInfo parseFromJson(String s) {
		if (s != null) {
			try {
				WFBVersionInfo v = new WFBVersionInfo();
				JSONObject o = new JSONObject(s);
				v.versionCode = o.getInt("versionCode");
				v.versionName = o.getString("versionName");
				v.versionInfo = o.getString("versionInfo");
				v.url = o.getString("url");
				return v;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
