/*
 * Enumerates the two password-reset modes, each with a string code and an integer code, and looks
 * them up by either code.
 */
package com.jalvitix.carcar.ui.im.model;

public enum ForgetPassType {
	FORGET("forget", 1),
	CHANGE("change", 2);
	
	private String strValue;
	
	private int intValue;
	
	ForgetPassType(String value, int i) {
		this.strValue = value;
		this.intValue = i;
	}
	
	public String getStrValue() {
		return this.strValue;
	}
	
	public int getIntVaule() {
		return this.intValue;
	}
	
	/**
	 * Searches values() in order; an integer with no match, such as 0, yields null.
	 */
	public static ForgetPassType getEnumByInt(int intValue) {
		for (ForgetPassType e : ForgetPassType.values()) {
			if (intValue == e.intValue) {
				return e;
			}
		}
		return null;
	}
	
	public static ForgetPassType getEnumByStr(String value) {
		for (ForgetPassType e : ForgetPassType.values()) {
			if (value.equals(e.strValue)) {
				return e;
			}
		}
		return null;
	}
}
