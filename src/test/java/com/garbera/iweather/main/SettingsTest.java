/*
 * Drives SettingActivity2: the temperature unit popup and the automatic update switch with its
 * interval popup. Every click goes through click, which idles afterwards. Popup choices go through
 * choose, which takes the latest dialog, taps an item and confirms. The unit test checks that the
 * change reaches the main screen's temperature, and the update test checks the scheduled alarm
 * through Robolectric's shadow alarm manager.
 */
package com.garbera.iweather.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbera.iweather.AppTestBase;
import com.smart.iweather.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

    private SettingActivity2 settings;

    private void open() {
        settings = Robolectric.buildActivity(SettingActivity2.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        settings.findViewById(id).performClick();
        idle();
    }

    /** Picks an item of the open popup and confirms it. */
    private void choose(int item) {
        Dialog popup = ShadowDialog.getLatestDialog();
        ((ViewGroup) popup.findViewById(R.id.ll_item)).getChildAt(item).performClick();
        popup.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    /**
     * Returns the first scheduled alarm whose interval is not exactly 1200100 ms, or null when no
     * other alarm exists, so checks see only the update alarm.
     */
    private ShadowAlarmManager.ScheduledAlarm updateAlarm() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.getIntervalMs() != 1200100L) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void unitPopupSwitchesEveryTemperature() throws Exception {
        grantPermissions();
        waitForInit();
        // London is stored and the main screen built before settings open, so a page exists to
        // show the converted temperature.
        saveCities(LONDON);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        idle();
        main.findViewById(R.id.setting_txt).performClick();
        assertEquals(SettingActivity2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        open();
        assertEquals(app.getString(R.string.celsius), text(R.id.txt_temperature_unit));
        click(R.id.rl_temperature_unit);
        // Item 1 of the unit popup is Fahrenheit; choosing it clears the unit flag, changes the
        // label and shows the success toast.
        choose(1);
        assertFalse(WeatherDataManager.getInstance().getUnitC());
        assertEquals(app.getString(R.string.Fahrenheit), text(R.id.txt_temperature_unit));
        assertEquals(app.getString(R.string.unit_change_sucess), ShadowToast.getTextOfLatestToast());

        // An extra idle lets the main screen process the change before its page is read.
        idle();
        int celsius = (int) WeatherDataManager.getInstance().getFirstCityWeather().getForecast().getCurtemp();
        TextView current = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.tv_current_tem);
        // The expected text uses integer arithmetic: 18 gives 18*18/10 + 32 = 32 + 32 = 64, with
        // 32.4 truncated, shown as "64°".
        assertEquals(celsius * 18 / 10 + 32 + "°", current.getText().toString());
    }

    @Test
    public void autoUpdateSwitchArmsTheAlarmAtTheChosenInterval() {
        waitForInit();
        open();
        // With default settings the update alarm repeats hourly.
        assertEquals(AlarmManager.INTERVAL_HOUR, updateAlarm().getIntervalMs());
        // Switching off clears the flag, shows the off tip, removes the alarm and disables the
        // interval row, so clicking that row opens no dialog.
        click(R.id.rl_update);
        assertFalse(WeatherDataManager.getInstance().isAutoUpdateWeather());
        assertEquals(app.getString(R.string.autoupdate_weather_off_tips), ShadowToast.getTextOfLatestToast());
        assertNull(updateAlarm());
        assertFalse(settings.findViewById(R.id.rl_update_time).isEnabled());
        click(R.id.rl_update_time);
        assertNull(ShadowDialog.getLatestDialog());

        click(R.id.rl_update);
        assertTrue(settings.findViewById(R.id.rl_update_time).isEnabled());
        click(R.id.rl_update_time);
        assertNotNull(ShadowDialog.getLatestDialog());
        // Item 2 of the interval popup is 6 hours.
        choose(2);
        assertEquals("6" + app.getString(R.string.hours), text(R.id.txt_update_time));
        // Switching off and on again re-arms the alarm at 6 hours, so the chosen interval is kept
        // across the toggle.
        click(R.id.rl_update);
        click(R.id.rl_update);
        assertEquals(6 * AlarmManager.INTERVAL_HOUR, updateAlarm().getIntervalMs());

        // The cancel image finishes the screen.
        click(R.id.iv_setting_cancle);
        assertTrue(settings.isFinishing());
    }
}
