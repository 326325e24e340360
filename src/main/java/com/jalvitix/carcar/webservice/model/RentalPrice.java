/*
 * Wraps one price as a double; toString prints it as "RentalPrice [price=199.0]", and an unset
 * price prints 0.0.
 */
package com.jalvitix.carcar.webservice.model;

import java.io.Serializable;

/**
 * The current price of a rental car model.
 */
public class RentalPrice implements Serializable {
	private static final long serialVersionUID = 1L;

	private double price;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	@Override
	public String toString() {
		return "RentalPrice [price=" + price + "]";
	}
}
