/*
 * Get request whose path is orders/refine/ followed by the order id.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

public class QueryOrderRefineRequest extends BaseRequest {

	private static final long serialVersionUID = 1L;

	public QueryOrderRefineRequest(String orderId) {
		super();
		// The id is concatenated as given, so a null id yields orders/refine/null.
		setMethod("orders/refine/"+orderId);
		setRequestType("get");
	}
}
