/*
 * Describes a POST request that pays from the account balance. The user id is appended to the
 * method path, so user "42" gives "accounts/consumption/42".
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

public class PayUseBalanceRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;
	
	private String  prepay_id;   //*订单ID
	private Integer type;        //支付类型 0订单支付 1补充费用
	/**
	 * String concatenation turns a null user into the path "accounts/consumption/null".
	 */
	public PayUseBalanceRequest(String user){
		setMethod("accounts/consumption/"+user);
		setRequestType("post");
	}
	public Integer getType() {
		return type;
	}
	/**
	 * Takes an int that is boxed into the Integer field, so once set the type cannot go back to
	 * null.
	 */
	public void setType(int type) {
		this.type = type;
	}
	public String getPrepay_id() {
		return prepay_id;
	}
	public void setPrepay_id(String prepay_id) {
		this.prepay_id = prepay_id;
	}
}
