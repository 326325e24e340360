/*
 * Payment reply type adding no fields beyond those inherited from BaseResponse.
 */
package com.jalvitix.carcar.webservice.Response;

import com.jalvitix.carcar.webservice.BaseResponse;

public class WXPayResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;
}
