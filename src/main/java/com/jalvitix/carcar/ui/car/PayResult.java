/*
 * Parses the string that the Alipay SDK returns and keeps only its resultStatus value.
 */
package com.jalvitix.carcar.ui.car;

/**
 * The outcome the Alipay SDK returns as "resultStatus={9000};memo={...};result={...}".
 * "9000" means paid and "8000" means the result is still being confirmed; anything else failed.
 */
public class PayResult {

    /**
     * Stays null when the raw string is null or has no resultStatus field.
     */
    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // Fields are "key={value}" joined by ';'. Only the status is read by callers.
        for (String field : rawResult.split("\\};")) {
            int start = field.indexOf("={");
            // start > 0 requires a non-empty key before "={"; the value keeps any ';' or '}' that
            // did not match the split.
            if (start > 0 && field.substring(0, start).equals("resultStatus")) {
                String value = field.substring(start + 2);
                resultStatus = value.endsWith("}") ? value.substring(0, value.length() - 1) : value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
