/*
 * Profile update request posted to users/update. The constructor fixes whose profile is changed,
 * and callers set only the fields they change.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

/**
 * Updates the profile fields that were set; the others stay null and are not sent.
 * Answered by the whole profile as a QueryUserResponse.
 */
public class UserProfileUpdateRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;

	/**
	 * There is no setter, so the target user cannot change after construction.
	 */
	private String username;
	/**
	 * An empty string is not null, so toMap still sends it for this field or any other string
	 * field.
	 */
	private String phone;
	private String nick_name;
	private String school;
	private String job;
	private String hometown;
	private String signature;
	/**
	 * Boxed like the strings, so it can be left out too; a primitive long would always send 0.
	 */
	private Long birthday;

	public UserProfileUpdateRequest(String username) {
		setMethod("users/update");
		setRequestType("post");
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public Long getBirthday() {
		return birthday;
	}

	public void setBirthday(Long birthday) {
		this.birthday = birthday;
	}
}
