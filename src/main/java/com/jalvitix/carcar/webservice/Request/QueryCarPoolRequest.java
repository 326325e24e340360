/*
 * Describes a carpool search. The constructor fixes the endpoint path carpools/simple_search and
 * the get type through the base class setters. Callers then fill the criteria with setters before
 * passing the object on: origin and destination coordinates, departure time, seat count, luggage
 * count, free-seat flag, gender and the two place names. The class does no checking or conversion
 * of any value.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

import java.io.Serializable;

/**
 * Plain holder of search criteria with one getter and one setter per field; none of the accessors
 * touch the others, so the fields can be set in any order.
 */
public class QueryCarPoolRequest extends BaseRequest implements
		Serializable {

	/**
	 * Fixed serialization version for this Serializable class; changing it stops instances
	 * serialized under the old value from deserializing.
	 */
	private static final long serialVersionUID = 1L;
	
	/**起始点坐标经度*/
	private double origin_gps_x;
	
	/**起始点坐标纬度*/
	private double origin_gps_y;

	/**目的地坐标经度*/
	private double destination_gps_x;
	
	/**目的地坐标纬度*/
	private double destination_gps_y;
	
	/**出发时间，时间戳*/
	private long departure_time;
	
	/**剩余座位数*/
	private int available_carpool_num;
	
	/**行李包数*/
	private int luggage_limits;
	
	/**是否允许空座*/
	private int allow_free;
	
	/**用户性别*/
	private int gender;
	
	/**起始点名称*/
	private String origin_name;
	
	/**目的地名称*/
	private String destination_name;
	
	
	/**
	 * Sets only the path and request type. Every numeric criterion starts at zero and both names
	 * start at null, so a field left unset reads back as 0, 0.0 or null.
	 */
	public QueryCarPoolRequest() {
		super();
		setMethod("carpools/simple_search");
		setRequestType("get");
	}

	public double getOrigin_gps_x() {
		return origin_gps_x;
	}

	public void setOrigin_gps_x(double origin_gps_x) {
		this.origin_gps_x = origin_gps_x;
	}

	public double getOrigin_gps_y() {
		return origin_gps_y;
	}

	public void setOrigin_gps_y(double origin_gps_y) {
		this.origin_gps_y = origin_gps_y;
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

	public long getDeparture_time() {
		return departure_time;
	}

	/**
	 * Stores the timestamp as given; no unit conversion or range check is done here, so the caller
	 * must supply the form the endpoint expects.
	 */
	public void setDeparture_time(long departure_time) {
		this.departure_time = departure_time;
	}

	public int getAvailable_carpool_num() {
		return available_carpool_num;
	}

	public void setAvailable_carpool_num(int available_carpool_num) {
		this.available_carpool_num = available_carpool_num;
	}

	public int getLuggage_limits() {
		return luggage_limits;
	}

	public void setLuggage_limits(int luggage_limits) {
		this.luggage_limits = luggage_limits;
	}

	public int getAllow_free() {
		return allow_free;
	}

	/**
	 * The free-seat flag is an int rather than a boolean, so any int value is accepted unchanged.
	 */
	public void setAllow_free(int allow_free) {
		this.allow_free = allow_free;
	}

	public int getGender() {
		return gender;
	}

	/**
	 * Gender is likewise a bare int with no range check.
	 */
	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getOrigin_name() {
		return origin_name;
	}

	public void setOrigin_name(String origin_name) {
		this.origin_name = origin_name;
	}

	public String getDestination_name() {
		return destination_name;
	}

	public void setDestination_name(String destination_name) {
		this.destination_name = destination_name;
	}

}
