/*
 * Pairs an extra service's name with its value as two strings; nothing here checks that the value
 * is "1", "0" or free text.
 */
package com.jalvitix.carcar.webservice.model;

import java.io.Serializable;

/**
 * An extra service of a special-car order: "1"/"0", or free text for "其他需求".
 */
public class BonusService implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
