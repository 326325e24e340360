/*
 * Wraps a list of QueryOrderResponse rows on top of BaseResponse; rows stays null until set, and
 * the setter keeps the given list reference as is.
 */
package com.jalvitix.carcar.webservice.Response;

import com.jalvitix.carcar.webservice.BaseResponse;
import java.util.List;

/**
 * A list of orders under "rows".
 */
public class QueryOrderInfoResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	private List<QueryOrderResponse> rows;

	public List<QueryOrderResponse> getRows() {
		return rows;
	}

	public void setRows(List<QueryOrderResponse> rows) {
		this.rows = rows;
	}
}
