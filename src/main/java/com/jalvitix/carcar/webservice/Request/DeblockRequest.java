/*
 * Unblock fee request: the user name goes into the path, while phone and amount are form fields.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

/**
 * Creates an unblock fee for the user (DeblockActivity); the answer, a DeblockResponse, is then
 * paid through WXPay.payDeblock.
 */
public class DeblockRequest extends BaseRequest {

    private static final long serialVersionUID = 1L;

    private String phone;
    /**
     * A primitive, so toMap sends 0.0 if it is never set.
     */
    private double amount;

    public DeblockRequest(String username) {
        super();
        // The name is part of the path, not a parameter.
        setMethod("accounts/deblock/" + username);
        setRequestType("post");
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

}
