/*
 * Account reply that pairs a cash balance object with a virtual coin object; the two parts are set
 * independently.
 */
package com.jalvitix.carcar.webservice.Response;

import com.jalvitix.carcar.webservice.BaseResponse;
import com.jalvitix.carcar.webservice.model.AccountCash;
import com.jalvitix.carcar.webservice.model.AccountVirtualCoin;

public class QueryAccountResponse  extends  BaseResponse{
	
	private static final long serialVersionUID = 1L;
	private AccountCash cash;
	private AccountVirtualCoin virtual;
	public AccountCash getCash() {
		return cash;
	}
	public void setCash(AccountCash cash) {
		this.cash = cash;
	}
	public AccountVirtualCoin getVirtual() {
		return virtual;
	}
	public void setVirtual(AccountVirtualCoin virtual) {
		this.virtual = virtual;
	}
	/**
	 * Builds the text from each part's own toString, so a part that was never set prints as null.
	 */
	@Override
	public String toString() {
		return "QueryAccountResponse [cash=" + cash + ", virtual=" + virtual
				+ "]";
	}

}
