/*
 * Feedback request posted to users/opinion with the user name and the text.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

/**
 * Posts a feedback text.
 */
public class UploadOpinionRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;

	private String username;
	/**
	 * Sent as given, with no length or empty check here.
	 */
	private String text;

	public UploadOpinionRequest() {
		setMethod("users/opinion");
		setRequestType("post");
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
