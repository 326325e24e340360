/*
 * Lists four lead times offered before a start, each with a display label and a length in
 * milliseconds. Lookups work from either value, and readResolve maps the millisecond value back to
 * its constant.
 */
package com.jalvitix.carcar.ui.car.model;

//提前时间
public enum StartAdvanceTime {
	// 45分钟
	ADVANCE_45_MINUTE("提前45分钟", 			45*1000*60),
	// 1小时
	ADVANCE_1_HOUR("提前1小时", 	60*1000*60),
	// 10小时
	ADVANCE_10_HOUR("提前10小时", 			60*10*1000*60),
	// 12小时
	ADVANCE_12_HOUR("提前12小时", 			60*12*1000*60);
	private String strValue;
	/**
	 * Milliseconds, e.g. 45*1000*60 = 2,700,000; the largest, 12 hours, is 43,200,000 and fits in
	 * an int.
	 */
	private int intValue;
	private StartAdvanceTime(String strValue, int intValue)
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
	
	public static StartAdvanceTime getEnumByInt(int intValue)
	{
		for (StartAdvanceTime item : StartAdvanceTime.values())
		{
			if (intValue == item.intValue)
			{
				return item;
			}
		}
		
		return null;
	}
	
	/**
	 * Matches the full label text such as "提前1小时"; a null argument throws NullPointerException.
	 */
	public static StartAdvanceTime getEnumByStr(String strValue)
	{
		for (StartAdvanceTime item : StartAdvanceTime.values())
		{
			if (strValue.equals(item.strValue))
			{
				return item;
			}
		}
		
		return null;
	}
	/**
	 * Picks the constant from intValue; any value outside the four defined lengths throws
	 * IllegalStateException.
	 */
	private Object readResolve() {
		StartAdvanceTime item=null;
		if(intValue==45*1000*60){
			item=ADVANCE_45_MINUTE;
		}else if(intValue==60*1000*60){
			item=ADVANCE_1_HOUR;
		}else if(intValue==60*1000*60*12){
			item=ADVANCE_12_HOUR;
		}else if(intValue==60*1000*60*10){
			item=ADVANCE_10_HOUR;
		}else{
			throw new IllegalStateException();	
		}
		return item;
	}
}
