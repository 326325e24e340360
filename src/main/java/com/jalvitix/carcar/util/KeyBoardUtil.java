/*
 * Hides or toggles the on-screen keyboard through the system InputMethodManager.
 */
package com.jalvitix.carcar.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtil {

    public static void hiddenKeyBoard(Context context, View v)
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Does nothing when v is null, for example when no view has focus.
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void ShowKeyBoard(Context context, View v)
    {
        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles rather than only showing, so a call while the keyboard is visible hides it.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
