/*
 * Get request to orders/wish that carries one origin coordinate pair.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

import java.io.Serializable;

public class QueryCarShareWishRequest extends BaseRequest implements
		Serializable {

	private static final long serialVersionUID = 1L;
	
	private double origin_gps_x;
	
	private double origin_gps_y;

	public double getOrigin_gps_x() {
		return origin_gps_x;
	}

	public double getOrigin_gps_y() {
		return origin_gps_y;
	}

	/**
	 * There are no setters, so the coordinates are fixed at construction and each new position
	 * needs a new instance. The path and type are set after the two fields are stored.
	 */
	public QueryCarShareWishRequest(double origin_gps_x, double origin_gps_y) {
		super();
		this.origin_gps_x = origin_gps_x;
		this.origin_gps_y = origin_gps_y;
		setMethod("orders/wish");
		setRequestType("get");
	}
}
