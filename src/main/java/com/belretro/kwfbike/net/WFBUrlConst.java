/*
 * Collects the fixed web addresses the app requests: an official page, a version info file, an ad
 * list, and station scripts built by adding a script name to URL_ROOT. The three do.php addresses
 * differ only in flag and end in id=, so callers append a station id to them.
 */
package com.belretro.kwfbike.net;

public class WFBUrlConst
{
	//官方地址
	public static final String URL_OFFICIAL ="http://www.bikeapp.example/?p=216";
	
	//网站
	public static final String URL_ROOT = "http://www.bikeapp.example/wfbike/";
	
	//版本信息网址
	public static final String URL_CHECK_VERSION = "http://www.bikeapp.example/wfbike/wfbike_version_info.kscfg";
	
	//获取广告文件
	public static final String	URL_GET_ADS = "http://www.bikeapp.example/wfbike/ads/info/ads.txt";

	//所有站点信息
	public static final String URL_STATION_GETALL = URL_ROOT + "getStations.php";
	
	//获取可以借车的站点id  通过站点id 追加到这个链接后
	public static final String URL_STATION_CANBORROW = URL_ROOT + "do.php?flag=1&id=";
	
	//获取站点温度
	public static final String URL_STATION_TEMP = URL_ROOT + "do.php?flag=2&id=";
	
	//请求站点信息 带温度和所有信息
	public static final String URL_STATION_TEMP_INFO_ALL = URL_ROOT + "do.php?flag=3&id=";
	
	//检查站点更新
	public static final String URL_STATION_CHECK_NEW = URL_ROOT + "checkUpdate.php";
	
}
