/*
 * Get request to orders/wish_self that names the user in a field.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

public class QuerySelfWishRequest extends BaseRequest {

	private static final long serialVersionUID = 1L;

	private String user;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * The user goes into a field, not the path, unlike the order refine and recharge requests.
	 * setUser can replace it after construction.
	 */
	public QuerySelfWishRequest(String user) {
		super();
		this.user = user;
		setMethod("orders/wish_self");
		setRequestType("get");
	}

}
