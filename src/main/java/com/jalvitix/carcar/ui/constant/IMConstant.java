/*
 * Holds one shared string constant, the suffix "_thumbnail".
 */
package com.jalvitix.carcar.ui.constant;

public class IMConstant {

	public static final String Suffix_Thumbnail = "_thumbnail";
}
