/*
 * Holds only the signed-in user's id, as a plain string property.
 */
package com.jalvitix.carcar.webservice.model;

import java.io.Serializable;

/**
 * The signed-in user, as returned by login.
 */
public class CarUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
