/*
 * Describes a rental car model by a name, a desp text and a picture name; all three are strings
 * that stay null until set.
 */
package com.jalvitix.carcar.webservice.model;

import java.io.Serializable;

/**
 * The rented car model of a rental order; pic is an image name.
 */
public class CarVehicle implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String desp;
	private String pic;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesp() {
		return desp;
	}

	public void setDesp(String desp) {
		this.desp = desp;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
