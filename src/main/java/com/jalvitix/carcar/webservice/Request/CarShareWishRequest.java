/*
 * Describes a ride wish posted to "orders/wish". It carries the pickup and drop-off names with
 * their coordinates, a free-text description, vehicle JSON, a departure time and a special service
 * type. The constructor binds the user id, which has no setter afterwards. The coordinates, the
 * departure time and the type are primitives that start at 0, so an unset value cannot be told
 * apart from a real 0.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

import java.io.Serializable;

public class CarShareWishRequest extends BaseRequest implements Serializable{

	private static final long serialVersionUID = 1L;
  private String origin_name;       // 上车地点名称
  private double origin_gps_x;      // 上车地点经度
  private double origin_gps_y;      // 上车地点纬度
  private String destination_name;  // 下车地点名称
  private double destination_gps_x; // 下车地点经度
  private double destination_gps_y; // 下车地点纬度
  private String description;    // 详细描述
  private String vehicle;        // 车辆信息json
  private String user_id;
  /**
   * A primitive long, so it reads 0 rather than null until set, unlike the boxed departure times
   * in CompareListRequest and CompareRentalRequest.
   */
  private long departure_time;	//出发时间
  private int type;	//特殊服务类型，可以用这个来确定乘坐的车辆的类型如快车和专车
  public CarShareWishRequest(String user){
    this.user_id=user;
    this.setMethod("orders/wish");
    setRequestType("post");  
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
public String getDescription() {
	return description;
}
public void setDescription(String description) {
	this.description = description;
}
public String getVehicle() {
	return vehicle;
}
public void setVehicle(String vehicle) {
	this.vehicle = vehicle;
}
/**
 * There is no matching setter, so the value comes only from the constructor.
 */
public String getUser_id() {
	return user_id;
}
public long getDeparture_time() {
	return departure_time;
}
public void setDeparture_time(long departure_time) {
	this.departure_time = departure_time;
}
public int getType() {
	return type;
}
/**
 * Any int is stored, and no range is enforced here.
 */
public void setType(int type) {
	this.type = type;
}
}
