/*
 * Holds one priced car option as received: the car type, per-distance and per-duration rates,
 * starting price, surcharges, discount and red-packet rates, response rate, appointment window,
 * the provider and its id, and an estimated total. Every member is a plain getter and setter with
 * no arithmetic, so the estimated total is stored as given and never derived from the rates in
 * this class.
 */
package com.jalvitix.carcar.webservice.Response;

import com.jalvitix.carcar.webservice.BaseResponse;
import com.jalvitix.carcar.webservice.model.CarProvider;

public class CompareListResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;
	
	/**车辆类别*/
	private int car_type;
	
	/**里程费*/
	private double distance_price;
	
	/**时长费*/
	private double duration_price;
	
	/**
	 * Option id as a string; it is null until set.
	 */
	private String id;
	
	/**起步价*/
	private double init_price;
	
	/**是否预约用车*/
	private boolean is_appointment;
	
	/**超里程附加费*/
	private double long_distance;
	
	/**超里程附加费*/
	private double long_price;

	/**夜间附加费*/
	private double night_price;
	
	/**折扣率(普通折扣卡)*/
	private double preference_discount;
	
	/**红包率(神秘红包卡)*/
	private double _preference;
	
	/**优惠率(升级红包卡)*/
	private double new_preference_discount;
	
	/**优惠率(升级红包卡)*/
	private double _new_preference;	
	
	/**优惠率说明*/
	private String preference_detail;
	
	/**响应率*/
	private double response_rate;	
	
	/**车辆描述*/
	private String description;
	
	/**
	 * Provider details as a nested CarProvider. It starts null here, unlike
	 * QueryCarRentalShapeResponse, which starts with an empty CarProvider.
	 */
	private CarProvider _provider;
	
	/**总的(预估)费用*/
	private double _total_price;
	
	/**预计时间结束*/
	private double appointment_end;
	/**预计时间开始*/
	private double appointment_start;
	
	/**
	 * Provider id is held separately from _provider, and nothing in this class keeps the two
	 * consistent.
	 */
	private String provider_id;
	
	/**
	 * Returns the stored estimate unchanged; it is not recomputed from init_price, distance_price,
	 * duration_price or the surcharges.
	 */
	public double get_total_price() {
		return _total_price;
	}

	public void set_total_price(double _total_price) {
		this._total_price = _total_price;
	}

	public int getCar_type() {
		return car_type;
	}

	public void setCar_type(int car_type) {
		this.car_type = car_type;
	}

	public double getDistance_price() {
		return distance_price;
	}

	public void setDistance_price(double distance_price) {
		this.distance_price = distance_price;
	}

	public double getDuration_price() {
		return duration_price;
	}

	public void setDuration_price(double duration_price) {
		this.duration_price = duration_price;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getInit_price() {
		return init_price;
	}

	public void setInit_price(double init_price) {
		this.init_price = init_price;
	}

	/**
	 * The is prefix of the boolean getter convention is added to a field already named
	 * is_appointment, which gives isIs_appointment.
	 */
	public boolean isIs_appointment() {
		return is_appointment;
	}

	public void setIs_appointment(boolean is_appointment) {
		this.is_appointment = is_appointment;
	}

	/**
	 * long_distance and long_price are independent doubles; neither accessor reads or adjusts the
	 * other.
	 */
	public double getLong_distance() {
		return long_distance;
	}

	public void setLong_distance(double long_distance) {
		this.long_distance = long_distance;
	}

	public double getLong_price() {
		return long_price;
	}

	public void setLong_price(double long_price) {
		this.long_price = long_price;
	}

	public double getNight_price() {
		return night_price;
	}

	public void setNight_price(double night_price) {
		this.night_price = night_price;
	}

	/**
	 * The discount and preference rates are raw doubles with no range check, so values outside 0
	 * to 1 are kept as given.
	 */
	public double getPreference_discount() {
		return preference_discount;
	}

	public void setPreference_discount(double preference_discount) {
		this.preference_discount = preference_discount;
	}

	/**
	 * Fields with a leading underscore get accessors named get_ or set_ plus the rest of the field
	 * name.
	 */
	public double get_preference() {
		return _preference;
	}

	public void set_preference(double _preference) {
		this._preference = _preference;
	}

	public double getNew_preference_discount() {
		return new_preference_discount;
	}

	public void setNew_preference_discount(double new_preference_discount) {
		this.new_preference_discount = new_preference_discount;
	}

	public double get_new_preference() {
		return _new_preference;
	}

	public void set_new_preference(double _new_preference) {
		this._new_preference = _new_preference;
	}

	public String getPreference_detail() {
		return preference_detail;
	}

	public void setPreference_detail(String preference_detail) {
		this.preference_detail = preference_detail;
	}

	/**
	 * The response rate is stored as received, with no clamping.
	 */
	public double getResponse_rate() {
		return response_rate;
	}

	public void setResponse_rate(double response_rate) {
		this.response_rate = response_rate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public CarProvider get_provider() {
		return _provider;
	}

	public void set_provider(CarProvider _provider) {
		this._provider = _provider;
	}

	/**
	 * Both appointment bounds are doubles. This class sets no unit for them and does not check
	 * that start is not after end.
	 */
	public double getAppointment_end() {
		return appointment_end;
	}

	public void setAppointment_end(double appointment_end) {
		this.appointment_end = appointment_end;
	}

	public double getAppointment_start() {
		return appointment_start;
	}

	public void setAppointment_start(double appointment_start) {
		this.appointment_start = appointment_start;
	}

	public String getProvider_id() {
		return provider_id;
	}

	public void setProvider_id(String provider_id) {
		this.provider_id = provider_id;
	}

}
