/*
 * Wraps the QueryUserResponse rows found for one phone number; the list is held by reference and
 * stays null until setRows is called.
 */
package com.jalvitix.carcar.webservice.Response;

import com.jalvitix.carcar.webservice.BaseResponse;
import java.util.List;

/**
 * The users bound to a phone number, under "rows".
 */
public class QueryUserByPhoneResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	private List<QueryUserResponse> rows;

	public List<QueryUserResponse> getRows() {
		return rows;
	}

	public void setRows(List<QueryUserResponse> rows) {
		this.rows = rows;
	}
}
