package com.milatia.core.ui;

import com.milatia.core.epg.EPGPageIdentifier;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EPGPageIdentifierUtil {

    /**
     * Rounds down to the start of the page. With a page size of 3, 14 gives 12 and getEndTime
     * gives 15. A page size of 0 throws ArithmeticException.
     */
    public static int getStartTime(int currentTime, int TIME_ONE_PAGE) {
        return currentTime - (currentTime % TIME_ONE_PAGE);
    }

    public static int getEndTime(int currentTime, int TIME_ONE_PAGE) {
        return getStartTime(currentTime, TIME_ONE_PAGE) + TIME_ONE_PAGE;
    }

    /**
     * Channels are numbered from 1 and each page holds CHANNELS_ONE_PAGE channels. With a page
     * size of 10, channel 10 gives 1, 11 gives 11 and 25 gives 21.
     */
    public static int getStartChannel(int currentChannel, int CHANNELS_ONE_PAGE) {

        if (currentChannel % CHANNELS_ONE_PAGE == 0) {
            return (((currentChannel / CHANNELS_ONE_PAGE) - 1) * CHANNELS_ONE_PAGE) + 1;
        } else {
            return (currentChannel - (currentChannel % CHANNELS_ONE_PAGE)) + 1;
        }
    }

    /**
     * Last channel of the page, inclusive. With a page size of 10, channel 25 gives 30.
     */
    public static int getEndChannel(int currentChannel, int CHANNELS_ONE_PAGE) {
        return getStartChannel(currentChannel, CHANNELS_ONE_PAGE) + CHANNELS_ONE_PAGE - 1;
    }

    /**
     * Compares epgPage times with current time. Current time is found by using Date object
     *
     * @param epgPageIdentifier given EPGPageIdentifier
     * @return true if current time is between start time and end time of given EPGPageIdentifier, otherwise false
     */
    public static boolean containsTimeLine(EPGPageIdentifier epgPageIdentifier) {
        // getDate must be "yyyy-MM-dd" to match today. The start hour is inclusive and the end
        // hour exclusive. Both must be integer strings for parseInt.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        //Get today's date
        Date todayDate = new Date();
        String todayString = simpleDateFormat.format(todayDate);
        //Get today's hour
        int currentHour = todayDate.getHours();

        String epgDateString = epgPageIdentifier.getDate();

        return epgDateString.equalsIgnoreCase(todayString)
                && Integer.parseInt(epgPageIdentifier.getStartTime()) <= currentHour
                && Integer.parseInt(epgPageIdentifier.getEndTime()) > currentHour;
    }

    /**
     * Gets current time hour
     *
     * @return current hour as int
     */
    public static int getCurrentTimeHour() {
        Date date = new Date();
        // Local hour from 0 to 23.
        return date.getHours();
    }


    /**
     * Minutes from startHour today until now. With startHour 18 at 19:25 this gives 85. It is
     * negative when startHour is later than the current hour.
     */
    public static int timeLineLeftMarginMinute(int startHour) {
        Date date = new Date();
        //Get today's hour
        int currentHour = date.getHours();
        //Get today's minute
        int currentMinute = date.getMinutes();

        return ((currentHour - startHour) * 60) + currentMinute;
    }
}
