/*
 * Order list query sent as a GET to orders with one user parameter.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

/**
 * Lists the orders the user created or joined; answered by a QueryOrderInfoResponse.
 */
public class QueryOrderRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;

	private String user;

	public QueryOrderRequest(String user) {
		setMethod("orders");
		// Same as the default, set explicitly.
		setRequestType("get");
		this.user = user;
	}

	public String getUser() {
		return user;
	}
}
