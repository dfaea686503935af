/*
 * Static lookups that turn a weather key string into drawable or string resource ids, or into an
 * int from query. Each lookup finds the key's index in weatherKeys and reads the same index from a
 * parallel array. Icon and query lookups choose a night array when the local hour is before 6 or
 * from 18 onward. Null or unmatched keys fall back to fixed defaults instead of failing. Wind
 * directions use their own pair of parallel arrays.
 */
package com.garbera.iweather.data;

import com.smart.iweather.R;

import java.util.Calendar;

public class WeatherResources {

    /**
     * The six arrays from here to queryValuesNight are parallel to weatherKeys: entry i of each
     * belongs to weatherKeys[i], and each holds 19 entries. Adding a key means adding an entry at
     * the same position in all of them; otherwise lookups return the wrong resource or go out of
     * bounds.
     */
    private static final int[] dayWeatherIcons = {R.drawable.icon_weather_cloudy, R.drawable.icon_weather_cloudy, R.drawable.icon_weather_cloudy,
            R.drawable.icon_weather_fog, R.drawable.icon_weather_direhaze, R.drawable.icon_weather_sunny,
            R.drawable.icon_weather_sunny, R.drawable.icon_weather_sunny, R.drawable.icon_weather_littlesnow,
            R.drawable.icon_weather_snowrainy, R.drawable.icon_weather_littlesnow, R.drawable.icon_weather_moderatesnow,
            R.drawable.icon_weather_heavysnow, R.drawable.icon_weather_overcastsky, R.drawable.icon_weather_shower,
            R.drawable.icon_weather_heavyrainy, R.drawable.icon_weather_littlerainy, R.drawable.icon_weather_moderaterainy,
            R.drawable.icon_weather_rainstorm,
    };

    private static final int[] nightWeatherIcons = {R.drawable.icon_weather_cloudynight, R.drawable.icon_weather_cloudynight, R.drawable.icon_weather_cloudynight,
            R.drawable.icon_weather_fog, R.drawable.icon_weather_direhaze, R.drawable.icon_weather_moon,
            R.drawable.icon_weather_moon, R.drawable.icon_weather_moon, R.drawable.icon_weather_littlesnow,
            R.drawable.icon_weather_snowrainy, R.drawable.icon_weather_littlesnow, R.drawable.icon_weather_moderatesnow,
            R.drawable.icon_weather_heavysnow, R.drawable.icon_weather_overcastsky, R.drawable.icon_weather_shower,
            R.drawable.icon_weather_heavyrainy, R.drawable.icon_weather_littlerainy, R.drawable.icon_weather_moderaterainy,
            R.drawable.icon_weather_rainstorm,
    };

    private static final int[] dayWidgetIcons = {R.drawable.weather_widget_cloudy, R.drawable.weather_widget_cloudy, R.drawable.weather_widget_cloudy,
            R.drawable.weather_widget_fog, R.drawable.weather_widget_haze, R.drawable.weather_widget_sunny,
            R.drawable.weather_widget_sunny, R.drawable.weather_widget_sunny, R.drawable.weather_widget_snow,
            R.drawable.weather_widget_hail, R.drawable.weather_widget_snow, R.drawable.weather_widget_snow,
            R.drawable.weather_widget_snow, R.drawable.weather_widget_overcast, R.drawable.weather_widget_rainy,
            R.drawable.weather_widget_thunderrainy, R.drawable.weather_widget_rainy, R.drawable.weather_widget_rainy,
            R.drawable.weather_widget_rainy,
    };

    /**
     * Only the first three entries differ from dayWidgetIcons; the rest use the same drawables by
     * day and by night.
     */
    private static final int[] nightWidgetIcons = {R.drawable.weather_widget_cloudynight, R.drawable.weather_widget_cloudynight, R.drawable.weather_widget_cloudynight,
            R.drawable.weather_widget_fog, R.drawable.weather_widget_haze, R.drawable.weather_widget_sunny,
            R.drawable.weather_widget_sunny, R.drawable.weather_widget_sunny, R.drawable.weather_widget_snow,
            R.drawable.weather_widget_hail, R.drawable.weather_widget_snow, R.drawable.weather_widget_snow,
            R.drawable.weather_widget_snow, R.drawable.weather_widget_overcast, R.drawable.weather_widget_rainy,
            R.drawable.weather_widget_thunderrainy, R.drawable.weather_widget_rainy, R.drawable.weather_widget_rainy,
            R.drawable.weather_widget_rainy,
    };

    private static final String[] weatherKeys = {"cloudy", "partlycloudy", "partlysunny",
            "fog", "hazy", "mostlysunny", "clear", "sunny",
            "chanceflurries", "chancesleet", "chancesnow",
            "flurries", "snow", "mostlycloudy", "chancerain",
            "chancetstorms", "sleet", "rain", "tstorms"

    };

