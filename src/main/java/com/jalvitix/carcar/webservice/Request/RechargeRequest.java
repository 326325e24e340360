/*
 * Post request to accounts/recharge/ plus a username, carrying the amount in a field.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

public class RechargeRequest extends BaseRequest {

    private static final long serialVersionUID = 1L;


    private double amount;

    /**
     * Only the amount is stored. The username goes into the path, so for u1 and 50.0 the path is
     * accounts/recharge/u1 and amount holds 50.0.
     */
    public RechargeRequest(double amount, String username) {
        super();
        this.amount = amount;
        setMethod("accounts/recharge/" + username);
        setRequestType("post");
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

}
