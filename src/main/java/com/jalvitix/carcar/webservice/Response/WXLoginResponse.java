/*
 * Carries the account name, password and nickname that a WeChat sign-in resolves to, so the caller
 * can then sign in with ordinary credentials; all three are plain strings.
 */
package com.jalvitix.carcar.webservice.Response;

import com.jalvitix.carcar.webservice.BaseResponse;

/**
 * The account a WeChat sign-in maps to, with the password to sign in with.
 */
public class WXLoginResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	private String username;
	private String password;
	private String nick_name;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
}
