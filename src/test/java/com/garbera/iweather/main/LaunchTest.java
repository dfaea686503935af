/*
 * Checks the cold start path. The launcher intent opens the splash, which starts MainActivity with
 * from = 1 and finishes itself after one second: not by 900 ms, but by 1100 ms. The test then
 * waits for init, expects the common data to hold a sign, and builds MainActivity from the same
 * intent to check that its pager exists.
 */
package com.garbera.iweather.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garbera.iweather.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class LaunchTest extends AppTestBase {

    @Test
    public void splashOpensMainActivityAfterOneSecond() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // idleFor advances the paused main looper's clock, so checking at 900 ms and again 200 ms
        // later bounds the splash delay between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(shadowOf(splash).getNextStartedActivity() == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("from", 0));
        assertTrue(splash.isFinishing());

        waitForInit();
        assertNotNull(IWeatherApp.getCommonData().getSign());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        assertNotNull(main.get().viewPager);
    }
}
