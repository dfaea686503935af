/*
 * Checks that the manager's saved state outlives a restart. Values are saved, the process is
 * replaced with newProcess and app.onCreate, and after waitForInit a fresh singleton must read
 * them back. A second test pins the hex text that ObjectStore produces and parses.
 */
package com.garbera.iweather.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.garbera.iweather.AppTestBase;
import com.garbera.iweather.main.WeatherDataManager;

import org.junit.Test;

public class SavedStateTest extends AppTestBase {

    @Test
    public void settingsAndCitiesSurviveANewProcess() throws Exception {
        waitForInit();
        saveCities(BEIJING, LONDON);
        WeatherDataManager manager = WeatherDataManager.getInstance();
        manager.saveHomeCityid(LONDON);
        manager.saveLocCityid(BEIJING);
        manager.saveUnit(false);
        manager.setAutoLoc(false);
        manager.setAutoUpdateWeather(false);
        String stored = app.getSharedPreferences("weatherdata.bat", Context.MODE_PRIVATE).getString("weatherdata", "");
        // The stored text equals its upper case, so it has no lower-case letters and no name such
        // as London is stored as written. This fits the upper-case hex that bytesToHexString
        // gives.
        assertEquals(stored, stored.toUpperCase());

        newProcess();
        app.onCreate();
        waitForInit();
        manager = WeatherDataManager.getInstance();
        assertEquals(2, manager.getCitys().size());
        assertEquals("London", manager.getCitys().get(1).getName());
        assertEquals(LONDON, manager.getHomeCityid());
        assertEquals(BEIJING, manager.getLocCityid());
        assertFalse(manager.getUnitC());
        assertFalse(manager.isAutoLoc());
        assertFalse(manager.isAutoUpdateWeather());
    }

    @Test
    public void hexRoundTripsAndRefusesBadHex() {
        byte[] bytes = {0, 5, -1, 127, -128, 0x3F};
        // Negative bytes come out in two's complement: -1 gives FF and -128 gives 80.
        assertEquals("0005FF7F803F", ObjectStore.bytesToHexString(bytes));
        // Surrounding spaces and lower-case digits are accepted. An odd length ("ABC") or a
        // non-hex digit ("0G") gives null, as does a key with nothing stored.
        assertArrayEquals(bytes, ObjectStore.StringToBytes(" 0005ff7f803f "));
        assertNull(ObjectStore.StringToBytes("ABC"));
        assertNull(ObjectStore.StringToBytes("0G"));
        assertNull(ObjectStore.readObject(app, "weatherdata.bat", "missing"));
    }
}
