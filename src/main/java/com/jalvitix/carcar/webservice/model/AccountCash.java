/*
 * Holds one cash balance as a double, and toString prints it as "AccountCash [balance=12.5]".
 */
package com.jalvitix.carcar.webservice.model;

import java.io.Serializable;

/**
 * The cash account.
 */
public class AccountCash implements Serializable {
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
		return "AccountCash [balance=" + balance + "]";
	}
}
