/*
 * Holds the trip details of a request: the user, the origin and destination names and coordinates,
 * an airport flag, a description, type, vehicle, pickup place, departure time, a free flag and a
 * luggage limit. It extends BaseRequest, which WebServiceManager turns into headers and form
 * parameters through getHeaderMap and toMap. Being Serializable, it can be passed whole between
 * components.
 */
package com.jalvitix.carcar.webservice;

import java.io.Serializable;

public class BaseCarRequest extends BaseRequest implements Serializable {
    /**
     * This fixed id keeps serialised copies readable while the field layout stays the same.
     */
    private static final long serialVersionUID = 1L;
    
    private String user_id;
    private String origin_name;
    /**
     * The coordinate, type and vehicle fields are wrapper types, so they stay null until set; the
     * int flags start at 0.
     */
    private Double origin_gps_x;
    private Double origin_gps_y;
    private String destination_name;
    private Double destination_gps_x;
    private Double destination_gps_y;
    private int is_airport_line = 0;    
    private String description;
    private Integer type;
    private Integer vehicle;
    private String pickup_location;
    /**
     * Defaults to the moment of construction, in milliseconds since the epoch.
     */
    private Long departure_time = System.currentTimeMillis(); // 出发时间
    private int allow_free = 0;
    private int luggage_limits = 0;
    
    /**
     * Unboxing cannot hit null here: the field is set at construction and the setter takes a
     * primitive.
     */
    public long getDeparture_time() {
        return departure_time;
    }

    public void setDeparture_time(long departure_time) {
        this.departure_time = departure_time;
    }

    public String getUser_id() {
        return user_id;
    }
    
    public int getAllow_free() {
        return allow_free;
    }

    public void setAllow_free(int allow_free) {
        this.allow_free = allow_free;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getOrigin_name() {
        return origin_name;
    }

    public void setOrigin_name(String origin_name) {
        this.origin_name = origin_name;
    }

    /**
     * Returns null until a setter runs. The setter takes a primitive double, so once set the field
     * is never null again.
     */
    public Double getOrigin_gps_x() {
        return origin_gps_x;
    }

    /**
     * The primitive argument is boxed into the Double field.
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
     * An int flag, 0 unless set; the code gives no meaning to other values.
     */
    public int getIs_airport_line() {
        return is_airport_line;
    }

    public void setIs_airport_line(int is_airport_line) {
        this.is_airport_line = is_airport_line;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getType() {
        return type;
    }

    /**
     * Unlike the coordinate setters, this accepts null and so can clear the field.
     */
    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getVehicle() {
        return vehicle;
    }

    public void setVehicle(Integer vehicle) {
        this.vehicle = vehicle;
    }

    public String getPickup_location() {
        return pickup_location;
    }

    public void setPickup_location(String pickup_location) {
        this.pickup_location = pickup_location;
    }

    public int getLuggage_limits() {
        return luggage_limits;
    }

    public void setLuggage_limits(int luggage_limits) {
        this.luggage_limits = luggage_limits;
    }
}
