/*
 * Drives SearchCityActivity. Text is typed into the search field and a search is started by the
 * search image, the keyboard's search action or the enter key; result rows are then read from the
 * list's adapter. Picking a row adds that city first in the shared weather data, broadcasts an
 * update with its position and closes the screen. Other tests cover the adapter's data swap,
 * Chinese results under a Chinese locale, the network error for an unknown name, and an empty
 * search, the clear button and back.
 */
package com.garbera.iweather.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbera.iweather.AppTestBase;
import com.smart.iweather.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.garbera.iweather.citymanager.StringListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SearchCityTest extends AppTestBase {

    private SearchCityActivity search;
    private ListView list;

    private void open() {
        waitForInit();
        search = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
        list = search.findViewById(R.id.citylistView);
    }

    private void type(String text) {
        ((EditText) search.findViewById(R.id.citysearchtext)).setText(text);
    }

    /**
     * Builds the row view directly from the adapter, so no list layout is needed; each row is a
     * TextView.
     */
    private String row(int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void searchShowsRowsAndATapAddsTheCity() {
        open();
        type("new");
        search.findViewById(R.id.search_image).performClick();
        // "new" must give exactly two rows in this order, with name, country and region joined as
        // shown.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Newcastle upon Tyne, United Kingdom,England", row(0));
        assertEquals("New York, United States,New York", row(1));

        List<Intent> updates = new ArrayList<>();
        // The receiver is registered before the tap so that it captures the broadcast sent when
        // the city is added.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter("com.sinozo.action.update_weather"));
        // Clicks row 1 (New York) with id 1; the city must then be first in the stored list and
        // the broadcast must carry position 0.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor(search::isFinishing);
        assertEquals("New York", WeatherDataManager.getInstance().getFirstCityWeather().getCity().getName());
        assertEquals(0, updates.get(0).getIntExtra("position", -1));
    }

    @Test
    public void rowsComeFromTheLastListGiven() {
        StringListAdapter adapter = new StringListAdapter(app, R.layout.search_city_listview_items,
                new ArrayList<>(Arrays.asList("Paris, France")));
        // setDatas replaces the initial single-entry list, so index 1 comes from the new list.
        adapter.setDatas(new ArrayList<>(Arrays.asList("London, United Kingdom", "New York, United States")));
        assertEquals("New York, United States", adapter.getItem(1));
    }

    @Test
    public void keyboardSearchFindsChineseNamesInChinese() {
        // The default locale is switched before open so results come back in Chinese; the finally
        // block restores US so later tests are not affected.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            open();
            type("纽");
            EditText field = search.findViewById(R.id.citysearchtext);
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor(() -> list.getAdapter().getCount() == 2);
            assertEquals("纽卡斯尔, 英国,英格兰", row(0));
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void enterKeySearchesAndUnknownNameIsANetworkError() {
        open();
        type("Atlantis");
        // onEditorAction must return true for an enter key press even with IME_ACTION_NONE. A name
        // with no match must end in the network error toast and an empty list.
        assertTrue(search.onEditorAction(search.findViewById(R.id.citysearchtext), EditorInfo.IME_ACTION_NONE,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        waitFor(() -> app.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void emptyTextDoesNothingAndClearEmptiesTheField() {
        open();
        // Searching with an empty field must show no toast at all.
        search.findViewById(R.id.search_image).performClick();
        idle();
        assertNull(ShadowToast.getLatestToast());
        type("Paris");
        search.findViewById(R.id.del_text_button).performClick();
        idle();
        assertEquals("", ((EditText) search.findViewById(R.id.citysearchtext)).getText().toString());
        search.findViewById(R.id.back_image).performClick();
        assertTrue(search.isFinishing());
        // Backing out without picking a row must leave no stored city.
        assertFalse(WeatherDataManager.getInstance().getCitys().size() > 0);
    }
}
