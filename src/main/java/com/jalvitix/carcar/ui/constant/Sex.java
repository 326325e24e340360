/*
 * Enumerates three choices, each pairing a display label with an int code, with lookups from
 * either back to the constant.
 */
package com.jalvitix.carcar.ui.constant;

public enum Sex {

	NONE("不限", 0), Man("男", 1), Woman("女", 2);

	private String string;

	private int value;

	private Sex(String string, int value) {
		this.string = string;
		this.value = value;
	}

	public String getStrValue() {
		return string;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Scans values() in order, and an int matching no code, such as 5, yields null.
	 */
	public static Sex getEnumByInt(int iSex) {
		Sex[] sex = Sex.values();
		for (Sex s : sex) {
			if (iSex == s.value) {
				return s;
			}
		}
		return null;
	}

	/**
	 * strSex must not be null, since equals is called on it, and an unmatched label returns null.
	 */
	public static Sex getEnumByStr(String strSex) {
		Sex[] sex = Sex.values();
		for (Sex s : sex) {
			if (strSex.equals(s.string)) {
				return s;
			}
		}
		return null;
	}
}
