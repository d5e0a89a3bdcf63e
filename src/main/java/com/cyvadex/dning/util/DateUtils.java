package com.cyvadex.dning.util;

import java.util.Calendar;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Whether the two times fall on the same calendar day in the time zone.
     */
    public static boolean isSameDay(long millis1, long millis2, TimeZone timeZone) {
        Calendar c1 = Calendar.getInstance(timeZone);
        c1.setTimeInMillis(millis1);
        Calendar c2 = Calendar.getInstance(timeZone);
        c2.setTimeInMillis(millis2);
        return c1.get(Calendar.ERA) == c2.get(Calendar.ERA)
                && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