    private static final int[] weatherStringIds = {R.string.cloudy, R.string.partlycloudy, R.string.partlysunny,
            R.string.fog, R.string.hazy, R.string.mostlysunny, R.string.clear, R.string.sunny,
            R.string.chanceflurries, R.string.chancesleet, R.string.chancesnow, R.string.flurries,
            R.string.snow, R.string.mostlycloudy, R.string.chancerain, R.string.chancetstorms,
            R.string.sleet, R.string.rain, R.string.tstorms
    };

    /**
     * Values returned by query. queryValuesNight differs from this array only at indices 0, 2, 5,
     * 6 and 7.
     */
    private static final int[] queryValues = {0, 2, 0,
            6, 7, 1, 1, 1,
            4, 4, 4, 4, 4,
            2, 5, 3, 5,
            5, 5};

    private static final int[] queryValuesNight = {9, 2, 9,
            6, 7, 8, 8, 8,
            4, 4, 4, 4, 4,
            2, 5, 3, 5,
            5, 5};

    /**
     * Public, and parallel to windStringIds, with 16 entries each. Matching is case-sensitive, so
     * the lowercase cardinal names and the uppercase intermediate names must be passed exactly as
     * written.
     */
    public static final String[] windNames = {
            "east", "south", "west", "north",
            "NNE", "NE", "ENE", "ESE", "SE", "SSE",
            "SSW", "SW", "WSW", "WNW", "NW", "NNW"
    };

    private static final int[] windStringIds = {
            R.string.east, R.string.south, R.string.west, R.string.north,
            R.string.nne, R.string.ne, R.string.ene, R.string.ese, R.string.se, R.string.sse,
            R.string.ssw, R.string.sw, R.string.wsw, R.string.wnw, R.string.nw, R.string.nnw
    };

    /**
     * Scans weatherKeys for an exact, case-sensitive match, then picks the night icon before 6:00
     * or from 18:00 on. For example, "sunny" is index 7, which gives icon_weather_moon at 20:00
     * and icon_weather_sunny at 10:00. A null or unknown key gives the cloudy icon.
     */
    public static int getWeatherImage(String key) {
        if (key != null) {
            for (int i = 0; i < weatherKeys.length; i++) {
                if (key.equals(weatherKeys[i])) {
                    // The hour is read on every call, so the same key can give a different icon on
                    // either side of 6:00 and 18:00.
                    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    if (hour < 6 || hour >= 18) {
                        return nightWeatherIcons[i];
                    } else {
                        return dayWeatherIcons[i];
                    }
                }
            }
        }
        return R.drawable.icon_weather_cloudy;
    }

    /**
     * Same key lookup, but with no time check. A null or unknown key returns R.string.cloudy,
     * which is also the result for "cloudy".
     */
    public static int getWeatherString(String key) {
        if (key != null) {
            for (int i = 0; i < weatherKeys.length; i++) {
                if (key.equals(weatherKeys[i])) {
                    return weatherStringIds[i];
                }
            }
        }
        return R.string.cloudy;
    }

    /**
     * Widget counterpart of getWeatherImage, using the same hour rule. For "sunny" both branches
     * return weather_widget_sunny, since the night array differs only in its first three entries.
     */
    public static int getWeatherWidgetImage(String key) {
        if (key != null) {
            for (int i = 0; i < weatherKeys.length; i++) {
                if (key.equals(weatherKeys[i])) {
                    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    if (hour < 6 || hour >= 18) {
                        return nightWidgetIcons[i];
                    } else {
                        return dayWidgetIcons[i];
                    }
                }
            }
        }
        return R.drawable.weather_widget_cloudy;
    }

    /**
     * A null or unknown direction returns the string for east, the same result as a real "east".
     */
    public static int getWindString(String key) {
        if (key != null) {
            for (int i = 0; i < windNames.length; i++) {
                if (key.equals(windNames[i])) {
                    return windStringIds[i];
                }
            }
        }
        return R.string.east;
    }

    /**
     * Returns the queryValues or queryValuesNight entry for the key, using the same hour rule:
     * "sunny" gives 1 at 10:00 and 8 at 20:00. An unknown key gives 0, which is also the daytime
     * value for "cloudy" and "partlysunny", so callers cannot tell these cases apart.
     */
    public static int query(String key) {
        if (key != null) {
            for (int i = 0; i < weatherKeys.length; i++) {
                if (key.equals(weatherKeys[i])) {
                    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    if (hour < 6 || hour >= 18) {
                        return queryValuesNight[i];
                    } else {
                        return queryValues[i];
                    }
                }
            }
        }
        return 0;
    }
}
