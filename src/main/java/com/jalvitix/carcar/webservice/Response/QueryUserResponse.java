/*
 * Holds one user's profile as the web service returns it. Text, image names and document fields
 * are strings, sex is an int and birthday is a long. Each field has a plain getter and setter that
 * stores or returns the value with no checks or conversion.
 */
package com.jalvitix.carcar.webservice.Response;

import com.jalvitix.carcar.webservice.BaseResponse;

/**
 * A user's profile. id and username name the same account; pics is ";"-joined image names;
 * birthday is epoch milliseconds (0 when unknown); sex is 1 man, 2 woman.
 */
public class QueryUserResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	private String id;
	private String username;
	private String nick_name;
	/**
	 * Being an int, an unset sex reads 0, which is neither 1 nor 2.
	 */
	private int sex;
	/**
	 * A long is needed because a millisecond count passes the int limit after about 24.8 days.
	 */
	private long birthday;
	private String hometown;
	private String school;
	private String job;
	private String signature;
	private String phone;
	private String avatar;
	/**
	 * Holds all pictures in one string, so splitting "a.jpg;b.jpg" on ";" yields two names.
	 */
	private String pics;
	private String driving_licence;
	private String car_licence;
	private String identify_card;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Accessor names keep the underscores of their fields, so getNick_name and setNick_name expose
	 * the property nick_name.
	 */
	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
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

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	public String getDriving_licence() {
		return driving_licence;
	}

	public void setDriving_licence(String driving_licence) {
		this.driving_licence = driving_licence;
	}

	public String getCar_licence() {
		return car_licence;
	}

	public void setCar_licence(String car_licence) {
		this.car_licence = car_licence;
	}

	public String getIdentify_card() {
		return identify_card;
	}

	public void setIdentify_card(String identify_card) {
		this.identify_card = identify_card;
	}
}
