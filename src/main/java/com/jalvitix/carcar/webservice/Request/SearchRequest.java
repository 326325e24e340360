/*
 * Bare request that sets neither a path nor a type and only calls the base constructor.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

public class SearchRequest extends BaseRequest {

	private static final long serialVersionUID = 1L;

	public SearchRequest() {
		super();
	}

}
