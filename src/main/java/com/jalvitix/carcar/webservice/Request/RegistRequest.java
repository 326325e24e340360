/*
 * Registration request posted to users with the user name, nick name, birthday and sex as
 * parameters.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

/**
 * Creates the web account for a new user; answered by a QueryUserResponse. Travels as the
 * "request" extra from RegistActivity to RegistSuccessActivity. birthday may stay null.
 */
public class RegistRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;

	private String username;
	private String nick_name;
	/**
	 * Boxed so an unset birthday is left out by toMap instead of being sent as 0.
	 */
	private Long birthday;
	/**
	 * A primitive, so it is always sent, and is 0 when setSex was never called.
	 */
	private int sex;

	public RegistRequest() {
		setMethod("users");
		setRequestType("post");
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public Long getBirthday() {
		return birthday;
	}

	public void setBirthday(Long birthday) {
		this.birthday = birthday;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
