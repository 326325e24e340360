/*
 * Data holder for a pending top-up charge: its id and its amount.
 */
package com.jalvitix.carcar.webservice.Response;

import com.jalvitix.carcar.webservice.BaseResponse;

/**
 * A pending top-up charge, paid through Alipay or WeChat.
 */
public class ChargeResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * A double here, unlike the int fen amount of WXPayRequest.
	 */
	private double amount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
