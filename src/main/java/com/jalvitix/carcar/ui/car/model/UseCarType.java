/*
 * Lists the ways of using a car, each with a camelCase string key and the numeric code shown in
 * the header comment, with linear lookups by either value.
 */
package com.jalvitix.carcar.ui.car.model;

import java.io.Serializable;

/**
 * 1.即刻用车 2.市内包车 3.预约用车 6.送机 9.接机
 */
public enum UseCarType implements Serializable {
	// 2.市内包车
	IN_CITY_CAR("inCityCar", 2), 
	// 9.接机
	PICK_PLAN_CAR("pickPlanCar", 9),
	// 6.送机
	SEND_OFF_CAR("sendOffCar", 6),
	// 1.即刻使用
	USE_CAR_NOW("useCarNow", 1),
	// 3.预约用车
	APPOINTMENT_CAR("appointmentCar", 3);
	private String strValue;
	private int intValue;

	private UseCarType(String strValue, int intValue) {
		this.strValue = strValue;
		this.intValue = intValue;
	}

	public String getStrValue() {
		return strValue;
	}

	public int getIntVaule() {
		return intValue;
	}

	/**
	 * Matches on the numeric code, so declaration order does not matter: 9 returns PICK_PLAN_CAR,
	 * while an unused code such as 4 returns null.
	 */
	public static UseCarType getEnumByInt(int intValue) {
		for (UseCarType item : UseCarType.values()) {
			if (intValue == item.intValue) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Keys are case-sensitive camelCase names; a null argument throws NullPointerException.
	 */
	public static UseCarType getEnumByStr(String strValue) {
		for (UseCarType item : UseCarType.values()) {
			if (strValue.equals(item.strValue)) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Only codes 2, 9 and 6 are mapped here; any other intValue, including 1 and 3, throws
	 * IllegalStateException.
	 */
	private Object readResolve() {
		UseCarType item = null;
		if (intValue == 2) {
			item = IN_CITY_CAR;
		} else if (intValue == 9) {
			item = PICK_PLAN_CAR;
		} else if (intValue == 6) {
			item = SEND_OFF_CAR;
		} else {
			throw new IllegalStateException();
		}
		return item;
	}
}
