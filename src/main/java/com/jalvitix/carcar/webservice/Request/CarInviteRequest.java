/*
 * Describes a GET request to the "invite" method for a given user. The constructor binds the user
 * id and fixes the method and the request type.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

public class CarInviteRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;
	private String user_id;
	
	public CarInviteRequest(String user){
		this.user_id = user;
		this.setMethod("invite");
		this.setRequestType("get");
	}
	
	public String getUser_id() {
		return user_id;
	}

	/**
	 * Replaces the user given to the constructor. The method and the request type set there stay
	 * unchanged.
	 */
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	
}
