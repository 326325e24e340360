/*
 * Describes a GET request to "compare/list" with pickup and drop-off names, boxed coordinates, an
 * optional departure time and a car type. The car type starts at the integer value of
 * UseCarType.IN_CITY_CAR. The coordinate setters take primitive doubles that are autoboxed, so
 * once a coordinate is set it cannot go back to null through them.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.ui.car.model.UseCarType;
import com.jalvitix.carcar.webservice.BaseRequest;

public class CompareListRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;
	private String origin_name;       // 上车地点名称
	/**
	 * The boxed fields start as null, and their getters return them as they are.
	 */
	private Double origin_gps_x;      // 上车地点经度
	private Double origin_gps_y;      // 上车地点纬度
	private String destination_name;  // 下车地点名称
	private Double destination_gps_x; // 下车地点经度
	private Double destination_gps_y; // 下车地点纬度

	private Long departure_time;    // 可选，出发时间（毫秒数）
	
	/**
	 * Read from UseCarType when the object is built. setType later accepts any int.
	 */
	private int type = UseCarType.IN_CITY_CAR.getIntVaule();	//用车类型

	public CompareListRequest(){
		this.setMethod("compare/list");
		this.setRequestType("get");
	};

	public String getOrigin_name() {
		return origin_name;
	}
	public void setOrigin_name(String origin_name) {
		this.origin_name = origin_name;
	}
	public Double getOrigin_gps_x() {
		return origin_gps_x;
	}
	/**
	 * The double argument is boxed into the Double field, so after this call getOrigin_gps_x no
	 * longer returns null.
	 */
	public void setOrigin_gps_x(double origin_gps_x) {
		this.origin_gps_x = origin_gps_x;
	}
	public Double getOrigin_gps_y() {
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
	public Double getDestination_gps_x() {
		return destination_gps_x;
	}
	public void setDestination_gps_x(double destination_gps_x) {
		this.destination_gps_x = destination_gps_x;
	}
	public Double getDestination_gps_y() {
		return destination_gps_y;
	}
	public void setDestination_gps_y(double destination_gps_y) {
		this.destination_gps_y = destination_gps_y;
	}
	/**
	 * departure_time is optional and stays null until it is set.
	 */
	public Long getDeparture_time() {
		return departure_time;
	}
	/**
	 * The parameter is primitive, so a departure time that has been set cannot be cleared back to
	 * null through this setter.
	 */
	public void setDeparture_time(long departure_time) {
		this.departure_time = departure_time;
	}
	public int getType() {
		return type;
	}
	/**
	 * No check is made that the int matches a UseCarType value.
	 */
	public void setType(int type) {
		this.type = type;
	}
}
