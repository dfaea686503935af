/*
 * Drives the city manager screen (AddCityActivity) against cities stored through the shared
 * WeatherDataManager. The tests cover tapping a row to jump to that city's page in MainActivity,
 * swiping a row open, deleting, the long-press edit mode with its own delete list, drag
 * reordering, and the ten-city cap on adding. Cities are saved before the activity is built
 * because the list is filled from the stored cities on setup. Rows are fetched only after a forced
 * measure and layout, and savedIds reads back the stored order to check each result.
 */
package com.garbera.iweather.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbera.iweather.AppTestBase;
import com.garbera.iweather.data.CityWeather;
import com.smart.iweather.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class CityManagerTest extends AppTestBase {

    /**
     * Activity under test; open and several tests reassign it, and row and drag read their lists
     * from it.
     */
    private AddCityActivity manager;

    /**
     * Cities are saved before the activity is built so its list is filled on setup; idle
     * afterwards lets work posted during setup run before rows are touched.
     */
    private void open(String... ids) throws Exception {
        grantPermissions();
        waitForInit();
        saveCities(ids);
        manager = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        idle();
    }

    /**
     * Measures the list at an exact 480x800 and lays it out so holders exist for visible
     * positions; without this findViewHolderForAdapterPosition returns null and reading itemView
     * throws.
     */
    private View row(int list, int position) {
        RecyclerView recycler = manager.findViewById(list);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads city ids in stored order from the shared weather data; tests compare this list after a
     * delete, a save or a drag.
     */
    private ArrayList<String> savedIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (CityWeather city : WeatherDataManager.getInstance().getWeatherData().getData()) {
            ids.add(city.getCity().getId());
        }
        return ids;
    }

    @Test
    public void rowsShowTheSavedCitiesAndATapShowsThatPage() throws Exception {
        grantPermissions();
        waitForInit();
        saveCities(BEIJING, LONDON);
        // MainActivity is built before the manager so it is alive to receive the jump to the
        // tapped city's page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        idle();
        // Robolectric only records the started intent, so the test checks its target and then
        // builds AddCityActivity itself.
        main.findViewById(R.id.home_txt).performClick();
        assertEquals(AddCityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        manager = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        // Position 1 is London because saveCities stored Beijing first, then London.
        View london = row(R.id.rc_city_manager, 1);
        assertEquals("London", ((TextView) london.findViewById(R.id.txt_manager_city)).getText().toString());
        CityWeather weather = WeatherDataManager.getInstance().getCityWeatherById(LONDON);
        // The row shows the current temperature cast to int, which drops the fraction: 18.7
        // becomes "18°".
        assertEquals((int) weather.getForecast().getCurtemp() + "°",
                ((TextView) london.findViewById(R.id.txt_manager_temperature)).getText().toString());
        // Tapping the left part of a row must close the manager and move the still-live main
        // screen to page 1 with London as its title.
        london.findViewById(R.id.rl_left).performClick();
        idle();
        assertTrue(manager.isFinishing());
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals("London", main.cityText.getText().toString());
    }

    @Test
    public void aTapAfterADeleteShowsTheTappedCity() throws Exception {
        grantPermissions();
        waitForInit();
        saveCities(BEIJING, LONDON, TOKYO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        idle();
        manager = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        // London's holder is fetched before row 0's delete area is tapped, and the check is that
        // tapping this same view afterwards still leads to London's page.
        View london = row(R.id.rc_city_manager, 1);
        row(R.id.rc_city_manager, 0).findViewById(R.id.ll_right).performClick();
        london.findViewById(R.id.rl_left).performClick();
        idle();
        assertEquals("London", main.cityText.getText().toString());
    }

    /**
     * Sends the event straight to the row's onTouchEvent, skipping dispatchTouchEvent and any
     * parent interception; only x varies, y stays at 20.
     */
    private static void touch(View swipe, int action, int x) {
        long now = SystemClock.uptimeMillis();
        swipe.onTouchEvent(MotionEvent.obtain(now, now, action, x, 20, 0));
    }

    @Test
    public void aDragOnTheOpenMenuMovesTheWholeRow() throws Exception {
        open(BEIJING, LONDON);
        ViewGroup swipe = (ViewGroup) row(R.id.rc_city_manager, 1);
        View content = swipe.getChildAt(0);
        View menu = swipe.getChildAt(1);
        // A 300 px leftward drag from x 400 to 100 opens the menu, which leaves the content
        // shifted left by exactly the menu width.
        touch(swipe, MotionEvent.ACTION_DOWN, 400);
        touch(swipe, MotionEvent.ACTION_MOVE, 100);
        touch(swipe, MotionEvent.ACTION_UP, 100);
        assertEquals(-menu.getWidth(), content.getLeft());

        // With the menu open, a 20 px rightward drag from 440 to 460 puts the content at 20 -
        // menuWidth and keeps the menu against the content's right edge, so the row moves as one
        // piece.
        touch(swipe, MotionEvent.ACTION_DOWN, 440);
        touch(swipe, MotionEvent.ACTION_MOVE, 460);
        assertEquals(20 - menu.getWidth(), content.getLeft());
        assertEquals(content.getRight(), menu.getLeft());
    }

    @Test
    public void deleteRemovesAnyCityButTheLocatedOne() throws Exception {
        open(BEIJING, LONDON, TOKYO);
        WeatherDataManager.getInstance().saveLocCityid(BEIJING);
        // Rebuilt because the first instance was set up before Beijing was marked as the located
        // city.
        manager = Robolectric.buildActivity(AddCityActivity.class).setup().get();

        // Beijing is the located city, so a tap on its delete area must leave it stored.
        row(R.id.rc_city_manager, 0).findViewById(R.id.ll_right).performClick();
        View london = row(R.id.rc_city_manager, 1).findViewById(R.id.ll_right);
        // London's delete area is tapped twice, and the expected result is Beijing then Tokyo, so
        // London is the city removed.
        london.performClick();
        london.performClick();
        idle();
        assertEquals(2, savedIds().size());
        assertEquals(BEIJING, savedIds().get(0));
        assertEquals(TOKYO, savedIds().get(1));
    }

    @Test
    public void editModeSavesOrCancelsItsChanges() throws Exception {
        open(BEIJING, LONDON, TOKYO);
        // A long press switches to edit mode: the long-press panel becomes visible and the normal
        // list becomes invisible.
        row(R.id.rc_city_manager, 1).findViewById(R.id.rl_left).performLongClick();
        assertEquals(View.VISIBLE, manager.findViewById(R.id.rl_long_press).getVisibility());
        assertEquals(View.INVISIBLE, manager.findViewById(R.id.activity_city_manager).getVisibility());

        // A delete in the edit list followed by cancel must leave all three stored cities and
        // bring back the normal list.
        row(R.id.rc_city_manager_delete, 2).findViewById(R.id.iv_delete).performClick();
        manager.findViewById(R.id.iv_cancel).performClick();
        assertEquals(3, savedIds().size());
        assertEquals(View.VISIBLE, manager.findViewById(R.id.activity_city_manager).getVisibility());

        row(R.id.rc_city_manager, 0).findViewById(R.id.rl_left).performLongClick();
        View tokyo = row(R.id.rc_city_manager_delete, 2).findViewById(R.id.iv_delete);
        tokyo.performClick();
        // Two taps on Tokyo's delete and then save must leave two cities with London second, so
        // Tokyo is the one removed.
        tokyo.performClick();
        manager.findViewById(R.id.tv_save).performClick();
        assertEquals(2, savedIds().size());
        assertEquals(LONDON, savedIds().get(1));
        // init is run again and the count must still be two, so the saved change has to survive a
        // fresh init, not just sit in memory.
        WeatherDataManager.getInstance().init(app);
        assertEquals(2, savedIds().size());
    }

    @Test
    public void addOpensSearchUntilTenCities() throws Exception {
        open(BEIJING, LONDON);
        manager.findViewById(R.id.fm_add_city).performClick();
        assertEquals(SearchCityActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());

        // Appending eight copies of the first city to the live list raises the count from 2 to 10
        // without storing anything; the rebuilt manager must then show the delete tip and start no
        // search.
        ArrayList<CityWeather> cities = WeatherDataManager.getInstance().getWeatherData().getData();
        for (int i = 0; i < 8; i++) {
            cities.add(cities.get(0));
        }
        manager = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        manager.findViewById(R.id.fm_add_city).performClick();
        assertEquals(app.getString(R.string.delete_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(manager).getNextStartedActivity());
    }

    /**
     * Dispatches a vertical drag through the edit list at x 40, with the down event, ten move
     * events and the up event all sharing one downTime.
     */
    private void drag(int fromY, int toY) {
        RecyclerView recycler = manager.findViewById(R.id.rc_city_manager_delete);
        long down = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 40, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            // Each of the ten steps moves an equal share using integer division: from 96 to 170
            // gives y 103, 110, 118 and so on up to 170. The list is laid out again after every
            // step so moved holders get their new positions.
            int y = fromY + (toY - fromY) * step / 10;
            recycler.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 40, y, 0));
            recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 480, 800);
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 40, toY, 0));
        idle();
    }

    @Test
    public void dragReordersAllButTheFirstRow() throws Exception {
        open(BEIJING, LONDON, TOKYO);
        row(R.id.rc_city_manager, 0).findViewById(R.id.rl_left).performLongClick();
        // Called only to measure and lay out the edit list before dragging; the returned view is
        // not used.
        row(R.id.rc_city_manager_delete, 0);
        // The expected order Beijing, Tokyo, London means the drag from y 96 moved London below
        // Tokyo and the drag from y 32 left Beijing first.
        drag(96, 170);
        drag(32, 170);
        manager.findViewById(R.id.tv_save).performClick();
        assertEquals(Arrays.asList(BEIJING, TOKYO, LONDON), savedIds());
    }
}
