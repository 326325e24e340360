/*
 * Serializable data holder for one passenger's trip: departure time, origin and destination
 * coordinates and names, pickup location, id, status and user, plus a nested CarPrepay and
 * QueryUserResponse. Every field is read and written through a plain getter and setter pair with
 * no checks, and toString joins the fields into one string for logging.
 */
package com.jalvitix.carcar.webservice.model;

import com.jalvitix.carcar.webservice.Response.QueryUserResponse;

import java.io.Serializable;

public class CarPassenger implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Created eagerly, so get_prepay returns an object rather than null until set_prepay stores
	 * another value.
	 */
	private CarPrepay _prepay = new CarPrepay();
	/**
	 * Also created eagerly. This holds a whole QueryUserResponse and is separate from the user
	 * String field, so set_user and setUser change different fields.
	 */
	private QueryUserResponse _user = new QueryUserResponse();
	/**
	 * Stored and returned exactly as given; the class applies no unit or range check.
	 */
	private long departure_time;
	private double destination_gps_x;
	private double destination_gps_y;
	private String destination_name;
	private double origin_gps_x;
	private double origin_gps_y;
	private String origin_name;
	private String id;
	private int status;
	private String user;
	private String pickup_location;

	public QueryUserResponse get_user() {
		return _user;
	}

	/**
	 * Replaces the eagerly created object; passing null makes get_user return null.
	 */
	public void set_user(QueryUserResponse _user) {
		this._user = _user;
	}

	public long getDeparture_time() {
		return departure_time;
	}

	public void setDeparture_time(long departure_time) {
		this.departure_time = departure_time;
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

	public String getDestination_name() {
		return destination_name;
	}

	public void setDestination_name(String destination_name) {
		this.destination_name = destination_name;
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

	public String getOrigin_name() {
		return origin_name;
	}

	public void setOrigin_name(String origin_name) {
		this.origin_name = origin_name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public CarPrepay get_prepay() {
		return _prepay;
	}

	public void set_prepay(CarPrepay _prepay) {
		this._prepay = _prepay;
	}

	public String getPickup_location() {
		return pickup_location;
	}

	public void setPickup_location(String pickup_location) {
		this.pickup_location = pickup_location;
	}

	@Override
	public String toString() {
		// String concatenation renders the nested _prepay and _user through their own toString,
		// and any null String field prints as "null".
		return "CarPassenger [_prepay=" + _prepay + ", _user=" + _user + ", departure_time=" + departure_time
				+ ", destination_gps_x=" + destination_gps_x + ", destination_gps_y=" + destination_gps_y
				+ ", destination_name=" + destination_name + ", origin_gps_x=" + origin_gps_x + ", origin_gps_y="
				+ origin_gps_y + ", origin_name=" + origin_name + ", id=" + id + ", status=" + status + ", user=" + user
				+ "]";
	}



}
