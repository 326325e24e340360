/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalvitix.carcar.ui.im.adapter;

public class IMDisCoverAdapter {
}
