/*
 * Request that acts on a free-ride invite, posted to invite/action. The constructor fixes the
 * invite and the action. The trip fields are filled through setters, mainly when agreeing, and
 * BaseRequest.toMap sends them under their field names.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

/**
 * Acts on a free-ride invite (action is FreeActionType: 1 agree, 2 reject, 3 delete). On agree
 * the user joins the invite's order with this trip; answered by the order as a QueryOrderResponse.
 * departure_time stays null, and is not sent, unless the order fixes it.
 */
public class AddFreeCarRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;

	private String invite_id;
	/**
	 * A primitive, so it is always sent, even when 0.
	 */
	private int action;
	private String order_id;
	private String user_id;
	private String pickup_location;
	/**
	 * Boxed so it can stay null and be left out by toMap; a primitive long would always send 0.
	 */
	private Long departure_time;
	/**
	 * A primitive, so it is sent as 0 when never set.
	 */
	private int luggage_limits;
	private String origin_name;
	/**
	 * All four coordinates are primitive doubles, so unset ones are sent as 0.0 instead of being
	 * left out.
	 */
	private double origin_gps_x;
	private double origin_gps_y;
	private String destination_name;
	private double destination_gps_x;
	private double destination_gps_y;

	/**
	 * There are no setters for these two values, so an instance always targets one invite with one
	 * action.
	 */
	public AddFreeCarRequest(String inviteId, int action) {
		setMethod("invite/action");
		setRequestType("post");
		this.invite_id = inviteId;
		this.action = action;
	}

	public String getInvite_id() {
		return invite_id;
	}

	public int getAction() {
		return action;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getPickup_location() {
		return pickup_location;
	}

	public void setPickup_location(String pickup_location) {
		this.pickup_location = pickup_location;
	}

	public Long getDeparture_time() {
		return departure_time;
	}

	public void setDeparture_time(Long departure_time) {
		this.departure_time = departure_time;
	}

	public int getLuggage_limits() {
		return luggage_limits;
	}

	public void setLuggage_limits(int luggage_limits) {
		this.luggage_limits = luggage_limits;
	}

	public String getOrigin_name() {
		return origin_name;
	}

	public void setOrigin_name(String origin_name) {
		this.origin_name = origin_name;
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

	public String getDestination_name() {
		return destination_name;
	}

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
