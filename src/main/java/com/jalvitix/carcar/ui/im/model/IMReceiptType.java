/*
 * Delivery states of a sent message, stored on IMMessage as its receiptType.
 */
package com.jalvitix.carcar.ui.im.model;

public enum IMReceiptType {
	send_failed,
	server_received,
	received,
	read,
}
