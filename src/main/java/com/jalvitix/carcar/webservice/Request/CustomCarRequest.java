/*
 * Request posted to orders/custom with the user and an optional text description.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

/**
 * A custom (定制) car order: a text description, or a voice file uploaded as part "voice".
 */
public class CustomCarRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;

	private String user_id;
	/**
	 * This stays null when only the voice part is sent, and toMap then leaves it out.
	 */
	private String desc;

	public CustomCarRequest() {
		setMethod("orders/custom");
		setRequestType("post");
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
