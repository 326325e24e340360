/*
 * Post request to orders/special built on BaseCarRequest. It adds a single bonus_services string
 * to whatever the base car request holds.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseCarRequest;

import java.io.Serializable;

public class SpecialCarCarRequest extends BaseCarRequest implements
		Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as one string and null until setBonus_services is called; nothing here parses or checks
	 * its content.
	 */
	private String bonus_services;

	public String getBonus_services() {
		return bonus_services;
	}

	public void setBonus_services(String bonus_services) {
		this.bonus_services = bonus_services;
	}

	public SpecialCarCarRequest() {
		super();
		setMethod("orders/special");
		setRequestType("post");
	}

}
