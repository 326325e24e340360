/*
 * Data holder pairing a static text's name with its content.
 */
package com.jalvitix.carcar.webservice.Response;

import com.jalvitix.carcar.webservice.BaseResponse;

/**
 * A static text, looked up by name.
 */
public class CarStaticInfoResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	/**
	 * The key that the content belongs to.
	 */
	private String name;
	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
