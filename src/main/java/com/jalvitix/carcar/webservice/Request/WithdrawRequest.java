/*
 * Withdrawal request: the user goes into the path, while the amount and the card details are form
 * parameters.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

/**
 * Asks for a withdrawal from the cash balance to a bank card or Alipay account.
 */
public class WithdrawRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;

	/**
	 * A double, unlike the int amount of WXPayRequest; it is sent as 0.0 when unset.
	 */
	private double amount;
	private String card_no;
	private String card_holder;
	/**
	 * Card fields left null are not included in the parameters.
	 */
	private String bank;

	public WithdrawRequest(String user) {
		// The user goes into the path, like accounts/recharge/{user}.
		setMethod("accounts/withdraw/" + user);
		setRequestType("post");
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public String getCard_holder() {
		return card_holder;
	}

	public void setCard_holder(String card_holder) {
		this.card_holder = card_holder;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}
}
