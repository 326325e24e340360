/*
 * Callbacks for a title bar's back and right button clicks.
 */
package com.jalvitix.carcar.listener;

public interface TitleBarListener {
    public void backBtnClick();

    public void rightBtnClick();
}
