/*
 * Describes one rental vehicle model. It holds identity, seating, three insurance-related ints,
 * picture and description, a driver flag, the current RentalPrice, and base time, base mileage and
 * overage rates. It also holds a provider object and a list of images. Plain accessors expose
 * every field; only the provider and image setters return this for chaining.
 */
package com.jalvitix.carcar.webservice.Response;

import com.jalvitix.carcar.webservice.BaseResponse;
import com.jalvitix.carcar.webservice.model.CarProvider;
import com.jalvitix.carcar.webservice.model.RentalPrice;

import java.util.ArrayList;
import java.util.List;

public class QueryCarRentalShapeResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as an int with no range check.
	 */
	private int charge;
	
	private String id;
	
	private String name;
	
	/**
	 * qiangxian, shangyexian and zuoweixian are bare ints with no validation here.
	 */
	private int qiangxian;
	
	private int seats;
	
	private int shangyexian;
	
	private int zuoweixian;
	
	private String pic;
	
	private String description;
	
	/**
	 * Driver is an int, not a boolean, so any value is kept.
	 */
	private int driver;
	
	/**
	 * Nested price object that stays null until setCurrent_price is called.
	 */
	private RentalPrice current_price;
	
	/**车型信息*/
	private String car_type;

	/**品牌*/
	private String brand;
	
	/** 基本服务时间 */
	private double service_base_time;

	/** 基本服务里程 */
	private double service_base_miles;

	/** 超时费率 */
	private double service_time_price;

	/** 超里程费率 */
	private double service_mile_price;
	
	/**
	 * Starts as an empty CarProvider, so get_provider returns non-null unless set_provider is
	 * given null.
	 */
	private CarProvider _provider = new CarProvider();
	
	/**
	 * Starts as an empty ArrayList, so get_images returns non-null unless set_images is given
	 * null.
	 */
	private List<CarImageResponse> _images = new ArrayList<CarImageResponse>();

	
	public int getCharge() {
		return charge;
	}

	public int getDriver() {
		return driver;
	}

	public void setDriver(int driver) {
		this.driver = driver;
	}

	public void setCharge(int charge) {
		this.charge = charge;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getQiangxian() {
		return qiangxian;
	}

	public void setQiangxian(int qiangxian) {
		this.qiangxian = qiangxian;
	}

	public int getSeats() {
		return seats;
	}

	public void setSeats(int seats) {
		this.seats = seats;
	}

	public int getShangyexian() {
		return shangyexian;
	}

	public void setShangyexian(int shangyexian) {
		this.shangyexian = shangyexian;
	}

	public int getZuoweixian() {
		return zuoweixian;
	}

	public void setZuoweixian(int zuoweixian) {
		this.zuoweixian = zuoweixian;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public RentalPrice getCurrent_price() {
		return current_price;
	}

	public void setCurrent_price(RentalPrice current_price) {
		this.current_price = current_price;
	}

	public double getService_base_miles() {
		return service_base_miles;
	}

	public void setService_base_miles(double service_base_miles) {
		this.service_base_miles = service_base_miles;
	}

	public double getService_base_time() {
		return service_base_time;
	}

	public void setService_base_time(double service_base_time) {
		this.service_base_time = service_base_time;
	}

	public double getService_mile_price() {
		return service_mile_price;
	}

	public void setService_mile_price(double service_mile_price) {
		this.service_mile_price = service_mile_price;
	}

	public double getService_time_price() {
		return service_time_price;
	}

	public void setService_time_price(double service_time_price) {
		this.service_time_price = service_time_price;
	}
	
	/**
	 * Returns the held list itself rather than a copy, so a caller's additions or removals change
	 * this object's list.
	 */
	public List<CarImageResponse> get_images() {
		return _images;
	}

	/**
	 * Stores the given list reference and returns this so calls can be chained.
	 */
	public QueryCarRentalShapeResponse set_images(List<CarImageResponse> _images) {
		this._images = _images;
		return this;
	}

	public CarProvider get_provider() {
		return _provider;
	}

	/**
	 * Replaces the provider reference and returns this for chaining.
	 */
	public QueryCarRentalShapeResponse set_provider(CarProvider _provider) {
		this._provider = _provider;
		return this;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Prints the scalar fields and current_price. It labels description as desp and leaves out
	 * brand, car_type, _provider and _images.
	 */
	@Override
	public String toString() {
		return "QueryCarRentalShapeResponse [charge=" + charge + ", id=" + id
				+ ", name=" + name + ", qiangxian=" + qiangxian + ", seats="
				+ seats + ", shangyexian=" + shangyexian + ", zuoweixian="
				+ zuoweixian + ", pic=" + pic+ ", desp=" + description
				+ ", driver=" + driver + ", current_price=" + current_price
				+ ", service_base_miles=" + service_base_miles
				+ ", service_base_time=" + service_base_time
				+ ", service_mile_price=" + service_mile_price
				+ ", service_time_price=" + service_time_price + "]";
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	/**
	 * car_type is a String here, while CompareListResponse stores car_type as an int.
	 */
	public String getCar_type() {
		return car_type;
	}

	public void setCar_type(String car_type) {
		this.car_type = car_type;
	}

}
