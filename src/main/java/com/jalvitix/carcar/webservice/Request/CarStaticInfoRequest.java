/*
 * Describes a GET request to "static_info/rental". It has no fields of its own.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

public class CarStaticInfoRequest extends BaseRequest {

	public CarStaticInfoRequest (){
		this.setRequestType("get");
		this.setMethod("static_info/rental");
	}
}
