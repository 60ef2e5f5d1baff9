/*
 * Converts between Calendar, Date, millisecond timestamps and display strings, and computes
 * whole-day differences. Parsing and the locale's date formatting go through the app-wide context
 * and use UTC, while timeToTime24H and timeToDate use the device's default zone. Day differences
 * come in a truncating form and a rounding-up form, each with long and Date overloads.
 */
package com.meldalia.netturnews.helpers;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.meldalia.netturnews.CalendarObj;
import com.meldalia.netturnews.Constants;
import com.meldalia.netturnews.NetturNewsApp;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateHelper {
    /**
     * Mutates the argument and returns the same instance, zeroing the time fields in the
     * calendar's own zone; normalizeCalendarWithNewReturn does the same on a clone.
     */
    public static Calendar normalizeCalendar(Calendar date){
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    public static Calendar normalizeCalendarWithNewReturn(Calendar dateReference){
        Calendar date = (Calendar)dateReference.clone();
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    /**
     * Works on a copy with the deprecated Date setters in the default zone. The result is 00:00:01
     * of that day, with the input's milliseconds kept.
     */
    public static Date normalizeDate(Date date){
        Date data = (Date)date.clone();

        data.setHours(0);
        data.setMinutes(0);
        data.setSeconds(1);

        return data;
    }

    /**
     * Parses with the locale's date format in UTC, then zeroes the time. On ParseException the
     * error goes to Crashlytics, and the calendar from CalendarObj.getInstance() is returned as it
     * came.
     */
    public static Calendar stringToCalendar(String textDate){
        Calendar calendar = CalendarObj.getInstance();
        try {
            DateFormat inFormat = android.text.format.DateFormat.getDateFormat(NetturNewsApp.getAppContext());
            inFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date value = inFormat.parse(textDate);
            calendar.setTime(value);
            calendar = normalizeCalendar(calendar);
        } catch (ParseException e) {
            Crashlytics.logException(e);
        }

        return calendar;
    }


    public static String TimeInMilisToString(Context context, long dateInMillis){
        DateFormat outFormat = android.text.format.DateFormat.getDateFormat(context);
        outFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return outFormat.format(new Date(dateInMillis));
    }

    /**
     * Integer division truncates toward zero: 36 hours gives 1, and minus 36 hours gives -1.
     */
    public static long getDaysOfSub(long dateGreater, long dateLess){
        long difference = dateGreater - dateLess;

        return difference / 1000 / 60 / 60 / 24;
    }

    /**
     * Divides as a double and takes the ceiling: 36 hours gives 1.5 and then 2, exactly 48 hours
     * stays 2, and minus 36 hours gives -1.
     */
    public static long dateSubDaysRoundUp(long graterDate, long lesserDate){
        double result = (graterDate - lesserDate) / (1000.0 * 60 * 60 * 24);
        result = Math.ceil(result);

        return (long)result;
    }

    /**
     * Values at or below the threshold are scaled by Constants.ANDROID_DATE_MULTIPLIER; larger
     * values are returned unchanged.
     */
    public static long server2Android(long serverTimestamp){
        if(serverTimestamp <= 1000000000000l)
            return serverTimestamp * Constants.ANDROID_DATE_MULTIPLIER;
        else
            return serverTimestamp;
    }

    /**
     * Truncates the same way as the long overload.
     */
    public static long getDaysOfSub(Date dateGreater, Date dateLess){
        long difference = dateGreater.getTime() - dateLess.getTime();

        return difference / (24 * 60 * 60 * 1000);
    }

    public static long dateSubDaysRoundUp(Date dateGreater, Date dateLess){
        return DateHelper.dateSubDaysRoundUp(dateGreater.getTime(), dateLess.getTime());
    }

    public static String CalendarToString(Calendar date){
        return TimeInMilisToString(date.getTimeInMillis());
    }

    public static String TimeInMilisToString(long dateInMillis){
        DateFormat outFormat = android.text.format.DateFormat.getDateFormat(NetturNewsApp.getAppContext());
        outFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return outFormat.format(new Date(dateInMillis));
    }

    public static String DateToString(Date date){
        DateFormat outFormat = android.text.format.DateFormat.getDateFormat(NetturNewsApp.getAppContext());
        outFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return outFormat.format(date);
    }

    /**
     * Formats with the default locale and time zone, not UTC; 9:05 in that zone gives "09:05".
     */
    public static String timeToTime24H(Date time){
        SimpleDateFormat outFormat = new SimpleDateFormat("HH:mm");

        return outFormat.format(time);
    }

    /**
     * Also uses the default zone; for example, the first of March 2020 gives "2020.03.01".
     */
    public static String timeToDate(Calendar time){
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(time.getTimeInMillis()));
    }
}
