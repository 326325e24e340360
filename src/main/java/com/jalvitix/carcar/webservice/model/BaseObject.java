/*
 * Serializable root class with only a no-argument constructor, so subclasses inherit no state.
 */
package com.jalvitix.carcar.webservice.model;

import java.io.Serializable;

/**
 * Root of the response beans; carries no properties.
 */
public class BaseObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public BaseObject() {
	}
}
