/*
 * Quit request posted to orders/quit; both ids are fixed when the request is built.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

/**
 * Takes the user out of a carpool order.
 */
public class QuitCarPoolRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;

	private String order_id;
	private String user_id;

	/**
	 * The user argument becomes the user_id parameter, and there are no setters to change it.
	 */
	public QuitCarPoolRequest(String orderId, String user) {
		setMethod("orders/quit");
		setRequestType("post");
		this.order_id = orderId;
		this.user_id = user;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getUser_id() {
		return user_id;
	}
}
