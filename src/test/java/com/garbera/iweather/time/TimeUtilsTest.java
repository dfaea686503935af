/*
 * Checks which wording getLastTime picks for a past time, by its distance from now: just now,
 * seconds, minutes, today, yesterday, a date, or a date with a year.
 */
package com.garbera.iweather.time;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.garbera.iweather.AppTestBase;
import com.smart.iweather.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtilsTest extends AppTestBase {

    @Test
    public void lastTimeFallsIntoBuckets() {
        Resources res = app.getResources();
        long now = System.currentTimeMillis();
        long minute = 60 * 1000L, day = 24 * 60 * minute;
        // A time one minute ahead of now still counts as just now.
        assertEquals(res.getString(R.string.justnow), TimeUtils.getLastTime(res, now + minute));
        // 30.5 s ago reads as 30, so seconds are truncated, not rounded; likewise 150 s gives 2
        // minutes.
        assertEquals("30" + res.getString(R.string.sec), TimeUtils.getLastTime(res, now - 30500));
        assertEquals("2" + res.getString(R.string.min), TimeUtils.getLastTime(res, now - 150 * 1000));
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        assertEquals(res.getString(R.string.yesterday) + " " + hm.format(new Date(now - day - minute)),
                TimeUtils.getLastTime(res, now - day - minute));
        assertEquals(new SimpleDateFormat(res.getString(R.string.date_format)).format(new Date(now - 40 * day)),
                TimeUtils.getLastTime(res, now - 40 * day));
        assertEquals(new SimpleDateFormat(res.getString(R.string.year_format)).format(new Date(now - 400 * day)),
                TimeUtils.getLastTime(res, now - 400 * day));
        Calendar today = Calendar.getInstance();
        // Only from 02:00 on is 90 minutes earlier still today; before then it would fall on
        // yesterday.
        if (today.get(Calendar.HOUR_OF_DAY) >= 2) {
            assertEquals(res.getString(R.string.today) + " " + hm.format(new Date(now - 90 * minute)),
                    TimeUtils.getLastTime(res, now - 90 * minute));
        }
    }
}
