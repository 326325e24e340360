/*
 * Serializable bean for one trade record, holding its time, type, amount and description. It also
 * nests an Account, which gives the money source, and the QueryOrderResponse the record paid for.
 */
package com.jalvitix.carcar.ui.im.model;

import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;

import java.io.Serializable;

/**
 * One entry of the user's trade records: type 0 income, 1 expense; time in epoch milliseconds;
 * _account tells where the money moved (accounting_item is CarPaySource); _order is the order it
 * paid for.
 */
public class TradeRecord implements Serializable {
	/**
	 * Fixed, so stored or passed records still read back while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private long time;
	private int type;
	/**
	 * Held as a double, so sums of amounts can carry rounding error.
	 */
	private double amount;
	private String description;
	/**
	 * Both nested objects start empty, so their getters return non-null unless a setter passes
	 * null.
	 */
	private Account _account = new Account();
	/**
	 * For TradeRecord to serialize, QueryOrderResponse must be Serializable too, because this
	 * field is not transient.
	 */
	private QueryOrderResponse _order = new QueryOrderResponse();

	/**
	 * Serializable for the same reason, since it is written out as part of the record.
	 */
	public static class Account implements Serializable {
		private static final long serialVersionUID = 1L;

		private int accounting_item;

		public int getAccounting_item() {
			return accounting_item;
		}

		public void setAccounting_item(int accounting_item) {
			this.accounting_item = accounting_item;
		}
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Account get_account() {
		return _account;
	}

	public void set_account(Account _account) {
		this._account = _account;
	}

	public QueryOrderResponse get_order() {
		return _order;
	}

	public void set_order(QueryOrderResponse _order) {
		this._order = _order;
	}
}
