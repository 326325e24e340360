/*
 * Lists five launch car kinds, each carrying a string code and a matching int code from 1 to 5,
 * with linear lookups from either code back to the constant.
 */
package com.jalvitix.carcar.ui.car.model;

import java.io.Serializable;

public enum LaunchCarType implements Serializable{
	// 拼车
	 	CAR_POOLING("1", 				1),
	// 专车
	 	Special_CAR("2", 	2),
	// 租车
		 RENT_CAR("3", 			3),
	// 包车
		 OWN_CAR("4", 			4),
	// 迎送
	 	WISH_CAR("5", 			5);
	private String strValue;
	private int intValue;
	public static final String TYPE="MenuType";
	private LaunchCarType(String strValue, int intValue)
	{
		this.strValue = strValue;
		this.intValue = intValue;
	}
	
	public String getStrValue()
	{
		return strValue;
	}
	
	public int getIntVaule()
	{
		return intValue;
	}
	
	/**
	 * Scans all constants in declaration order and returns null when none has the given int, e.g.
	 * 0 or 6.
	 */
	public static LaunchCarType getEnumByInt(int intValue)
	{
		for (LaunchCarType item : LaunchCarType.values())
		{
			if (intValue == item.intValue)
			{
				return item;
			}
		}
		
		return null;
	}
	
	/**
	 * strValue must not be null, since equals is called on it; an unknown string such as "7"
	 * returns null.
	 */
	public static LaunchCarType getEnumByStr(String strValue)
	{
		for (LaunchCarType item : LaunchCarType.values())
		{
			if (strValue.equals(item.strValue))
			{
				return item;
			}
		}
		
		return null;
	}
}
