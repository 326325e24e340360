/*
 * Shared string keys and integer result codes; the three codes are consecutive (200, 201, 202) and
 * must stay distinct so a receiver comparing them can tell the outcomes apart.
 */
package com.jalvitix.carcar.ui.car.constans;

public class CarIntentConstans {
	public static final String REQUEST = "request";
	public static final String RENTAL = "rental";
	public static final String ORDER = "order";
	public static final String ORDER_CANCEL = "order_cancel";
	public static final String ORDER_PAYED = "order_payed";
	public static final String WISH_ORDER = "wish_order";
	public static final int RESULT_CODE_ORDER_CANCEL = 200;
	public static final int RESULT_CODE_ORDER_PAYED = 201;
	public static final int RESULT_CODE_ORDER_OP = 202;
}
