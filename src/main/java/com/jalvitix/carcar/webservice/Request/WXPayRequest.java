/*
 * WeChat pay order request posted to weixin/pay, built up through setters.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

/**
 * Asks the server for a WeChat pay order. amount is in fen; type is TR (top-up), TP (car order)
 * or TU (unblock); pay_id is the charge, prepay or deblock id. Answered by raw JSON with
 * appid, partnerid, prepayid, noncestr, timestamp and sign.
 */
public class WXPayRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;

	/**
	 * Whole fen as an int; for example, 12.50 yuan is 1250. As a primitive it is sent as 0 if
	 * never set.
	 */
	private int amount;
	/**
	 * A null type is left out rather than sent empty.
	 */
	private String type;
	private String name;
	private String pay_id;

	public WXPayRequest() {
		setMethod("weixin/pay");
		setRequestType("post");
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPay_id() {
		return pay_id;
	}

	public void setPay_id(String pay_id) {
		this.pay_id = pay_id;
	}
}
