/*
 * Orders ad entries by their order field, ascending when orderUp is true and descending otherwise;
 * equal orders compare as 0.
 */
package com.belretro.kwfbike.some;

import com.belretro.kwfbike.admanager.WFBAdManager;

import java.util.Comparator;

public class OrderComparator implements Comparator<WFBAdManager.ADInfo>
{
	boolean orderUp = true;

	public OrderComparator(boolean orderUp)
	{
		super();
		this.orderUp = orderUp;
	}

	@Override
	public int compare(WFBAdManager.ADInfo lhs, WFBAdManager.ADInfo rhs)
	{
		int result = 0;
		
		if(lhs.order<rhs.order)
		{
			result = orderUp ? -1 : 1;
		}
		else if(lhs.order>rhs.order)
		{
			result = !orderUp ? -1 : 1;
		}
		
		return result;
	}

	/**
	 * This is not part of the Comparator contract, so sorting with this object never calls it;
	 * null arguments throw on unboxing.
	 */
	public int compare(Integer lhs, Integer rhs)
	{
		int result = 0;
		
		if(lhs<rhs)
		{
			result = orderUp ? -1 : 1;
		}
		else if(lhs>rhs)
		{
			result = !orderUp ? -1 : 1;
		}
		
		return result;
	}
}
