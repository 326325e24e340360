/*
 * Describes a special-car order posted to "orders/special". It adds a bonus services string to the
 * fields from BaseCarRequest.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseCarRequest;

import java.io.Serializable;

public class CarSpecialRequest extends BaseCarRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	private String bonus_services;    //增值服务,String类型;多个服务之间用逗号分隔
	
	/**
	 * Sets the user id through the inherited setter, then fixes the method and the request type.
	 */
	public CarSpecialRequest(String user){
		this.setUser_id(user);
		this.setMethod("orders/special");
		this.setRequestType("post");
	}


	public String getBonus_services() {
		return bonus_services;
	}


	/**
	 * Stores the whole list as one string as given. Null or an empty string is kept unchanged.
	 */
	public void setBonus_services(String bonus_services) {
		this.bonus_services = bonus_services;
	}
}
