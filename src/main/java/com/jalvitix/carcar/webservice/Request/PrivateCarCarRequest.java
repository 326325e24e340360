/*
 * Describes a private-car order posted to "orders/private". All the data fields come from
 * BaseCarRequest, and the constructor does not set a user id.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseCarRequest;

import java.io.Serializable;

public class PrivateCarCarRequest extends BaseCarRequest implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public PrivateCarCarRequest(){
		setMethod("orders/private");
		setRequestType("post");
	}
	

}
