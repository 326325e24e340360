/*
 * Post request to users/avatar that holds only a username; the class itself has no image field.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

import java.io.Serializable;

public class UserUploadImageRequest extends BaseRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String username;

	/**
	 * username has no setter, so it is fixed once the object is constructed.
	 */
	public UserUploadImageRequest(String username) {
		super();
		setMethod("users/avatar");
		setRequestType("post");
		this.username = username;
	}

	public String getUsername() {
		return username;
	}


}
