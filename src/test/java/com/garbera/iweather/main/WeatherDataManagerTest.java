/*
 * Exercises the shared WeatherDataManager singleton. Each test builds bare CityWeather entries
 * with city(), feeds them to addCityWeather, and reads the resulting city order back through
 * ids(). The cases pin how entries merge by city id, how a located city takes the first slot, how
 * the home city falls back to the first entry, and how temperatures convert in each unit. Every
 * test reaches the manager through manager(), so waitForInit has run before any call.
 */
package com.garbera.iweather.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.garbera.iweather.AppTestBase;
import com.garbera.iweather.data.City;
import com.garbera.iweather.data.CityWeather;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class WeatherDataManagerTest extends AppTestBase {

    /**
     * Only the City part is filled (id, the name "city <id>", and the located flag); the forecast
     * fields stay unset.
     */
    private static CityWeather city(String id, boolean located) {
        City city = new City();
        city.setId(id);
        city.setName("city " + id);
        city.setLoc(located);
        CityWeather weather = new CityWeather();
        weather.setCity(city);
        return weather;
    }

    private WeatherDataManager manager() {
        waitForInit();
        return WeatherDataManager.getInstance();
    }

    private String ids() {
        StringBuilder ids = new StringBuilder();
        for (City city : WeatherDataManager.getInstance().getCitys()) {
            // A star marks a located city, so "b* a" reads as located b first, then a.
            ids.append(city.getId()).append(city.isLoc() ? "*" : "").append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void addReplacesKnownCitiesInPlaceAndAppendsNewOnes() {
        WeatherDataManager manager = manager();
        assertEquals(0, manager.addCityWeather(city("a", false)));
        assertEquals(1, manager.addCityWeather(city("b", false)));
        CityWeather newer = city("a", false);
        // This has the same id as the first entry, so the index stays 0 and the new object takes
        // the old one's place, as assertSame checks.
        assertEquals(0, manager.addCityWeather(newer));
        assertSame(newer, manager.getFirstCityWeather());
        assertEquals("a b", ids());
        assertEquals(-1, manager.addCityWeather((CityWeather) null));
    }

    @Test
    public void locatedCityGoesFirstAndReplacesTheLastLocatedOne() {
        WeatherDataManager manager = manager();
        manager.addCityWeather(city("a", false));
        manager.addCityWeather(city("b", false));
        // Located b moves to index 0 and its unlocated entry is dropped, which gives "b* a" rather
        // than three entries.
        assertEquals(0, manager.addCityWeather(city("b", true)));
        assertEquals("b* a", ids());
        // A second located city replaces b instead of pushing it down the list.
        assertEquals(0, manager.addCityWeather(city("c", true)));
        assertEquals("c* a", ids());
        assertEquals("c", manager.getLocCityid());
        // After the stored location id is cleared, isLocCityid("c") is false even though c was
        // added as located.
        manager.getWeatherData().setLocCityid(null);
        assertFalse(manager.isLocCityid("c"));
    }

    @Test
    public void listAddMergesByIdIgnoringTheLocatedFlag() {
        WeatherDataManager manager = manager();
        manager.addCityWeather(city("a", true));
        // Expected "a b" has no star: the unlocated a takes the located one's slot, and the second
        // b merges into the first instead of adding a third entry.
        manager.addCityWeather(new ArrayList<>(Arrays.asList(city("b", false), city("a", false), city("b", false))));
        assertEquals("a b", ids());
    }

    @Test
    public void homeCityFallsBackToTheFirstCity() {
        WeatherDataManager manager = manager();
        assertEquals("", manager.getHomeCityid());
        manager.addCityWeather(city("a", false));
        manager.addCityWeather(city("b", false));
        // An id that is not in the list falls back to the first city, and that fallback is also
        // written into the weather data.
        manager.saveHomeCityid("gone");
        assertEquals("a", manager.getHomeCityid());
        assertEquals("a", manager.getWeatherData().getHomeCityid());
        manager.saveHomeCityid("b");
        assertEquals("b", manager.getHomeCityid());
        assertEquals(1, manager.getIndexByCityid("b"));
    }

    @Test
    public void temperaturesFollowTheUnit() {
        WeatherDataManager manager = manager();
        assertEquals(21, manager.transformTemp(21));
        // In the starting unit, values round to the nearest whole number: 25.4 gives 25 and -2.6
        // gives -3.
        assertEquals(25, manager.transformTemp(25.4f));
        assertEquals(-1, manager.transformTemp(-1.0f));
        assertEquals(-3, manager.transformTemp(-2.6f));
        // After changeUnit, the int calls fit integer arithmetic: 21 * 9 / 5 is 37 (189 / 5
        // truncated), plus 32 gives 69. The float calls round, so 25.3 gives 77.54 and then 78.
        manager.changeUnit();
        assertEquals(69, manager.transformTemp(21));
        assertEquals(-40, manager.transformTemp(-40));
        assertEquals(78, manager.transformTemp(25.3f));
        assertEquals(77, manager.transformTemp(25.0f));
    }
}
