/*
 * Refreshes stored weather when started with an intent whose "alarmIndex" extra picks the work: 3
 * re-downloads weather for every saved city on a pool thread, and 4 locates the device and fetches
 * weather for that position. Both paths add their results to the WeatherDataManager singleton and
 * send two broadcasts so listeners can redraw. onStartCommand sets appContext before starting
 * either path, and the location callback relies on it. On Android O and later, when
 * SystemUtils.isSystemUser() is false, onCreate first puts the service in the foreground with a
 * silent notification.
 */
package com.garbera.iweather.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.garbera.iweather.data.City;
import com.garbera.iweather.data.CityWeather;
import com.garbera.iweather.http.getWeather.Citydata;
import com.garbera.iweather.http2.WeatherFetcher;
import com.garbera.iweather.main.LocationHelper;
import com.garbera.iweather.main.WeatherDataManager;
import com.garbera.iweather.util.SystemUtils;
import com.garbera.iweather.util.ThreadPools;

import java.util.ArrayList;
import java.util.List;

public class WeatherAlarmService extends Service {

    /**
     * Set from the intent on each start. It is -1 when the extra is absent, and then no refresh
     * starts.
     */
    private int alarmIndex = -1;
    private int lastAlarmIndex = -1;

    /**
     * Application context captured in onStartCommand. The location weather callback sends its
     * broadcasts through it, so it must be set before fetchWeatherAt runs.
     */
    private Context appContext;

    private Notification notification;

    /**
     * Passes the stored position on, using element 0 as latitude and element 1 as longitude.
     */
    private void refreshLocationWeather() {
        double[] pos = WeatherDataManager.getInstance().getLocation();
        fetchWeatherAt(pos[0], pos[1]);
    }

    /**
     * Starts a location request seeded with the stored coordinates. The weather callback stores
     * any non-null result and announces it, and the location callback may start one more request
     * when the located position differs from the stored one.
     */
    private void fetchWeatherAt(final double lat, final double lon) {
        LocationHelper locationHelper = new LocationHelper();
        // Request mode is 0 only when both stored coordinates are exactly zero, and 1 otherwise.
        locationHelper.setRequest(lat == 0 && lon == 0 ? 0 : 1);

        final LocationHelper.WeatherCallback callback = new LocationHelper.WeatherCallback() {
            @Override
            public void gotLocation(CityWeather weather) {
                // A null result is dropped, and no broadcast is sent.
                if (weather != null) {
                    WeatherDataManager.getInstance().addCityWeather(weather);

                    appContext.sendBroadcast(new Intent("com.sinozo.action.update_widget"));
                    appContext.sendBroadcast(new Intent("com.sinozo.action.update_weather"));
                }
            }
        };
        // The callback receives longitude first, then latitude. A second request with the same
        // weather callback runs when either axis differs by 0.005 or more. For example, a stored
        // latitude of 30.000 against a located 30.004 differs by 0.004, so nothing more happens;
        // against 30.006 it differs by 0.006, so a fresh LocationHelper fetches again.
        locationHelper.setLocationInfo(new LocationHelper.LocationCallback() {
            @Override
            public void gotLocation(double lo, double la) {
                // Request again when the located position differs from the stored one
                if (Math.abs(lat - la) >= 0.005f || Math.abs(lon - lo) >= 0.005f) {
                    (new LocationHelper()).getLocation(WeatherAlarmService.this, callback);
                }
            }
        });
        locationHelper.getLocation(this, callback);
    }

    /**
     * Turns each saved City into a Citydata carrying only its id, then requests them all in one
     * batch with type 0. A null or empty city list does nothing.
     */
    private void refreshCityWeather() {
        ArrayList<City> citys = WeatherDataManager.getInstance().getCitys();
        if (citys != null && citys.size() > 0) {
            ArrayList<Citydata> cityDatas = new ArrayList<>();
            for (int i = 0; i < citys.size(); i++) {
                Citydata data = new Citydata();
                data.setCityid(citys.get(i).getId());
                cityDatas.add(data);
            }
            getCityWeather(0, cityDatas);
        }
    }

    /**
     * Fetches weather for the given cities off the main thread; a null or empty list returns
     * without scheduling work. On the worker, an empty response, or one that parses to no entries,
     * leaves stored data and listeners untouched. Otherwise the parsed list is merged into the
     * manager and the update_weather and update_widget broadcasts go out, in that order. Only
     * IllegalAccessException is caught here.
     */
    public void getCityWeather(final int type, final ArrayList<Citydata> cities) {
        if (cities != null) {
            if (cities.size() == 0) {
                return;
            }
            ThreadPools.getThreadPoolExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String resultString = WeatherFetcher.getWeather(type, cities);
                        if (!TextUtils.isEmpty(resultString)) {
                            // The response text is parsed by fastjson as a JSON array of
                            // CityWeather objects.
                            List<CityWeather> cityWeathers = JSONArray.parseArray(resultString, CityWeather.class);
                            if (cityWeathers != null && cityWeathers.size() > 0) {
                                // Initializes the manager with this service when it holds no
                                // weather data yet, so the init runs before the results are added.
                                if (WeatherDataManager.getInstance().getWeatherData() == null) {
                                    WeatherDataManager.getInstance().init(WeatherAlarmService.this);
                                }

                                WeatherDataManager.getInstance().addCityWeather(cityWeathers);
                                WeatherAlarmService.this.sendBroadcast(new Intent("com.sinozo.action.update_weather"));
                                WeatherAlarmService.this.sendBroadcast(new Intent("com.sinozo.action.update_widget"));
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * NotificationChannel exists only from API 26, and onCreate calls this only behind that
     * version check.
     */
    public NotificationChannel getNotificationChannel() {
        return new NotificationChannel("WeatherAlarmService", "WeatherAlarmService", NotificationManager.IMPORTANCE_NONE);
    }

    /**
     * Returns null, so the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Lights, vibration and sound are switched off before createNotificationChannel, because
        // Android keeps a channel's behaviour fixed once it has been created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !SystemUtils.isSystemUser()) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = getNotificationChannel();
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            notification = new Notification.Builder(this, channel.getId())
                    .build();
            // Goes foreground under the fixed id 257, with a notification that has no title or
            // text set.
            startForeground(257, notification);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every path returns super.onStartCommand's result. A null intent does nothing beyond
     * refreshing appContext, and index values other than 3 and 4 start no work.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appContext = this.getApplicationContext();
        if (intent != null) {
            alarmIndex = intent.getIntExtra("alarmIndex", -1);

            Log.d("WeatherAlarmService", "WeatherAlarmService onStartCommand: alarmIndex " + alarmIndex);

            // alarmIndex is already stored when this check fails, but with no connection no
            // refresh starts.
            if (!SystemUtils.checkNetConnected(this)) {
                Log.d("WeatherAlarmService", "WeatherAlarmService onStartCommand: NetConnected false");
                return super.onStartCommand(intent, flags, startId);
            }

            if (alarmIndex != -1) {
                if (alarmIndex == 3) {
                    refreshCityWeather();
                } else if (alarmIndex == 4) {
                    refreshLocationWeather();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
