/*
 * Describes a GET request to "carpools" that filters carpools. The filters are pickup and drop-off
 * coordinates, departure time, seats, luggage, whether cars with free seats are allowed, and
 * gender. Every field is a primitive starting at 0, which matches the noted default of not
 * accepting cars with free seats. Gender is an int here, while CarPoolCarRequest holds it as a
 * string.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

import java.io.Serializable;

public class GetCarPools extends BaseRequest implements Serializable{
	private static final long serialVersionUID = 1L;
	private double origin_gps_x;      // 上车地点经度
    private double origin_gps_y;      // 上车地点纬度
	private double destination_gps_x; // 下车地点经度
    private double destination_gps_y; // 下车地点纬度
    private long departure_time;    // 出发时间（毫秒数）
    /**
     * Starts at 0, unlike the default of 3 used by CarPoolCarRequest.
     */
    private int available_carpool_num ;    // 可拼车数量
    /**
     * Also 0 by default, where CarPoolCarRequest starts at 1.
     */
    private int luggage_limits ;    // 同行行李限额
    private int allow_free ;    // 是否接受有空余座位的车（0： 不接受 1：接受 默认为不接受）
    /**
     * No default code is given, so it is 0 until setGender is called.
     */
    private int gender;
    
    public GetCarPools() {
        this.setMethod("carpools");
        this.setRequestType("get");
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
     * Any int is stored. The field note gives meaning only to 0 and 1.
     */
    public void setAllow_free(int allow_free) {
        this.allow_free = allow_free;
    }
    public int getGender() {
        return gender;
    }
    /**
     * Takes an int code. No conversion from the string form used in CarPoolCarRequest is done
     * here.
     */
    public void setGender(int gender) {
        this.gender = gender;
    }
}
