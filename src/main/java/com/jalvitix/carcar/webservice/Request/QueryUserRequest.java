/*
 * Get request that puts the phone number into the path as the username query parameter.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

import java.io.Serializable;

public class QueryUserRequest extends BaseRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	public QueryUserRequest(String phone) {
		super();
		// For phone 12345 the path becomes users/username?username=12345; the value is
		// concatenated exactly as passed.
		setMethod("users/username?username=" + phone);
		setRequestType("get");
	}
}
