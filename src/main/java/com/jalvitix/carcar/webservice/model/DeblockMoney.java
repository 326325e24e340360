/*
 * Two fixed amounts, each paired with a display string and an integer. The static lookups scan
 * values() in order and return null when nothing matches.
 */
package com.jalvitix.carcar.webservice.model;

public enum DeblockMoney {

	TAXI_MONEY("￥10", 10), ETAXI_MONEY("￥15", 15);

	private String strValue;
	private int intValue;

	private DeblockMoney(String str, int intvalue) {
		strValue = str;
		intValue = intvalue;
	}

	public String getStrValue() {
		return strValue;
	}

	public int getIntValue() {
		return intValue;
	}

	public static DeblockMoney getEnumByInt(int value) {

		for (DeblockMoney ins : DeblockMoney.values())
			if (value == ins.intValue)
				return ins;
		return null;
	}
	
	public static DeblockMoney getEnumByStr(String value) {

		// value must not be null, since equals is called on it.
		for (DeblockMoney ins : DeblockMoney.values())
			if (value.equals(ins.strValue))
				return ins;
		return null;
	}

}
