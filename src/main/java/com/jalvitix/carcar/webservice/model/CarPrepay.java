/*
 * Holds one payment record for an order: an id, a double amount and an int status. toString prints
 * all three, e.g. "CarPrepay [id=p1, amount=30.0, status=1]".
 */
package com.jalvitix.carcar.webservice.model;

import java.io.Serializable;

/**
 * What a passenger pays for an order; status is OrderPayStatus.
 */
public class CarPrepay implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private double amount;
	private int status;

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "CarPrepay [id=" + id + ", amount=" + amount + ", status=" + status + "]";
	}
}
