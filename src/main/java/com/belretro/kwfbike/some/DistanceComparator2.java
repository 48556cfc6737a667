/*
 * Orders stations by their already stored distance field without computing anything, nearest first
 * when orderUp is true and farthest first otherwise.
 */
package com.belretro.kwfbike.some;

import java.util.Comparator;

public class DistanceComparator2 implements Comparator<WFBStationInfo>
{
	boolean orderUp = true;

	public DistanceComparator2(boolean orderUp)
	{
		super();
		this.orderUp = orderUp;
	}

	@Override
	public int compare(WFBStationInfo lhs, WFBStationInfo rhs)
	{
		int result = 0;
		
		if(lhs.distance<rhs.distance)
		{
			result = orderUp ? -1 : 1;
		}
		else if(lhs.distance>rhs.distance)
		{
			result = !orderUp ? -1 : 1;
		}
		else if(lhs.distance==rhs.distance)
		{
			result = 0;
		}
		
		return result;
	}
}
