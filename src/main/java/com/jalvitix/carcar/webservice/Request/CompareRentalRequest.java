/*
 * Describes a GET request to "compare_rental/list" with an optional departure time and an optional
 * type, both null until set. Both setters return this so calls chain, for example new
 * CompareRentalRequest().setType(1).setDeparture_time(t).
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

import java.io.Serializable;

public class CompareRentalRequest extends BaseRequest implements Serializable {

	private Long departure_time;    // 可选，出发时间（毫秒数）


	private Integer type;

	public CompareRentalRequest (){
		this.setMethod("compare_rental/list");
		this.setRequestType("get");
	};

	public Integer getType() {
		return type;
	}

	/**
	 * Returns the same instance rather than void, which allows the chained calls.
	 */
	public CompareRentalRequest setType(Integer type) {
		this.type = type;
		return this;
	}

	public Long getDeparture_time() {
		return departure_time;
	}

	/**
	 * Takes a boxed Long, so passing null clears the departure time again.
	 */
	public CompareRentalRequest setDeparture_time(Long departure_time) {
		this.departure_time = departure_time;
		return this;
	}
}
