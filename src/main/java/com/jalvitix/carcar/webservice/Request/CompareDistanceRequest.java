/*
 * Describes a GET request to "compare/distance" that carries the names and coordinates of a pickup
 * point and a drop-off point. The coordinates are primitive doubles that start at 0.0, and the
 * constructor fixes only the method and the request type.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

public class CompareDistanceRequest extends BaseRequest{
	private static final long serialVersionUID = 1L;
	private String origin_name;       //上车地点名称
	private double origin_gps_x;      //上车地点经度
	private double origin_gps_y;       //上车地点纬度
	private String destination_name;  //下车地点名称
	private double destination_gps_x; //下车地点经度
	private double destination_gps_y; //下车地点纬度
	
	/**
	 * The trailing semicolon after the body is an empty member declaration and has no effect.
	 */
	public CompareDistanceRequest(){
		this.setMethod("compare/distance");
		this.setRequestType("get");
	};
	
	public String getOrigin_name() {
		return origin_name;
	}
	public void setOrigin_name(String origin_name) {
		this.origin_name = origin_name;
	}
	public double getOrigin_gps_x() {
		return origin_gps_x;
	}
	/**
	 * Takes and stores a primitive double, so 0.0 is the only "empty" value a coordinate can hold.
	 * The other coordinate setters behave the same way.
	 */
	public void setOrigin_gps_x(double origin_gps_x) {
		this.origin_gps_x = origin_gps_x;
	}
	public double getOrigin_gps_y() {
		return origin_gps_y;
	}
	public void setOrigin_gps_y(double origin_gps_y) {
		this.origin_gps_y = origin_gps_y;
	}
	public String getDestination_name() {
		return destination_name;
	}
	/**
	 * Names are stored as given, and null is accepted.
	 */
	public void setDestination_name(String destination_name) {
		this.destination_name = destination_name;
	}
	public double getDestination_gps_x() {
		return destination_gps_x;
	}
	public void setDestination_gps_x(double destination_gps_x) {
		this.destination_gps_x = destination_gps_x;
	}
	public double getDestination_gps_y() {
		return destination_gps_y;
	}
	public void setDestination_gps_y(double destination_gps_y) {
		this.destination_gps_y = destination_gps_y;
	}
	
	
}
