package com.norvelio.citytag.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Now as text, e.g. "2024-05-01 13:45:10".
     */
    public static String getTimes() {
        return UnixToDate(System.currentTimeMillis());
    }

    /**
     * A time in milliseconds as text in the same form as getTimes.
     */
    public static String UnixToDate(long time) {
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date(time));
    }
}
