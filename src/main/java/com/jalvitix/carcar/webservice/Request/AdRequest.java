/*
 * Describes a GET request to the "ad" method with one adjustable ad type. The constructor fixes
 * the method and the request type, and the type starts at 0.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

public class AdRequest extends BaseRequest{
	private static final long serialVersionUID = 1L;
	private Integer type=0;           //广告类型 0 全部广告

	public AdRequest(){
		this.setMethod("ad");
		this.setRequestType("get");
	};

	public Integer getType() {
		return type;
	}

	/**
	 * The field is boxed, so null is accepted here and replaces the default 0.
	 */
	public void setType(Integer type) {
		this.type = type;
	};
}
