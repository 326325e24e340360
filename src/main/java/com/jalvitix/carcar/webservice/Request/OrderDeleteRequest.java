/*
 * Deletes one order by id with a post to orders/delete.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

/**
 * Removes an order from the signed-in user's order list.
 */
public class OrderDeleteRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;

	private String order_id;

	/**
	 * The id is fixed at construction; a null id is left out of the parameters.
	 */
	public OrderDeleteRequest(String orderId) {
		setMethod("orders/delete");
		setRequestType("post");
		this.order_id = orderId;
	}

	public String getOrder_id() {
		return order_id;
	}
}
