/*
 * Holds one banner's image name and an int type as plain properties; type reads 0 when it was
 * never set.
 */
package com.jalvitix.carcar.webservice.model;

import java.io.Serializable;

/**
 * A home page banner; pic is an image name.
 */
public class Ad implements Serializable {
	private static final long serialVersionUID = 1L;

	private String pic;
	private int type;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
