/*
 * Describes a POST request to "preappoints/create" that books a pickup. It carries an airport, a
 * departure name with boxed coordinates, a luggage limit and the user id. The user id is not read
 * from MemoryCache as in CancelAppointmentRequst, and it stays null until setUser_id is called.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

public class MakeAppointmentRequest extends BaseRequest{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Takes the clock reading when the object is built. A request kept for a while keeps that
	 * earlier time unless setDeparture_time is called.
	 */
	private long departure_time = System.currentTimeMillis();
	private String user_id;        //预约者
	private String airport; //机场
	private String departure_name;       // 上车地点名称
  /**
   * Boxed, so it is null until set, and the setters also accept null.
   */
  private Double departure_gps_x;      // 上车地点经度
  private Double departure_gps_y;      // 上车地点纬度
  /**
   * A primitive that starts at 0 when it is not set.
   */
  private int luggage_limits;        // 同行行李件数上限
  
  public MakeAppointmentRequest() {
  	setRequestType("post");
  	setMethod("preappoints/create");
  }

	public long getDeparture_time() {
		return departure_time;
	}

	public void setDeparture_time(long departure_time) {
		this.departure_time = departure_time;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getAirport() {
		return airport;
	}

	public void setAirport(String airport) {
		this.airport = airport;
	}

	public String getDeparture_name() {
		return departure_name;
	}

	public void setDeparture_name(String departure_name) {
		this.departure_name = departure_name;
	}

	public Double getDeparture_gps_x() {
		return departure_gps_x;
	}

	public void setDeparture_gps_x(Double departure_gps_x) {
		this.departure_gps_x = departure_gps_x;
	}

	public Double getDeparture_gps_y() {
		return departure_gps_y;
	}

	public void setDeparture_gps_y(Double departure_gps_y) {
		this.departure_gps_y = departure_gps_y;
	}

	public int getLuggage_limits() {
		return luggage_limits;
	}

	public void setLuggage_limits(int luggage_limits) {
		this.luggage_limits = luggage_limits;
	}
  
  
}
