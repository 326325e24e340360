/*
 * Describes a rental order posted to "orders/rental". It carries the charge mode, three insurance
 * flags, how the vehicle is fetched and returned with the addresses, invoice details, a rental
 * time window and vehicle data. The one-argument constructor sets the method, the request type and
 * the user id. The no-argument one sets none of them, and user_id then stays null because it has
 * no setter. Vehicle data is held in two forms that are kept separately: a string in vehicle and a
 * CarVehicle object in _vehicle.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.ui.car.constans.CarPoolType;
import com.jalvitix.carcar.webservice.BaseRequest;
import com.jalvitix.carcar.webservice.model.CarVehicle;

//预定用车请求
public class CarRentalOrderRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;
	private String user_id;
	private Integer charge=1;          //计费方式  1 按天计费 2 按小时计费
	private Integer qiangxian=1;         //是否购买强险
	private Integer shangyexian=1;       //是否购买商业险
	private Integer zuoweixian=1;        //是否购买座位险
	private Integer vehicle_fetch=0;     // 车辆提取  0 快车上门 1 客户自提
	private Integer vehicle_return=0;    // 车辆归还  0 快车上门 1 客户归还
	private String  fetch_address;      // 提车地址
	private String return_address;   //还车地址
	private String  bill_title;       //发票抬头
	private Integer bill=0;           //是开发票 0 否 1 是
	/**
	 * Both bounds are boxed and stay null until set. The class never compares them, so any order
	 * of start and end is stored.
	 */
	private Long date_start;              // 用车时间范围开始时刻
	private Long date_end;                // 用车时间范围结束时刻
	private String vehicle;           //车辆信息
	/**
	 * Starts at the integer value of CarPoolType.ORDER_RENTAL, taken when the object is built, and
	 * setType can replace it.
	 */
	private Integer type = CarPoolType.ORDER_RENTAL.getIntVaule();
	private Integer driver = 0;

	/**
	 * Built eagerly, so get_vehicle returns a non-null object unless set_vehicle is given null.
	 */
	private CarVehicle _vehicle = new CarVehicle();

	/**
	 * Sets no method, request type or user id, so only the field defaults apply.
	 */
	public CarRentalOrderRequest (){

	}

	public CarRentalOrderRequest (String user){
		setMethod("orders/rental");
		setRequestType("post");
		user_id = user;
	}

	/**
	 * Read-only. Only the one-argument constructor assigns user_id.
	 */
	public String getUser_id() {
		return user_id;
	}

	public Integer getCharge() {
		return charge;
	}

	public void setCharge(Integer charge) {
		this.charge = charge;
	}

	public Integer getQiangxian() {
		return qiangxian;
	}

	public void setQiangxian(Integer qiangxian) {
		this.qiangxian = qiangxian;
	}

	public Integer getShangyexian() {
		return shangyexian;
	}

	public void setShangyexian(Integer shangyexian) {
		this.shangyexian = shangyexian;
	}

	public Integer getZuoweixian() {
		return zuoweixian;
	}

	public void setZuoweixian(Integer zuoweixian) {
		this.zuoweixian = zuoweixian;
	}

	public Integer getVehicle_fetch() {
		return vehicle_fetch;
	}

	public void setVehicle_fetch(Integer vehicle_fetch) {
		this.vehicle_fetch = vehicle_fetch;
	}

	public Integer getVehicle_return() {
		return vehicle_return;
	}

	public void setVehicle_return(Integer vehicle_return) {
		this.vehicle_return = vehicle_return;
	}

	public Integer getBill() {
		return bill;
	}

	public void setBill(Integer bill) {
		this.bill = bill;
	}

	public Long getDate_start() {
		return date_start;
	}

	public void setDate_start(Long date_start) {
		this.date_start = date_start;
	}

	public Long getDate_end() {
		return date_end;
	}

	public void setDate_end(Long date_end) {
		this.date_end = date_end;
	}

	public String getVehicle() {
		return vehicle;
	}

	public void setVehicle(String vehicle) {
		this.vehicle = vehicle;
	}

	public String getFetch_address() {
		return fetch_address;
	}

	public void setFetch_address(String fetch_address) {
		this.fetch_address = fetch_address;
	}

	public String getReturn_address() {
		return return_address;
	}

	public void setReturn_address(String return_address) {
		this.return_address = return_address;
	}

	public String getBill_title() {
		return bill_title;
	}

	public void setBill_title(String bill_title) {
		this.bill_title = bill_title;
	}

	public Integer getType() {
		return type;
	}

	public Integer getDriver() {
		return driver;
	}

	public void setDriver(Integer driver) {
		this.driver = driver;
	}

	public void setType(Integer type) {
		this.type = type;
	}


	public CarVehicle get_vehicle() {
		return _vehicle;
	}

	/**
	 * Replaces the whole object. The string field vehicle is not updated to match.
	 */
	public void set_vehicle(CarVehicle _vehicle) {
		this._vehicle = _vehicle;
	}
	/**
	 * Prints the user, the charge, the insurance flags, fetch and return, the invoice, the dates
	 * and the vehicle string. It leaves out type, driver and _vehicle.
	 */
	@Override
	public String toString() {
		return "CarRentalOrderRequest [user_id=" + user_id + ", charge="
				+ charge + ", qiangxian=" + qiangxian + ", shangyexian="
				+ shangyexian + ", zuoweixian=" + zuoweixian
				+ ", vehicle_fetch=" + vehicle_fetch + ", vehicle_return="
				+ vehicle_return + ", fetch_address=" + fetch_address
				+ ", return_address=" + return_address + ", bill_title="
				+ bill_title + ", bill=" + bill + ", date_start=" + date_start
				+ ", date_end=" + date_end + ", vehicle=" + vehicle + "]";
	}


}
