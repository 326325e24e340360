/*
 * Invite request posted to invite, naming the invited account, the inviter and the order.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

/**
 * Invites another user (by account) to an order. The server answers 404 when there is no
 * such user.
 */
public class InviteJoinRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;

	/**
	 * The account being invited. Whether it exists is decided by the server, not checked here.
	 */
	private String invited;
	private String inviter;
	/**
	 * Null fields are left out of the parameters.
	 */
	private String order_id;

	public InviteJoinRequest() {
		setMethod("invite");
		setRequestType("post");
	}

	public String getInvited() {
		return invited;
	}

	public void setInvited(String invited) {
		this.invited = invited;
	}

	public String getInviter() {
		return inviter;
	}

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
}
