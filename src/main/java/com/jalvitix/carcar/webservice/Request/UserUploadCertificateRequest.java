/*
 * Certificate upload request posted to users/certificate; the user name and card type are fixed at
 * construction.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

/**
 * Uploads a certificate picture (file part "content"). type is
 * IMProfileCertificateView.CardType's int value. Answered by a QueryUserResponse.
 */
public class UserUploadCertificateRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;

	private String username;
	/**
	 * A primitive, so it is always sent as a parameter.
	 */
	private int type;

	public UserUploadCertificateRequest(String username, int type) {
		setMethod("users/certificate");
		setRequestType("post");
		this.username = username;
		this.type = type;
	}

	public String getUsername() {
		return username;
	}

	public int getType() {
		return type;
	}
}
