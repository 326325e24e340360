/*
 * Names the reasons for verifying a phone number, each with a string code and an integer code from
 * 1 to 4, and maps either code back to a constant.
 */
package com.jalvitix.carcar.ui.im.model;

public enum VerifyPhoneType {
	AFTER_REGISTE("register", 1),
	BEFORE_PAY_ORDER("order", 2),
	FORGET_PASSWORD("forgetpass", 3),
	CHANGE_PHONE("changephone", 4);
	
	private String strValue;
	
	private int intValue;
	
	VerifyPhoneType(String value, int i) {
		this.strValue = value;
		this.intValue = i;
	}
	
	public String getStrValue() {
		return this.strValue;
	}
	
	public int getIntVaule() {
		return this.intValue;
	}
	
	public static VerifyPhoneType getEnumByInt(int intValue) {
		for (VerifyPhoneType e : VerifyPhoneType.values()) {
			if (intValue == e.intValue) {
				return e;
			}
		}
		return null;
	}
	
	/**
	 * Matching is case-sensitive; unknown codes return null and a null argument throws
	 * NullPointerException.
	 */
	public static VerifyPhoneType getEnumByStr(String value) {
		for (VerifyPhoneType e : VerifyPhoneType.values()) {
			if (value.equals(e.strValue)) {
				return e;
			}
		}
		return null;
	}
}
