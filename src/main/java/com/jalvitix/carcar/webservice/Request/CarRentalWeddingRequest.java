/*
 * Describes a GET request to "vehicles/wedding". It has no fields of its own, only the fixed
 * method and request type.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

public class CarRentalWeddingRequest extends BaseRequest{
	private static final long serialVersionUID = 1L;
	
	public CarRentalWeddingRequest(){
		this.setMethod("vehicles/wedding");
		this.setRequestType("get");
	}


}
