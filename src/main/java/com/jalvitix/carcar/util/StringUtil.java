/*
 * Text helpers: a string resource lookup through the application instance, and two format checks
 * on user input.
 */
package com.jalvitix.carcar.util;

import com.jalvitix.carcar.CarApplication;

import java.util.regex.Pattern;

public class StringUtil {

    /**
     * A string resource of the app (usable where no Context is at hand).
     */
    public static String getRString(int resId) {
        return CarApplication.getApplication().getString(resId);
    }

    /**
     * Whether the text is a mobile number rather than an account name (accounts are never all
     * digits).
     */
    public static boolean isPhone(String text) {
        // Delegates to the mobile number pattern, so null gives false.
        return ValidateUtil.checkMobileNumber(text);
    }

    /**
     * Whether the text is one or more digits.
     */
    public static boolean isNumeric(String text) {
        // Null and empty text give false. Here \\d matches only 0-9, and matches already tests the
        // whole string.
        return text != null && Pattern.matches("^\\d+$", text);
    }
}
