/*
 * Checks WeatherResources lookups from weather and wind text to string and drawable ids, where
 * unknown text falls back to cloudy or east and query falls back to 0. It also checks that the
 * local hour picks day or night codes and icons. The hour is set by moving the default time zone,
 * not the clock.
 */
package com.garbera.iweather.data;

import static org.junit.Assert.assertEquals;

import com.garbera.iweather.AppTestBase;
import com.smart.iweather.R;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class WeatherResourcesTest extends AppTestBase {

    /** Moves the default time zone so that the local hour is the given one. */
    private static void localHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Gives an offset in 0..23 hours. For wanted hour 23 at UTC hour 5: (23 - 5) % 24 = 18.
        // For wanted hour 2 at UTC 5: -3 % 24 = -3, plus 24 is 21, and % 24 stays 21.
        int offset = ((hour - utcHour) % 24 + 24) % 24;
        // Offsets above 12 become negative to stay a valid GMT offset. 18 becomes "GMT-06:00", and
        // UTC hour 5 minus 6 is local hour 23; %+03d writes the sign and two digits.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
    }

    @Test
    public void lookupsFallBackToCloudyAndEast() {
        assertEquals(R.string.rain, WeatherResources.getWeatherString("rain"));
        // Unknown text and null both map to cloudy, never to 0.
        assertEquals(R.string.cloudy, WeatherResources.getWeatherString("Hot"));
        assertEquals(R.string.cloudy, WeatherResources.getWeatherString(null));
        assertEquals(R.string.nne, WeatherResources.getWindString("NNE"));
        // "N" has no entry of its own and falls back to east.
        assertEquals(R.string.east, WeatherResources.getWindString("N"));
        // Unlike the getters, query returns 0 for unknown text.
        assertEquals(0, WeatherResources.query("unknown"));
        assertEquals(R.drawable.icon_weather_cloudy, WeatherResources.getWeatherImage(null));
        assertEquals(R.drawable.weather_widget_cloudy, WeatherResources.getWeatherWidgetImage("unknown"));
    }

    @Test
    public void dayAndNightPickTheirOwnIcons() {
        localHour(12);
        assertEquals(1, WeatherResources.query("sunny"));
        assertEquals(R.drawable.icon_weather_sunny, WeatherResources.getWeatherImage("clear"));
        assertEquals(R.drawable.icon_weather_rainstorm, WeatherResources.getWeatherImage("tstorms"));
        localHour(23);
        // At night, sunny and cloudy give codes different from the daytime 1.
        assertEquals(8, WeatherResources.query("sunny"));
        assertEquals(9, WeatherResources.query("cloudy"));
        assertEquals(R.drawable.icon_weather_moon, WeatherResources.getWeatherImage("clear"));
        assertEquals(R.drawable.weather_widget_cloudynight, WeatherResources.getWeatherWidgetImage("cloudy"));
    }
}
