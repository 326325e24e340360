/*
 * Data holder for the image name of one rental car model picture.
 */
package com.jalvitix.carcar.webservice.Response;

import com.jalvitix.carcar.webservice.BaseResponse;

/**
 * One picture of a rental car model; attachment_id is an image name.
 */
public class CarImageResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	/**
	 * A name to load the picture by, not the picture itself.
	 */
	private String attachment_id;

	public String getAttachment_id() {
		return attachment_id;
	}

	public void setAttachment_id(String attachment_id) {
		this.attachment_id = attachment_id;
	}
}
