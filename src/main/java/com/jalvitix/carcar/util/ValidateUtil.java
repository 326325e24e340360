/*
 * Checks input formats with regular expressions.
 */
package com.jalvitix.carcar.util;

import java.util.regex.Pattern;

public class ValidateUtil {

    /**
     * An 11-digit mainland China mobile number (1, then 3-9, then 9 digits).
     */
    public static boolean checkMobileNumber(String number) {
        // Null gives false. For example, 13812345678 passes, while 12812345678 fails at the second
        // digit.
        return number != null && Pattern.matches("^1[3-9]\\d{9}$", number);
    }
}
