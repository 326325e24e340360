/*
 * Get request to the credit path, tied to the user name cached at construction time.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.BaseRequest;

public class TradeRecordRequest extends BaseRequest {

    private static final long serialVersionUID = 1L;
    private String user;

    public TradeRecordRequest() {
        super();
        setMethod("credit");
        setRequestType("get");
        // The name is read from the MemoryCache singleton once, here. Later changes to the cache
        // do not reach this instance, and there is no setter.
        user = MemoryCache.getInstance().getUserName();
    }

    public String getUser() {
        return user;
    }

}
