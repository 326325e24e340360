/*
 * Records one invitation to an order: who sent it, who received it, the order id and an int
 * status, all set and read through plain accessors.
 */
package com.jalvitix.carcar.webservice.model;

import java.io.Serializable;

/**
 * An invitation to join an order; status is CarInviteStatus.
 */
public class CarInvite implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String inviter;
	private String invited;
	private String order_id;
	/**
	 * Compare it against CarInviteStatus values; an unset status reads 0.
	 */
	private int status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInviter() {
		return inviter;
	}

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

	public String getInvited() {
		return invited;
	}

	public void setInvited(String invited) {
		this.invited = invited;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
