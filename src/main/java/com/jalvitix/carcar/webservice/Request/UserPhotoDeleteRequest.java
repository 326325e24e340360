/*
 * Post request to users/del_pic that names a user and a picture. Both values come from the
 * constructor, and the setters can replace them afterwards.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

/**
 * 删除用户图片的请求参数
 */
public class UserPhotoDeleteRequest extends BaseRequest {

	private static final long serialVersionUID = 1L;

	/** 用户名 */
	private String username;

	/** 图片id */
	private String local_pic;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLocal_pic() {
		return local_pic;
	}

	public void setLocal_pic(String local_pic) {
		this.local_pic = local_pic;
	}

	/**
	 * Uses the same two fields as UserAttachImageRequest but targets users/del_pic. Here the path
	 * and type are set before the fields are assigned.
	 */
	public UserPhotoDeleteRequest(String username, String local_pic) {
		super();
		setMethod("users/del_pic");
		setRequestType("post");
		this.username = username;
		this.local_pic = local_pic;
	}

}
