/*
 * Base for Robolectric tests that run the whole app. Before each test the default time zone is UTC
 * and the weather server is started. After each test, teardown waits for the init thread and then
 * clears the static singletons. The helpers act as device and user: they grant permissions, switch
 * Wi-Fi, deliver a GPS fix, pump the main looper until a condition holds, run calls on a worker
 * thread, and store cities fetched through WeatherFetcher. Tests usually call waitForInit, then
 * saveCities, then trigger the code under test and waitFor its effect.
 */
package com.garbera.iweather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.garbera.iweather.data.CityWeather;
import com.garbera.iweather.http.getWeather.Citydata;
import com.garbera.iweather.http2.WeatherFetcher;
import com.garbera.iweather.main.IWeatherApp;
import com.garbera.iweather.main.PermissionConstants;
import com.garbera.iweather.main.WeatherDataManager;
import com.garbera.iweather.system.DeviceInfo;
import com.garbera.iweather.ui.SwipeDelete;
import com.garbera.iweather.util.AppUtils;
import com.alibaba.fastjson.JSONArray;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import weatherserver.WeatherServer;

/**
 * Starts the weather server stand-in, does the user's and the host's part (permissions, network,
 * position) and resets the app's process-wide singletons after each test, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * City ids the local server answers for; tests compare fetched and located ids against these.
     */
    public static final String BEIJING = "101924";
    public static final String LONDON = "328328";
    public static final String TOKYO = "226396";

    protected Application app;

    @Before
    public void startHost() throws Exception {
        // A fixed zone makes time-of-day logic repeatable. It is reset here because
        // WeatherResourcesTest moves it within a test.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Started before every test, on port 80, which URLs without a port use, and on 8082.
        WeatherServer.start(80, 8082);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void newProcess() throws Exception {
        // The init thread finishes first, so it can't set the flag or fill the singletons after
        // they are cleared below.
        waitForInit();
        // Cleared so the next test's waitForInit waits for a fresh init instead of returning at
        // once.
        AppUtils.initialized = false;
        setStatic(WeatherDataManager.class, "instance", null);
        setStatic(DeviceInfo.class, "instance", null);
        setStatic(IWeatherApp.class, "imageLoader", null);
        // Dropping EventBus's default instance discards every subscriber this test registered.
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(SwipeDelete.OpenSwipeTracker.class, "instance", null);
    }

    /**
     * Reflection with setAccessible reaches private static fields. A renamed field throws
     * NoSuchFieldException and fails teardown.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected void grantPermissions() {
        // Grants every permission the app requires, as if the user had accepted each prompt.
        shadowOf(app).grantPermissions(PermissionConstants.requiredPermissions);
    }

    /** Wi-Fi connected, or no network at all. */
    protected void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments are: detailed state, Wi-Fi type, subtype 0, available, connected.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Setting both the active network and the Wi-Fi entry keeps the two lookups in step; null
        // in both means no network at all.
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected ? wifi : null);
    }

    protected void placeDevice(double lat, double lon) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        // The GPS provider is enabled before the fix is simulated, so the fix arrives on an
        // enabled provider.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
    }

    /** Waits for the app's init thread, as MainActivity does. */
    protected void waitForInit() {
        waitFor(() -> AppUtils.initialized);
    }

    protected static void idle() {
        // Runs only tasks due at the current simulated time; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, with the clock going on, until the condition holds or 20 s pass. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time, because the looper clock is simulated and moves only
        // through idleFor.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Moves the simulated clock 20 ms and runs whatever came due, including posts made by
            // worker threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition met on the last pass still succeeds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // A real sleep gives worker threads such as init and network calls time to
                // progress between looper turns.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs a call off the main thread, as the app's pool does, and returns its result. */
    protected static <T> T offMain(Callable<T> call) throws Exception {
        // A list is used because the lambda can't assign a captured local. join() makes the
        // worker's add visible on this thread.
        List<Object> result = new ArrayList<>();
        Thread worker = new Thread(() -> {
            try {
                result.add(call.call());
            } catch (Exception e) {
                // Exceptions are carried back and rethrown on the caller's thread, so test
                // failures and assertThrows see them.
                result.add(e);
            }
        });
        worker.start();
        // Waits at most 30 s. If the call is still running, the list is empty and get(0) throws
        // IndexOutOfBoundsException.
        worker.join(30000);
        if (result.get(0) instanceof Exception) {
            throw (Exception) result.get(0);
        }
        @SuppressWarnings("unchecked") T value = (T) result.get(0);
        return value;
    }

    /** Fetches cities through the app's own fetcher and stores them, as adding them does. */
    protected static void saveCities(String... ids) throws Exception {
        // Only the id is set; the fetcher fills in everything else.
        ArrayList<Citydata> list = new ArrayList<>();
        for (String id : ids) {
            Citydata city = new Citydata();
            city.setCityid(id);
            list.add(city);
        }
        // Type 0 fetches by id (type 1 fetches by position, as the tests show). The fetch runs off
        // the main thread, which it requires.
        String json = offMain(() -> WeatherFetcher.getWeather(0, list));
        // An id the server doesn't know is left out of the JSON, so fewer cities than ids may be
        // stored.
        WeatherDataManager.getInstance().addCityWeather(new ArrayList<>(JSONArray.parseArray(json, CityWeather.class)));
    }
}
