/*
 * Describes a POST request to "orders/add_passenger" that adds a passenger to an existing order.
 * The order_id stays null until setOrder_id is called, and the other fields come from
 * BaseCarRequest.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseCarRequest;

public class CarPoolJoinRequest extends BaseCarRequest {
	private static final long serialVersionUID = 1L;
  private String order_id;
	public CarPoolJoinRequest() {
		this.setMethod("orders/add_passenger");
		this.setRequestType("post");
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
}
