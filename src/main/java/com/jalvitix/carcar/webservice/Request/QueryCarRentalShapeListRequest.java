/*
 * Get request to vehicles/private. The constructor sets the path and type, and the class adds no
 * fields.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

public class QueryCarRentalShapeListRequest extends BaseRequest {

    private static final long serialVersionUID = 1L;

    public QueryCarRentalShapeListRequest() {
        super();
        setMethod("vehicles/private");
        setRequestType("get");
    }

}
