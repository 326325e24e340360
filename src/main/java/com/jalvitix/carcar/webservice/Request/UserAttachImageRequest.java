/*
 * Post request to users/update_pic that carries a username and a local_pic value, both fixed at
 * construction.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

import java.io.Serializable;

public class UserAttachImageRequest extends BaseRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String username;
	
	private String local_pic;

	public String getUsername() {
		return username;
	}
	
	public String getLocal_pic() {
		return local_pic;
	}
	
	/**
	 * There are no setters, so the two values cannot change after construction. Path and type are
	 * set after the fields are stored.
	 */
	public UserAttachImageRequest(String username,String local_pic) {
		super();
		this.username = username;
		this.local_pic = local_pic;
		setMethod("users/update_pic");
		setRequestType("post");
	}
	
}
