/*
 * Converts between formatted date strings and epoch milliseconds, and tests whether a timestamp
 * falls on the current calendar day.
 */
package com.jalvitix.carcar.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Parses with the default locale and time zone. A string that does not match the format prints
     * a stack trace and returns 0 instead of throwing.
     */
    public static long dateFromString(String format, String dateString)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        long timeMiles = 0;

        try {
            Date local = sdf.parse(dateString);
            timeMiles = local.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeMiles;
    }

    public static String dateStringFromMiles(long time, String format)
    {
        // Formatting always uses the simplified Chinese locale, unlike parsing. This changes
        // locale-sensitive patterns such as month or weekday names.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.SIMPLIFIED_CHINESE);
        Date date = new Date(time);

        return sdf.format(date);
    }


    /**
     * Compares year, month and day of month in the default time zone. Any time from 00:00 to
     * 23:59:59.999 today matches, while the same date in another year does not.
     */
    public static boolean isToday(long paramTime)
    {
        Calendar today = Calendar.getInstance();
        int todayYear = today.get(Calendar.YEAR);
        int todayMonth = today.get(Calendar.MONTH);
        int toadyDay = today.get(Calendar.DAY_OF_MONTH);

        Calendar param = Calendar.getInstance();
        param.setTimeInMillis(paramTime);
        int paramYear = param.get(Calendar.YEAR);
        int paramMonth = param.get(Calendar.MONTH);
        int paramDay = param.get(Calendar.DAY_OF_MONTH);

        if (todayYear == paramYear && todayMonth == paramMonth && toadyDay == paramDay)
            return true;
        else
            return false;
    }
}
