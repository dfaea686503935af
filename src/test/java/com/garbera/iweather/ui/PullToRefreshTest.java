/*
 * Drives a pull-to-refresh on MainActivity end to end. showCity stores London with a chosen data
 * age and opens the activity, pull sends a drag to the page's touch layer, and waitForToast waits
 * for the outcome. Data 11 minutes old is fetched again, data one minute old is left alone, and a
 * city id the server has no city for ends in the failure toast.
 */
package com.garbera.iweather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garbera.iweather.AppTestBase;
import com.garbera.iweather.data.CityWeather;
import com.garbera.iweather.main.MainActivity;
import com.garbera.iweather.main.WeatherDataManager;
import com.smart.iweather.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class PullToRefreshTest extends AppTestBase {

    private MainActivity showCity(long age) throws Exception {
        grantPermissions();
        waitForInit();
        saveCities(LONDON);
        // Backdates the update time by age ms, so each test chooses between old and new data.
        WeatherDataManager.getInstance().getFirstCityWeather().setUpdate(System.currentTimeMillis() - age);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        idle();
        return main;
    }

    /** A finger pulling the page down, as the user does. */
    private void pull(MainActivity main) {
        View page = main.getSupportFragmentManager().getFragments().get(0).getView();
        View layer = page.findViewById(R.id.touch_intercept_layer);
        // Event times grow by y ms, which keeps the gesture in time order. The drag runs from y 50
        // to 450 in 30 px steps, 400 px in all.
        long down = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 450; y += 30) {
            layer.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layer.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 100, 450, 0));
    }

    private void waitForToast(int text) {
        // Polls until the latest toast shows the given string resource.
        waitFor(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void oldDataIsFetchedAgain() throws Exception {
        MainActivity main = showCity(11 * 60 * 1000);
        long before = WeatherDataManager.getInstance().getFirstCityWeather().getUpdate();
        pull(main);
        waitForToast(R.string.update_sucess);
        CityWeather fresh = WeatherDataManager.getInstance().getFirstCityWeather();
        assertTrue(fresh.getUpdate() > before);
        // There is still one city, so the fresh reply replaced London rather than being added.
        assertEquals(1, WeatherDataManager.getInstance().getCitys().size());
        assertEquals("London", ((android.widget.TextView) main.findViewById(R.id.city_text)).getText().toString());
    }

    @Test
    public void newDataWaits() throws Exception {
        MainActivity main = showCity(60 * 1000);
        pull(main);
        waitForToast(R.string.update_later);
        // No 20 s timeout stays pending to show update_fail after it: a cancelled Timer refuses tasks.
        Field field = WeatherInfoFragment2.class.getDeclaredField("refreshTimer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(main.getSupportFragmentManager().getFragments().get(0));
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void emptyReplyFails() throws Exception {
        MainActivity main = showCity(11 * 60 * 1000);
        // The server has no city for this id, so the backend answers result false with an empty
        // datas.
        WeatherDataManager.getInstance().getFirstCityWeather().getCity().setId("999999");
        pull(main);
        waitForToast(R.string.update_fail);
    }
}
