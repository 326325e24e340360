/*
 * Get request to the update_android path. The constructor sets the path and type, and the class
 * adds no fields.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

public class UpdateRequest extends BaseRequest {


    private static final long serialVersionUID = 4874741902990939460L;

    public UpdateRequest() {
        super();
        setMethod("update_android");
        setRequestType("get");
    }

}
