/*
 * Starts WeatherAlarmService with an alarmIndex extra and checks what gets refreshed. Index 3
 * refetches every saved city, index 4 locates the device again and replaces the located city, and
 * with no network nothing changes. Saved cities get their update value set to 1000 first, so a
 * refetch shows up as a larger value.
 */
package com.garbera.iweather.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garbera.iweather.AppTestBase;
import com.garbera.iweather.data.CityWeather;
import com.garbera.iweather.main.WeatherDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WeatherAlarmServiceTest extends AppTestBase {

    private void alarm(int index) {
        Intent intent = new Intent(app, WeatherAlarmService.class).putExtra("alarmIndex", index);
        // create() and then startCommand(flags 0, startId 1) run onCreate and onStartCommand as a
        // single system start would.
        Robolectric.buildService(WeatherAlarmService.class, intent).create().startCommand(0, 1);
    }

    private void ageAll() {
        for (CityWeather city : WeatherDataManager.getInstance().getWeatherData().getData()) {
            // A marker value: any city that gets refetched ends up with a larger update.
            city.setUpdate(1000);
        }
    }

    @Test
    public void index3RefetchesEverySavedCity() throws Exception {
        waitForInit();
        saveCities(BEIJING, LONDON);
        ageAll();
        setNetwork(true);
        alarm(3);
        // Waits until every saved city has moved past the marker.
        waitFor(() -> WeatherDataManager.getInstance().getWeatherData().getData().stream().allMatch(c -> c.getUpdate() > 1000));
        // Reloads the stored data, as a new process would, so the check covers what was saved, not
        // only what is held in memory.
        WeatherDataManager.getInstance().init(app);
        assertEquals(2, WeatherDataManager.getInstance().getCitys().size());
        assertTrue(WeatherDataManager.getInstance().getFirstCityWeather().getUpdate() > 1000);
    }

    @Test
    public void index4LocatesAgainAndRefreshesTheLocatedCity() throws Exception {
        waitForInit();
        saveCities(LONDON);
        CityWeather located = WeatherDataManager.getInstance().getFirstCityWeather();
        // Marks the saved entry as the located city and stores its id, as a located add does.
        located.getCity().setLoc(true);
        WeatherDataManager.getInstance().saveLocCityid(LONDON);
        setNetwork(true);
        // A position the server resolves to TOKYO, different from the located LONDON.
        placeDevice(35.66, 139.70);
        alarm(4);
        waitFor(() -> TOKYO.equals(WeatherDataManager.getInstance().getLocCityid()));
        // The located city is replaced rather than added, so the count stays at 1.
        assertEquals(1, WeatherDataManager.getInstance().getCitys().size());
        assertEquals(TOKYO, WeatherDataManager.getInstance().getFirstCity().getId());
    }

    @Test
    public void withoutNetworkNothingIsFetched() throws Exception {
        waitForInit();
        saveCities(BEIJING);
        ageAll();
        setNetwork(false);
        alarm(3);
        // Half a second for any worker the service started, then the looper is drained; the value
        // must still be the marker.
        Thread.sleep(500);
        idle();
        assertEquals(1000, WeatherDataManager.getInstance().getFirstCityWeather().getUpdate());
    }
}
