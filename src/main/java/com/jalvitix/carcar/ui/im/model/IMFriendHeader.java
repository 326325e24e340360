/*
 * Plain bean with a name and a status string for a fixed row of the contact list; it has no
 * behaviour of its own.
 */
package com.jalvitix.carcar.ui.im.model;

/**
 * A fixed entry at the top of the contact list (new friends, attention, car invites). status "1"
 * shows the entry's red dot.
 */
public class IMFriendHeader {

	private String name;

	/**
	 * A string rather than a flag; only the value "1" carries a meaning.
	 */
	private String status;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
