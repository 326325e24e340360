/*
 * Holds the virtual coin balance as a double; toString formats it as "AccountVirtualCoin
 * [balance=3.0]", and an unset balance prints 0.0.
 */
package com.jalvitix.carcar.webservice.model;

import java.io.Serializable;

/**
 * The virtual coin account.
 */
public class AccountVirtualCoin implements Serializable {
	private static final long serialVersionUID = 1L;

	private double balance;

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	@Override
	public String toString() {
		return "AccountVirtualCoin [balance=" + balance + "]";
	}
}
