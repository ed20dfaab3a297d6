/*
 * Static helpers that turn Date values into strings, compare them with the current day and measure
 * the time between two dates for display. Each method creates its own Calendar or SimpleDateFormat
 * on every call, so the class holds no shared state and reads all fields in the device's default
 * time zone. Several formatters build on each other: getLastUpdated and getTweetDate take their
 * HH:mm part from getTimeFromDate, and getTweetDate falls back to getTweetMonth. Methods that take
 * a Context look up localized month and weekday names from string resources.
 */
package com.milatia.core.ui;

import android.content.Context;

import com.milatia.core.epg.EPGPageIdentifier;
import com.vox.milatia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Parses a minute-precision time stamp with a literal T between date and time; on a
     * ParseException it prints the stack trace and returns null, so callers must handle a null
     * Date.
     */
    public static Date getDateFromString(String dateInString) {
        // A new formatter on each call means no instance is shared between threads, which matters
        // because SimpleDateFormat is not thread-safe; Locale.ENGLISH keeps parsing independent of
        // the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ENGLISH);
        Date date = null;
        try {
            date = sdf.parse(dateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Calendar.add carries overflow into the higher fields, so adding 90 minutes to 23:00 gives
     * 00:30 on the next day; a negative value subtracts.
     */
    public static Date addMinutes(Date date, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MINUTE, minute);
        return cal.getTime();
    }

    /**
     * Works like addMinutes but in seconds, e.g. adding 75 seconds to 10:59:30 gives 11:00:45.
     */
    public static Date addSeconds(Date date, int seconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.SECOND, seconds);
        return cal.getTime();
    }

    /**
     * Builds a zero-padded 24-hour HH:mm string in the default time zone, e.g. 9 hours and 5
     * minutes gives 09:05, while 21:40 stays 21:40.
     */
    public static String getTimeFromDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        // add 0 to the minute if the minute is smaller than 10
        int minute = c.get(Calendar.MINUTE);
        String minuteString = (minute < 10) ? ("0" + minute) : ("" + minute);

        // add 0 to the hour if the hour is smaller than 10
        int hour = c.get(Calendar.HOUR_OF_DAY);
        String hourString = (hour < 10) ? ("0" + hour) : ("" + hour);

        return hourString + ":" + minuteString;
    }

    /**
     * Returns day/month/year with no padding; Calendar's MONTH is zero-based, so month index 2
     * with day 5 prints 5/3/ followed by the year.
     */
    public static String getDayFromDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        // add 1 to the month
        int day = c.get(Calendar.DATE);
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);

        return day + "/" + month + "/" + year;
    }

    /**
     * The difference between dates are found by millisecond. this method finds
     * the difference between dates in hours. converts the date values in
     * milliseconds to seconds then seconds to hours
     */
    public static int getDifferenceInHours(Date date1, Date date2) {
        // The int cast truncates toward zero, so a gap of 90 minutes gives 1 and a gap of minus 90
        // minutes gives -1; a positive result means date2 is later than date1.
        double diff = (double) (date2.getTime() - date1.getTime()) / 1000 / 3600;
        return (int) diff; // seconds to hours
    }

    public static int getDifferenceInDays(Date date1, Date date2) {
        long diff = date2.getTime() - date1.getTime();
        // The gap is cut to whole seconds, then integer division by 86400 drops any partial day,
        // e.g. 36 hours (129600 seconds) gives 1.
        return Math.round(diff / 1000) / 86400;
    }

    public static int getDifferenceInMinutes(Date date1, Date date2) {
        double diff = (double) (date2.getTime() - date1.getTime()) / 1000 / 60;
        // Math.ceil rounds any started minute up for positive gaps, e.g. 61 seconds gives 2; for
        // negative gaps ceil moves toward zero, so minus 61 seconds gives -1.
        return (int) Math.ceil(diff); // seconds to minutes
    }

    public static long getDifferenceInMiliSeconds(Date date1, Date date2) {
        // A whole number of milliseconds passes through the double and ceil unchanged, so the
        // result is simply date2 minus date1.
        double diff = date2.getTime() - date1.getTime();
        return (long) Math.ceil(diff);

    }

    /**
     * Today at 19:00
     */
    public static Date primeTime() {
        Date d = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(d);

        // HOUR is set first and HOUR_OF_DAY last; Calendar resolves the hour from the field set
        // most recently, so the result is 19. Seconds and milliseconds keep the current moment's
        // values because only MINUTE is cleared.
        c.set(Calendar.HOUR, 7);
        c.set(Calendar.HOUR_OF_DAY, 19);
        c.set(Calendar.MINUTE, 0);

        return c.getTime();

    }

    /**
     * Formats year/month/day, then a space and the padded HH:mm from getTimeFromDate; day and
     * month are not padded.
     */
    public static String getLastUpdated(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);

        return year + "/" + month + "/" + day + " " + DateUtil.getTimeFromDate(date);
    }

    /**
     * Starts from the current moment, sets the hour parsed from the identifier's start or end
     * time, zeroes minutes and seconds and shifts the day by getDayAfter. Integer.parseInt throws
     * NumberFormatException when the time string is not a plain integer. The deprecated Date
     * setters work in the default time zone, and setDate normalizes overflow, so a day past the
     * month's end rolls into the next month.
     */
    public static Date generateEPGPageIdentifierDate(EPGPageIdentifier epgPageIdentifier, boolean isStartDate) {
        Date date = new Date();
        if (isStartDate)
            date.setHours(Integer.parseInt(epgPageIdentifier.getStartTime()));
        else
            date.setHours(Integer.parseInt(epgPageIdentifier.getEndTime()));

        date.setMinutes(0);
        date.setSeconds(0);
        date.setDate(date.getDate() + epgPageIdentifier.getDayAfter());
        return date;
    }

    /**
     * Gets today's date and compares it with given date
     *
     * @param compareDate date for comparison
     * @return true if given date and today(current date) is same, otherwise false
     */
    public static boolean isToday(Date compareDate) {
        Date today = new Date();
        Calendar cCalendar = Calendar.getInstance();

        cCalendar.setTime(today);
        int year = cCalendar.get(Calendar.YEAR);
        int month = cCalendar.get(Calendar.MONTH);
        int day = cCalendar.get(Calendar.DAY_OF_MONTH);

        cCalendar = Calendar.getInstance();
        cCalendar.setTime(compareDate);
        int year2 = cCalendar.get(Calendar.YEAR);
        int month2 = cCalendar.get(Calendar.MONTH);
        int day2 = cCalendar.get(Calendar.DAY_OF_MONTH);

        // The nested ifs act as one combined test of year, month and day; any mismatch falls
        // through to return false, so only the local calendar day counts and the time of day is
        // ignored.
        if (year == year2)
            if (month == month2)
                if (day == day2)
                    return true;

        return false;
    }

    /**
     * Gets tomorrow's date and compares it with given date
     *
     * @param compareDate date for comparison
     * @return true if given date and tomorrow's date is same, otherwise false
     */
    public static boolean isTomorrow(Date compareDate) {
        Date today = new Date();
        Calendar cCalendar = Calendar.getInstance();

        cCalendar.setTime(today);
        // Adding one DATE rolls month and year over, so on the last day of a month tomorrow is the
        // first day of the next month.
        cCalendar.add(Calendar.DATE, 1);
        int year = cCalendar.get(Calendar.YEAR);
        int month = cCalendar.get(Calendar.MONTH);
        int day = cCalendar.get(Calendar.DAY_OF_MONTH);

        cCalendar = Calendar.getInstance();
        cCalendar.setTime(compareDate);
        int year2 = cCalendar.get(Calendar.YEAR);
        int month2 = cCalendar.get(Calendar.MONTH);
        int day2 = cCalendar.get(Calendar.DAY_OF_MONTH);

        if (year == year2)
            if (month == month2)
                if (day == day2)
                    return true;

        return false;
    }


    /**
     * Returns the localized name of the weekday two days after today: DAY_OF_WEEK counts Sunday as
     * 1, so case 1 maps to Tuesday and case 7 (Saturday) wraps round to Monday. Only a value
     * outside 1 to 7 would leave the result null.
     */
    public static String getThirdDay(Context ctx) {
        Calendar c1 = Calendar.getInstance();
        int dayOfWeek = c1.get(Calendar.DAY_OF_WEEK);

        String day = null;
        switch (dayOfWeek) {
            case 1:
                day = ctx.getResources().getString(R.string.tuesday);
                break;
            case 2:
                day = ctx.getResources().getString(R.string.wednesday);
                break;
            case 3:
                day = ctx.getResources().getString(R.string.thursday);
                break;
            case 4:
                day = ctx.getResources().getString(R.string.friday);
                break;
            case 5:
                day = ctx.getResources().getString(R.string.saturday);
                break;
            case 6:
                day = ctx.getResources().getString(R.string.sunday);
                break;
            case 7:
                day = ctx.getResources().getString(R.string.monday);
                break;
            default:
                break;
        }
        return day;
    }

    /**
     * Compares year, month and date of now and t in the default time zone: the same day yields
     * only the HH:mm time, and any other day, including a future one, yields the day-and-month
     * form from getTweetMonth.
     */
    public static String getTweetDate(Date t, Context ctx) {
        String DateToStr = "";
        Date today = new Date();
        Calendar cCalendar = Calendar.getInstance();
        cCalendar.setTime(today);

        Calendar uCalendar = Calendar.getInstance();
        uCalendar.setTime(t);

		/* check if it is today, then show this format --> 18:38 */
        if (cCalendar.get(Calendar.YEAR) == uCalendar.get(Calendar.YEAR) && cCalendar.get(Calendar.MONTH) == uCalendar.get(Calendar.MONTH) && cCalendar.get(Calendar.DATE) == uCalendar.get(Calendar.DATE)) {
            DateToStr += DateUtil.getTimeFromDate(t);
        } else {
			/* if not today, shows this format --> 15 May */
            DateToStr += DateUtil.getTweetMonth(t, ctx);
        }
        return DateToStr;
    }

    /**
     * Produces the unpadded day of month, a space, then the full localized month name chosen by
     * the zero-based MONTH index, e.g. index 4 with day 15 gives 15 followed by the may resource.
     */
    public static String getTweetMonth(Date t, Context ctx) {
        String returnValue = "";
        Calendar uCalendar = Calendar.getInstance();
        uCalendar.setTime(t);
        returnValue = uCalendar.get(Calendar.DAY_OF_MONTH) + " ";
        int month = uCalendar.get(Calendar.MONTH);
        switch (month) {
            case 0:
                returnValue += ctx.getResources().getString(R.string.january);
                break;
            case 1:
                returnValue += ctx.getResources().getString(R.string.february);
                break;
            case 2:
                returnValue += ctx.getResources().getString(R.string.march);
                break;
            case 3:
                returnValue += ctx.getResources().getString(R.string.april);
                break;
            case 4:
                returnValue += ctx.getResources().getString(R.string.may);
                break;
            case 5:
                returnValue += ctx.getResources().getString(R.string.june);
                break;
            case 6:
                returnValue += ctx.getResources().getString(R.string.july);
                break;
            case 7:
                returnValue += ctx.getResources().getString(R.string.august);
                break;
            case 8:
                returnValue += ctx.getResources().getString(R.string.september);
                break;
            case 9:
                returnValue += ctx.getResources().getString(R.string.october);
                break;
            case 10:
                returnValue += ctx.getResources().getString(R.string.november);
                break;
            case 11:
                returnValue += ctx.getResources().getString(R.string.december);
                break;
            default:
                break;
        }
        return returnValue;
    }

    /**
     * Builds the month name, a space, the day of month, then a comma and the localized weekday;
     * the first switch reads Calendar's zero-based MONTH and the second its Sunday-first
     * DAY_OF_WEEK.
     */
    public static String getDateForDetails(Date date, Context ctx) {
        Calendar uCalendar = Calendar.getInstance();
        uCalendar.setTime(date);
        String returnValue = null;
        int month = uCalendar.get(Calendar.MONTH);
        switch (month) {
            case 0:
                returnValue = ctx.getResources().getString(R.string.january);
                break;
            case 1:
                returnValue = ctx.getResources().getString(R.string.february);
                break;
            case 2:
                returnValue = ctx.getResources().getString(R.string.march);
                break;
            case 3:
                returnValue = ctx.getResources().getString(R.string.april);
                break;
            case 4:
                returnValue = ctx.getResources().getString(R.string.may);
                break;
            case 5:
                returnValue = ctx.getResources().getString(R.string.june);
                break;
            case 6:
                returnValue = ctx.getResources().getString(R.string.july);
                break;
            case 7:
                returnValue = ctx.getResources().getString(R.string.august);
                break;
            case 8:
                returnValue = ctx.getResources().getString(R.string.september);
                break;
            case 9:
                returnValue = ctx.getResources().getString(R.string.october);
                break;
            case 10:
                returnValue = ctx.getResources().getString(R.string.november);
                break;
            case 11:
                returnValue = ctx.getResources().getString(R.string.december);
                break;
            default:
                break;
        }
        returnValue += " " + uCalendar.get(Calendar.DAY_OF_MONTH);

        int dayOfWeek = uCalendar.get(Calendar.DAY_OF_WEEK);

        switch (dayOfWeek) {
            case 1:
                returnValue += ", " + ctx.getResources().getString(R.string.sunday);
                break;
            case 2:
                returnValue += ", " + ctx.getResources().getString(R.string.monday);
                break;
            case 3:
                returnValue += ", " + ctx.getResources().getString(R.string.tuesday);
                break;
            case 4:
                returnValue += ", " + ctx.getResources().getString(R.string.wednesday);
                break;
            case 5:
                returnValue += ", " + ctx.getResources().getString(R.string.thursday);
                break;
            case 6:
                returnValue += ", " + ctx.getResources().getString(R.string.friday);
                break;
            case 7:
                returnValue += ", " + ctx.getResources().getString(R.string.saturday);
                break;
            default:
                break;


        }
        return returnValue;
    }



    public static String getTimePassed(Date t,Context ctx) {
        Date today = new Date();
        Calendar cCalendar = Calendar.getInstance();
        cCalendar.setTime(today);
        Calendar uCalendar = Calendar.getInstance();
        uCalendar.setTime(t);
        long nowMillis = cCalendar.getTimeInMillis();
        long twitDateMillis = uCalendar.getTimeInMillis();
        String returnValue = "";
        // Math.abs makes a future time count the same as a past one. The buckets are: under 60000
        // ms the now string, under 3600000 whole minutes, under 216000000 (60 hours) whole hours,
        // otherwise day of month plus a short month name.
        long timePassedMillis = Math.abs(nowMillis - twitDateMillis);
        if (timePassedMillis < 60000) { //now
            returnValue = ctx.getResources().getString(R.string.twitter_now);
        } else if (timePassedMillis >= 60000 && timePassedMillis < 3600000) { //minute
            // Integer division truncates, e.g. 150000 ms gives 2 followed by the minute suffix.
            returnValue = (timePassedMillis / 60000) + ctx.getResources().getString(R.string.twitter_minute);
        } else if (timePassedMillis >= 3600000 && timePassedMillis < 216000000) { //hour
            // Because the bucket ends at 60 hours, this shows at most 59; e.g. 5400000 ms gives 1.
            returnValue =  (timePassedMillis / 3600000) + ctx.getResources().getString(R.string.twitter_hour);
        } else { //1 may
            // Older items fall back to an absolute day and month, using the short twitter month
            // resources rather than the full names that getTweetMonth uses.
            returnValue = uCalendar.get(Calendar.DAY_OF_MONTH) + " ";
            int month = uCalendar.get(Calendar.MONTH);
            switch (month) {
                case 0:
                    returnValue += ctx.getResources().getString(R.string.twitter_jan);
                    break;
                case 1:
                    returnValue += ctx.getResources().getString(R.string.twitter_feb);
                    break;
                case 2:
                    returnValue += ctx.getResources().getString(R.string.twitter_march);
                    break;
                case 3:
                    returnValue += ctx.getResources().getString(R.string.twitter_april);
                    break;
                case 4:
                    returnValue += ctx.getResources().getString(R.string.twitter_may);
                    break;
                case 5:
                    returnValue += ctx.getResources().getString(R.string.twitter_june);
                    break;
                case 6:
                    returnValue += ctx.getResources().getString(R.string.twitter_july);
                    break;
                case 7:
                    returnValue += ctx.getResources().getString(R.string.twitter_august);
                    break;
                case 8:
                    returnValue += ctx.getResources().getString(R.string.twitter_september);
                    break;
                case 9:
                    returnValue += ctx.getResources().getString(R.string.twitter_october);
                    break;
                case 10:
                    returnValue += ctx.getResources().getString(R.string.twitter_november);
                    break;
                case 11:
                    returnValue +=  ctx.getResources().getString(R.string.twitter_december);
                    break;
                default:
                    break;
            }
        }
        return returnValue;
    }

}
