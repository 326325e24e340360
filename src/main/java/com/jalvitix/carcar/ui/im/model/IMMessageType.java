/*
 * Lists the chat message kinds; the string codes "1" to "3" are the values IMMessage writes to and
 * reads from the JSON "type" field.
 */
package com.jalvitix.carcar.ui.im.model;

public enum IMMessageType {
	TEXT("1", 1),
	IMG("2", 2),
	VOICE("3", 3);
	
	private String strValue;
	
	private int intValue;
	
	IMMessageType(String value, int intValue) {
		this.strValue = value;
		this.intValue = intValue;
	}
	
	public String getStrValue() {
		return this.strValue;
	}
	
	public static IMMessageType getEnumByInt(int intValue) {
		for (IMMessageType e : IMMessageType.values()) {
			if (intValue == e.intValue) {
				return e;
			}
		}
		return null;
	}
	
	/**
	 * A null value throws NullPointerException; an unmatched code returns null.
	 */
	public static IMMessageType getEnumByStr(String value) {
		for (IMMessageType e : IMMessageType.values()) {
			if (value.equals(e.strValue)) {
				return e;
			}
		}
		return null;
	}
}
