/*
 * Formats the current time by a pattern, locally or in UTC, and turns a past timestamp in
 * milliseconds into a short label of how long ago it was. getLastTime steps down through seconds,
 * minutes, hours, days, 31-day months and years. It picks a count with a unit, today or yesterday
 * with HH:mm, a date pattern or a year pattern. getWgtLastTime does the same from hours upward.
 * Both reuse one static Calendar for the timestamp and static formatters made on first need, so
 * the date and year patterns read from resources on the first call are kept for later calls.
 */
package com.garbera.iweather.time;

import android.content.res.Resources;

import com.smart.iweather.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

    // get currentTime format by pattern
    public static String getCurrentTime(String pattern) {
        // Default time zone and locale; a new formatter is built on each call.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        Date date = calendar.getTime();
        return df.format(date);
    }

    // get the current UTC time format by pattern
    public static String getUTCTimeStr(String pattern) {
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        // Same as getCurrentTime but formatted in UTC.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date());
    }

    public static String getLastTime(Resources resources, long mTime){
        String updateTime = "";

        long curTime = System.currentTimeMillis();

        // org holds the current moment, for the day-of-year comparisons.
        Calendar org = Calendar.getInstance();
        Calendar dst = null;

        // Created once and shared; each call overwrites its time with mTime.
        if (calendar == null){
            calendar = Calendar.getInstance();
        }
        dst = calendar;

        dst.setTimeInMillis(mTime);

        // Starts as whole seconds elapsed and is divided in place into minutes, hours, days and
        // 31-day months as the branches go down.
        long min = (curTime - mTime) / 1000;
        // A timestamp ahead of the clock is shown as just now.
        if (curTime - mTime < 0){
            updateTime = resources.getString(R.string.justnow);
            return updateTime;
        } else {

            // The count is joined to the unit with no space, so 45 seconds gives 45 followed by
            // the sec string.
            if (min < 60) {
                updateTime = min + resources.getString(R.string.sec);
                return updateTime;
            } else {

                min /= 60;

                // 90 seconds: 90 / 60 = 1, so the label is 1 followed by the min string.
                if (min < 60) {
                    updateTime = min + resources.getString(R.string.min);
                    return updateTime;
                } else {

                    min /= 60;

                    // 3 hours ago on the same day: 10800 s, then 180 min, then 3 h, giving today
                    // HH:mm. The under-24-hour bound keeps the same day of year in another year
                    // out.
                    if (min < 24 && isSameDay(org, dst)) {
                        if  (timeFormat == null) {
                            timeFormat = new SimpleDateFormat("HH:mm");
                        }

                        String time = timeFormat.format(dst.getTime());
                        updateTime = resources.getString(R.string.today) + " " + time;

                        return updateTime;

                    } else {

                        // From here min counts whole days; 5 hours ago but before midnight gives 0
                        // days and reaches the yesterday test below.
                        min /= 24;

                        if (min < 31) {

                            if (isYesterday(org, dst)) {

                                if  (timeFormat == null) {
                                    timeFormat = new SimpleDateFormat("HH:mm");
                                }

                                String time = timeFormat.format(dst.getTime());
                                updateTime = resources.getString(R.string.yesterday) + " " +time;
                                return updateTime;
                            } else {
                                if (dateFormat == null) {
                                    dateFormat = new SimpleDateFormat(resources.getString(R.string.date_format));
                                }

                                updateTime = dateFormat.format(dst.getTime());
                                return updateTime;
                            }

                        } else {

                            // Months count as 31 days: 40 days gives 1 month and the date pattern,
                            // 400 days gives 12 and the year pattern.
                            min /= 31;

                            if (min < 12) {
                                if (dateFormat == null) {
                                    dateFormat = new SimpleDateFormat(resources.getString(R.string.date_format));
                                }

                                updateTime = dateFormat.format(dst.getTime());
                                return updateTime;
                            } else {

                                if (yearFormat == null) {
                                    yearFormat = new SimpleDateFormat(resources.getString(R.string.year_format));
                                }

                                updateTime = yearFormat.format(dst.getTime());
                                return updateTime;

                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Only the day of year is compared, not the year; callers bound the gap first through the hour
     * or day checks.
     */
    private static boolean isSameDay(Calendar org, Calendar dst){
        return org.get(Calendar.DAY_OF_YEAR) == dst.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean isYesterday(Calendar org, Calendar dst){
        // The day before is counted on the calendar, so December 31 is the day before January 1.
        Calendar dayBefore = (Calendar) org.clone();
        dayBefore.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(dayBefore, dst);
    }

    /**
     * Calendar and formatters shared by both label methods, each created on first use.
     */
    private static SimpleDateFormat yearFormat;
    private static Calendar calendar;

    private static SimpleDateFormat timeFormat;

    private static SimpleDateFormat dateFormat;

    public static String getWgtLastTime(Resources resources, long mTime){
        String updateTime = "";

        long curTime = System.currentTimeMillis();

        Calendar org = Calendar.getInstance();
        Calendar dst = null;

        if (calendar == null){
            calendar = Calendar.getInstance();
        }
        dst = calendar;

        dst.setTimeInMillis(mTime);

        // Whole hours elapsed, with no second or minute labels: 30 minutes ago on the same day
        // gives 0 and today HH:mm.
        long hour = (curTime - mTime) / 1000 / 60 / 60;
        if (curTime - mTime < 0){
            updateTime = resources.getString(R.string.justnow);
            return updateTime;
        } else {

            if (hour < 24 && isSameDay(org, dst)) {
                if  (timeFormat == null) {
                    timeFormat = new SimpleDateFormat("HH:mm");
                }

                String time = timeFormat.format(dst.getTime());
                updateTime = resources.getString(R.string.today) + " " + time;

                return updateTime;

            } else {

                // Whole days, then 31-day months below, as in getLastTime.
                hour /= 24;

                if (hour < 31) {

                    if (isYesterday(org, dst)) {

                        if  (timeFormat == null) {
                            timeFormat = new SimpleDateFormat("HH:mm");
                        }

                        String time = timeFormat.format(dst.getTime());
                        updateTime = resources.getString(R.string.yesterday) + " " +time;
                        return updateTime;
                    } else {
                        if (dateFormat == null) {
                            dateFormat = new SimpleDateFormat(resources.getString(R.string.date_format));
                        }

                        updateTime = dateFormat.format(dst.getTime());
                        return updateTime;
                    }
                } else {

                    hour /= 31;
                    if (hour < 12) {
                        if (dateFormat == null) {
                            dateFormat = new SimpleDateFormat(resources.getString(R.string.date_format));
                        }

                        updateTime = dateFormat.format(dst.getTime());
                        return updateTime;
                    } else {
                        if (yearFormat == null) {
                            yearFormat = new SimpleDateFormat(resources.getString(R.string.year_format));
                        }

                        updateTime = yearFormat.format(dst.getTime());
                        return updateTime;
                    }
                }
            }

        }
    }
}
