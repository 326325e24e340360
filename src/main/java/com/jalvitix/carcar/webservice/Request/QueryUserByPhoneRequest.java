/*
 * Get request to the users path, with the phone number held in a settable field.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

import java.io.Serializable;

public class QueryUserByPhoneRequest extends BaseRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	private String phone;

	/**
	 * The constructor takes no arguments, so phone stays null until setPhone is called.
	 */
	public QueryUserByPhoneRequest() {
		super();
		setMethod("users");
		setRequestType("get");
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
