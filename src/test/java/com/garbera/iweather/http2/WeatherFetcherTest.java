/*
 * Calls WeatherFetcher and CityQueryClient on a worker thread against the local server and parses
 * their JSON. Fetching by id (type 0) or by position (type 1) fills name, parent, current
 * conditions, 5 daily and 24 hourly entries. Unknown ids are dropped, and search matches English
 * and Chinese names. Both calls refuse to run on the test thread.
 */
package com.garbera.iweather.http2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.garbera.iweather.AppTestBase;
import com.garbera.iweather.data.City;
import com.garbera.iweather.data.CityWeather;
import com.garbera.iweather.data.Forecast;
import com.garbera.iweather.data.WeatherResources;
import com.garbera.iweather.http.getWeather.Citydata;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class WeatherFetcherTest extends AppTestBase {

    /**
     * One city with both id and position set; type 0 reads the id and type 1 the position.
     */
    private static ArrayList<Citydata> place(String id, double lat, double lon) {
        Citydata city = new Citydata();
        city.setCityid(id);
        city.setLat(lat);
        city.setLon(lon);
        return new ArrayList<>(Arrays.asList(city));
    }

    private static CityWeather fetch(int type, ArrayList<Citydata> cities) throws Exception {
        // offMain is used because the fetch refuses the main thread; the JSON must hold exactly
        // one city.
        List<CityWeather> list = JSONArray.parseArray(offMain(() -> WeatherFetcher.getWeather(type, cities)), CityWeather.class);
        assertEquals(1, list.size());
        return list.get(0);
    }

    @Test
    public void byIdAndByPositionFillEveryShownField() throws Exception {
        CityWeather london = fetch(0, place(LONDON, 0, 0));
        assertEquals("London", london.getCity().getName());
        assertEquals("England,United Kingdom", london.getCity().getParent());
        assertTrue(!london.getCity().isLoc());
        Forecast now = london.getForecast();
        assertNotNull(now.getType());
        // Humidity is digits followed by a percent sign.
        assertTrue(now.getHumidity().matches("\\d+%"));
        // The wind text must be one of WeatherResources' known names.
        assertTrue(Arrays.asList(WeatherResources.windNames).contains(now.getWind().getText()));
        assertTrue(now.getWind().getSpeed() > 0);
        // Times are HH:mm, so string order equals time order and sunset compares after sunrise as
        // text.
        assertTrue(now.getSunrise().matches("\\d\\d:\\d\\d") && now.getSunset().compareTo(now.getSunrise()) > 0);
        assertTrue(now.getWeather().getHightemp() >= now.getWeather().getLowtemp());
        assertEquals(5, london.getForecastdays().size());
        assertEquals(24, london.getHourly().size());
        assertNotNull(london.getHourly().get(23).getType());

        CityWeather located = fetch(1, place(null, 35.6, 139.8));
        assertEquals(TOKYO, located.getCity().getId());
        assertTrue(located.getCity().isLoc());
        // Unlike the HttpRequester reply, the located city here carries its own coordinates,
        // 35.69, not the requested 35.6.
        assertEquals(35.69, located.getLat(), 0.001);
        // Under a German default locale, locale-aware number formatting writes 35,6; the position
        // lookup must still find Tokyo.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(TOKYO, fetch(1, place(null, 35.6, 139.8)).getCity().getId());
        } finally {
            // Set in finally so later tests run under US even when the assert fails.
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void unknownCityGivesAnEmptyList() throws Exception {
        // An unknown id gives an empty array, not an error.
        assertEquals("[]", offMain(() -> WeatherFetcher.getWeather(0, place("999999", 0, 0))));
        ArrayList<Citydata> cities = place(LONDON, 0, 0);
        cities.addAll(place("999999", 0, 0));
        cities.addAll(place(TOKYO, 0, 0));
        String both = offMain(() -> WeatherFetcher.getWeather(0, cities));
        // The unknown id in the middle is dropped and the other two remain.
        assertEquals(2, new org.json.JSONArray(both).length());
        // Called on the test thread, which Robolectric treats as the main thread, the fetch throws
        // IllegalAccessException.
        assertThrows(IllegalAccessException.class, () -> WeatherFetcher.getWeather(0, place(LONDON, 0, 0)));
    }

    @Test
    public void searchFindsEnglishAndChineseNames() throws Exception {
        List<City> english = JSONArray.parseArray(offMain(() -> CityQueryClient.searchCities("lon")), City.class);
        assertEquals(1, english.size());
        assertEquals(LONDON, english.get(0).getId());
        // Search results give the parent as country then region, the reverse of the weather
        // reply's order.
        assertEquals("United Kingdom,England", english.get(0).getParent());
        List<City> chinese = JSONArray.parseArray(offMain(() -> CityQueryClient.searchCities("伦敦")), City.class);
        assertEquals("London", chinese.get(0).getName());
        // No match gives an empty array.
        assertEquals("[]", offMain(() -> CityQueryClient.searchCities("Atlantis")));
        assertThrows(IllegalAccessException.class, () -> CityQueryClient.searchCities("lon"));
    }
}
