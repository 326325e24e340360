/*
 * Post request to weixin/login carrying a code string.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

public class WXLoginRequest extends BaseRequest {

	private String code;

	/**
	 * The constructor takes no arguments, so code stays null until setCode is called.
	 */
	public WXLoginRequest() {
		super();
		setMethod("weixin/login");
		setRequestType("post");
	}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
