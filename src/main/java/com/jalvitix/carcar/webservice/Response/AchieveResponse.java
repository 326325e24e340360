/*
 * Data holder for one achievement's picture name.
 */
package com.jalvitix.carcar.webservice.Response;

import com.jalvitix.carcar.webservice.BaseResponse;

/**
 * One achievement badge; pic is an image name.
 */
public class AchieveResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a name and not as image data.
	 */
	private String pic;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
