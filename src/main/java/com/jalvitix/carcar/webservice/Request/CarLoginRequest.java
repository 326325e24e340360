/*
 * Login request posted to users/login with the user id and the password as form fields.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

/**
 * Signs in with a user name (or id) and password; answered by a CarLoginResponse
 * whose session_id later requests send back.
 */
public class CarLoginRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;

	private String user_id;
	/**
	 * Sent as a plain parameter like every other field; toMap gives it no special handling.
	 */
	private String password;

	public CarLoginRequest() {
		setMethod("users/login");
		setRequestType("post");
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
