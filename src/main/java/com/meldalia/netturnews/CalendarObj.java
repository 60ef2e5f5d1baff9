/*
 * Makes Calendar instances in UTC, either at the current time or at given epoch milliseconds,
 * applied to a clone.
 */
package com.meldalia.netturnews;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarObj {

    public static Calendar getInstance() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    public static Calendar getInstanceWithSetTime(long timestampMillis) {
        Calendar cal = (Calendar) CalendarObj.getInstance().clone();
        cal.setTimeInMillis(timestampMillis);
        return cal;
    }
}
