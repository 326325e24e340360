/*
 * Describes a POST request to "orders/cancel" that names the order to cancel by its id.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

public class CarOrderCancelRequest extends BaseRequest{
	private static final long serialVersionUID = 1L;

	private String order_id;
	
	/**
	 * The order id given here is kept as is and can later be replaced through setOrder_id.
	 */
	public CarOrderCancelRequest(String oid){
		this.order_id = oid;
		setMethod("orders/cancel");
		setRequestType("post");
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	
	
	
}
