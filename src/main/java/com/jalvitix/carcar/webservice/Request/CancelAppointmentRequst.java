/*
 * Describes a POST request to "preappoints/delete". Its user_id is taken from the MemoryCache
 * singleton when the object is built, not passed in by the caller.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.BaseRequest;

public class CancelAppointmentRequst extends BaseRequest {
	private static final long serialVersionUID = 2420251539075269831L;
	private String user_id;
	public CancelAppointmentRequst() {
		setMethod("preappoints/delete");
		setRequestType("post");
		// The name is read only once, here. A later change to the cached user name does not reach
		// a request object that already exists.
		user_id = MemoryCache.getInstance().getUserName();
	}
}
