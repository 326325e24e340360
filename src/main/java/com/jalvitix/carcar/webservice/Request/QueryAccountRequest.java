/*
 * Describes a GET request for an account view. It builds the path from the user id, so "u1" gives
 * "accounts/view/u1".
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

public class QueryAccountRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;
	public QueryAccountRequest(String userID) {
		setMethod("accounts/view/"+userID);
		setRequestType("get");
	}
}
