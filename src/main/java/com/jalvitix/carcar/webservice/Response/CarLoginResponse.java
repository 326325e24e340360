/*
 * Login reply holding a session id and the CarUser it belongs to.
 */
package com.jalvitix.carcar.webservice.Response;

import com.jalvitix.carcar.webservice.BaseResponse;
import com.jalvitix.carcar.webservice.model.CarUser;

public class CarLoginResponse extends BaseResponse  {

	private static final long serialVersionUID = 1L;

	private String session_id;
	
	private CarUser user;

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public CarUser getUser() {
		return user;
	}

	/**
	 * Returns this so calls can be chained, whereas setSession_id returns void. Only this setter
	 * can start or continue a chain.
	 */
	public CarLoginResponse setUser(CarUser user) {
		this.user = user;
		return this;
	}

}
