/*
 * Sorts stations by their distance from a fixed point given at construction, recomputing both
 * distances through WFBApplication.computeDistanse on every comparison.
 */
package com.belretro.kwfbike.some;

import com.belretro.kwfbike.application.WFBApplication;

import java.util.Comparator;

public class DistanceComparator implements Comparator<WFBStationInfo>
{
	double lat = 0;
	double lng = 0;
	
	boolean orderUp = true;

	public DistanceComparator(double lat, double lng, boolean orderUp)
	{
		super();
		this.lat = lat;
		this.lng = lng;
		this.orderUp = orderUp;
	}

	@Override
	public int compare(WFBStationInfo lhs, WFBStationInfo rhs)
	{
		float lhsDis = WFBApplication.computeDistanse(lat,lng, lhs.lat, lhs.lng);
		float rhsDis = WFBApplication.computeDistanse(lat,lng, rhs.lat, rhs.lng);
		
		int result = 0;
		
		// When orderUp is true the nearer station comes first, and when it is false the farther
		// one does; equal distances give 0.
		if(lhsDis<rhsDis)
		{
			result = orderUp ? -1 : 1;
		}
		else if(lhsDis>rhsDis)
		{
			result = !orderUp ? -1 : 1;
		}
		
		return result;
	}
}
