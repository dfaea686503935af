/*
 * Exercises MainActivity: the permission request and its denial, locating the device and storing
 * the located city first, one pager page per saved city with its weather details, and paging
 * driven by broadcasts, new intents and the back key. launch waits for init, builds the activity
 * with from = 1 and idles. Tests that need cities save them before launch because the pages are
 * built from the saved list on setup. Results are read from the shared WeatherDataManager, from
 * toasts, and from the activity's viewPager, cityText, locIcon and weatherView fields.
 */
package com.garbera.iweather.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbera.iweather.AppTestBase;
import com.garbera.iweather.data.CityWeather;
import com.garbera.iweather.data.WeatherResources;
import com.smart.iweather.R;
import com.thwww.weatherview.widget.WeatherView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    /**
     * from = 1 matches the extra the splash screen sends when it opens this activity.
     */
    private ActivityController<MainActivity> launch() {
        waitForInit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("from", 1)).setup();
        idle();
        return controller;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void deniedPermissionClosesTheScreen() {
        MainActivity main = launch().get();
        // The request must ask for every entry of PermissionConstants.requiredPermissions.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(PermissionConstants.requiredPermissions.length, asked.length);

        // Request code 1, with the second of three results denied; any denial must show the deny
        // toast and finish the screen.
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.deny_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void grantedPermissionsLocateTheDevice() {
        // The device position is placed before launch; these coordinates are expected to resolve
        // to Beijing.
        placeDevice(39.91, 116.39);
        MainActivity main = launch().get();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        grantPermissions();
        // Permissions are granted before the callback, which then reports all zeros, the value of
        // PERMISSION_GRANTED; locating is expected to follow.
        main.onRequestPermissionsResult(1, asked, new int[]{0, 0, 0});

        // The success toast naming Beijing marks the end of locating. After it, the city must be
        // first in the list, flagged as located, stored as the located id, shown as the title and
        // marked by the location icon.
        waitFor(() -> app.getString(R.string.loc_sucess, "Beijing").equals(ShadowToast.getTextOfLatestToast()));
        CityWeather located = WeatherDataManager.getInstance().getFirstCityWeather();
        assertEquals(BEIJING, located.getCity().getId());
        assertTrue(located.getCity().isLoc());
        assertEquals(BEIJING, WeatherDataManager.getInstance().getLocCityid());
        assertEquals("Beijing", main.cityText.getText().toString());
        assertEquals(View.VISIBLE, main.locIcon.getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void noFixShowsLocationFailure() {
        // Permissions are granted but no position is placed, so locating must fail and no city may
        // be stored.
        grantPermissions();
        launch();
        waitFor(() -> app.getString(R.string.loc_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, WeatherDataManager.getInstance().getCitys().size());
    }

    @Test
    public void pagesShowEachSavedCity() throws Exception {
        grantPermissions();
        waitForInit();
        saveCities(BEIJING, LONDON);
        MainActivity main = launch().get();

        assertEquals(2, main.viewPager.getAdapter().getCount());
        assertEquals("Beijing", main.cityText.getText().toString());
        // locIcon is GONE because cities saved this way are not flagged as located.
        assertEquals(View.GONE, main.locIcon.getVisibility());
        CityWeather beijing = WeatherDataManager.getInstance().getFirstCityWeather();
        // A separate WeatherView given the same mapped type supplies the expected background
        // colour, so no colour is written into the test.
        int type = WeatherResources.query(beijing.getForecast().getType());
        WeatherView probe = new WeatherView(app, null);
        probe.setWeather(type);
        assertEquals(((ColorDrawable) probe.getBackground()).getColor(), ((ColorDrawable) main.weatherView.getBackground()).getColor());

        // Fragment 0 is Beijing's page, and its texts must match the stored forecast; for example,
        // a low of 3 and a high of 12 show as "3°/12°".
        View page = main.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals((int) beijing.getForecast().getCurtemp() + "°", text(page, R.id.tv_current_tem));
        assertEquals(app.getString(WeatherResources.getWeatherString(beijing.getForecast().getType())),
                text(page, R.id.tv_current_des));
        assertEquals(beijing.getForecast().getWeather().getLowtemp() + "°/" + beijing.getForecast().getWeather().getHightemp() + "°",
                text(page, R.id.tv_min_max_tem));
        assertEquals(beijing.getForecast().getHumidity(), text(page, R.id.air_humidity));
        assertEquals(app.getString(R.string.uv_index) + " " + beijing.getForecast().getUv(), text(page, R.id.tv_uv_index));
        assertEquals(app.getString(R.string.sun_moon), text(page, R.id.sun_title_text_view));

        LinearLayout days = page.findViewById(R.id.ll_weather);
        // Five day rows are expected, the first labelled today, plus 24 hour items of which
        // exactly one is labelled now.
        assertEquals(5, days.getChildCount());
        assertEquals(app.getString(R.string.today), text(days.getChildAt(0), R.id.forecastday_week_text));
        assertTrue(((ImageView) days.getChildAt(1).findViewById(R.id.forecastday_nweather_image)).getDrawable() != null);
        // The horizontal list's first child is the LinearLayout that holds the hour items.
        LinearLayout hours = (LinearLayout) ((android.view.ViewGroup) page.findViewById(R.id.hlv_list_view)).getChildAt(0);
        assertEquals(24, hours.getChildCount());
        int nowItems = 0;
        for (int i = 0; i < 24; i++) {
            nowItems += text(hours.getChildAt(i), R.id.forecast_time_text).equals(app.getString(R.string.now)) ? 1 : 0;
        }
        assertEquals(1, nowItems);

        main.viewPager.setCurrentItem(1);
        idle();
        assertEquals("London", main.cityText.getText().toString());
    }

    @Test
    public void broadcastsNewIntentsAndBackFollowTheCities() throws Exception {
        grantPermissions();
        waitForInit();
        saveCities(BEIJING, LONDON, TOKYO);
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();

        // The update broadcast with position 2 jumps the pager to Tokyo. After Tokyo is removed
        // from the live list, the change broadcast must rebuild the pager with two pages and put
        // London in the title.
        main.sendBroadcast(new Intent("com.sinozo.action.update_weather").putExtra("position", 2));
        idle();
        assertEquals(2, main.viewPager.getCurrentItem());
        assertEquals("Tokyo", main.cityText.getText().toString());
        WeatherDataManager.getInstance().getWeatherData().getData().remove(2);
        main.sendBroadcast(new Intent("com.sinozo.action.change_weather"));
        idle();
        assertEquals(2, main.viewPager.getAdapter().getCount());
        assertEquals("London", main.cityText.getText().toString());

        // A widget intent carrying "homeCityId" must select page 0, while one carrying a city id
        // selects that city's page.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("widgetCityId", "homeCityId")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertEquals(0, main.viewPager.getCurrentItem());
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("widgetCityId", LONDON)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertEquals(1, main.viewPager.getCurrentItem());

        // The first back press only shows the exit question toast; only the second one finishes
        // the screen.
        main.onBackPressed();
        assertEquals(app.getString(R.string.exitQuestion), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
