/*
 * Keeps the app's saved weather state in one WeatherData: the ordered city list, the home and
 * located city ids, the temperature unit and the auto-update and auto-locate flags. init must run
 * first; it sets the context, loads the object from ObjectStore or starts empty, and schedules the
 * two repeating WeatherAlarmService alarms. Changes made through the save, set and add methods are
 * written back as the whole object, except setWeatherData, which only swaps the reference. The
 * located city is placed at index 0, and stale home and located ids are reset when they are read.
 */
package com.garbera.iweather.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.garbera.iweather.alarm.WeatherAlarmService;
import com.garbera.iweather.data.City;
import com.garbera.iweather.data.CityWeather;
import com.garbera.iweather.data.WeatherData;
import com.garbera.iweather.util.SystemUtils;
import com.garbera.iweather.storage.ObjectStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeatherDataManager {
    private WeatherData weatherData;
    private Context context;

    /**
     * One instance per process, created on first getInstance; init must supply the context and
     * data before the data methods are used.
     */
    private static WeatherDataManager instance;
    public static WeatherDataManager getInstance(){
        if(instance==null){
            instance= new WeatherDataManager();
        }
        return instance;
    }
    /**
     * A null result makes init start from a fresh WeatherData.
     */
    private WeatherData readWeatherData(){
        return (WeatherData)ObjectStore.readObject(context,
                "weatherdata.bat",
                "weatherdata");
    }
    /**
     * Inserts or refreshes one city and returns its index in the list, or -1 for null. Example:
     * with [L (located), A, B], an update for A replaces it in place and returns 1; a new
     * non-located C is appended and returns 3; a new located M removes L, goes to index 0, is
     * saved as the located id and returns 0.
     */
    public int addCityWeather(CityWeather cityWeather){
        if (cityWeather == null) {
            return -1;
        }
        boolean isNew=true;
        for (int i = 0; i < weatherData.getData().size(); i++) {
            if ((cityWeather.getCity().getId())
                    .equals(weatherData.getData().get(i).getCity().getId())) {
                weatherData.getData().remove(i);
                // A re-reported located city breaks out with isNew false, so no other entry is
                // removed before it goes to index 0.
                if (cityWeather.getCity().isLoc()) {
                    isNew = false;
                    break;
                }
                // A non-located city goes back into the same slot it was removed from.
                weatherData.getData().add(i, cityWeather);
                saveWeatherData();
                return i;
            }
        }
        if (isNew) {
            if (!cityWeather.getCity().isLoc()) {
                weatherData.getData().add(cityWeather);
                saveWeatherData();
                return weatherData.getData().size() - 1;
            }
            // a new located city replaces the previous located one
            for (int i = 0; i < weatherData.getData().size(); i++) {
                if (weatherData.getData().get(i).getCity().isLoc()) {
                    weatherData.getData().remove(i);
                    break;
                }
            }
        }
        // Reached by a re-reported or new located city; it is placed first and its id is stored as
        // the located id.
        weatherData.getData().add(0, cityWeather);
        saveLocCityid(cityWeather.getCity().getId());
        saveWeatherData();
        return 0;

    }

    /**
     * Batch merge: each entry replaces the stored city with the same id in place or is appended,
     * with one save at the end. Located cities are not moved to index 0 here, and if the input
     * repeats an id, the later entry overwrites the earlier one.
     */
    public void addCityWeather(List<CityWeather> cityWeatherList) {
        if (cityWeatherList == null) {
            return;
        }
        if (cityWeatherList.size() == 0) {
            return;
        }
        for (int k = 0; k < cityWeatherList.size(); k++) {
            String cityId = cityWeatherList.get(k).getCity().getId();
            boolean isNew = true;
            for (int i = 0; i < weatherData.getData().size(); i++) {
                if (cityId.equals(weatherData.getData().get(i).getCity().getId())) {
                    weatherData.getData().remove(i);
                    weatherData.getData().add(i, cityWeatherList.get(k));
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                weatherData.getData().add(cityWeatherList.get(k));
            }
        }
        saveWeatherData();
    }

    /**
     * Flips the stored unit between Celsius and Fahrenheit and saves at once.
     */
    public void changeUnit() {
       boolean isUnitC=getUnitC();
       saveUnit(!isUnitC);

    }

    /**
     * Returns null when no data is loaded; a null, empty or unknown id, or any exception while
     * scanning, gives "".
     */
    public String getCityNameById(String cityId) {
        if (weatherData == null) {
            return null;
        }
        if (cityId == null) {
            return "";
        }
        if (cityId.length() < 1) {
            return "";
        }
        try{
            for (int i = 0; i < weatherData.getData().size(); i++) {
                if ((weatherData.getData().get(i).getCity().getId()).equals(cityId)) {
                    return weatherData.getData().get(i).getCity().getName();
                }
            }
        }catch (Exception e){

        }

        return "";
    }

    /**
     * Linear search by id; every miss, including an exception raised while reading an entry,
     * returns null.
     */
    public CityWeather getCityWeatherById(String cityId) {
        if (weatherData == null) {
            return null;
        }
        if (cityId == null) {
            return null;
        }
        if (cityId.length() < 1) {
            return null;
        }
        try {
            for (int i = 0; i < weatherData.getData().size(); i++) {

                if ((weatherData.getData().get(i).getCity().getId()).equals(cityId))
                    return weatherData.getData().get(i);
            }
        } catch (Exception e) {
            return null;
        }
        return null;


    }

    /**
     * A new list of the stored cities in stored order; adding to or removing from it leaves the
     * stored list unchanged.
     */
    public ArrayList<City> getCitys() {
        ArrayList<City> cityList = new ArrayList<City>();
        for (int i = 0; i < weatherData.getData().size(); i++) {
            cityList.add(weatherData.getData().get(i).getCity());
        }
        return cityList;
    }

    /**
     * The home city's weather, falling back to the first stored entry when the home id finds
     * nothing.
     */
    public CityWeather getDeskTopWidgetCityWeather() {
        if (weatherData == null) {
            return null;
        }
        CityWeather cityWeather= null;
        try {
            cityWeather = getCityWeatherById(getHomeCityid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cityWeather == null) {
            cityWeather = getFirstCityWeather();
        }

        return cityWeather;
    }

    public City getFirstCity() {
        if (weatherData.getData() != null
                && weatherData.getData().size() > 0) {
            return weatherData.getData().get(0).getCity();
        }
        return null;
    }

    public CityWeather getFirstCityWeather() {
        if (weatherData == null) {
            return null;
        }
        if (weatherData.getData() != null
                && weatherData.getData().size() > 0) {
            return weatherData.getData().get(0);
        }
        return null;
    }

    /**
     * Self-healing read: when the stored home id is unset or no longer matches an entry, it
     * becomes the first entry's id, or "" for an empty list, and that value is saved. Example:
     * home "x" after x was removed, with [B, C] stored, yields B's id.
     */
    public String getHomeCityid() {
        if (weatherData == null) {
            return null;
        }
        String homeCityid=weatherData.getHomeCityid();
        if ((homeCityid == null)
                || (homeCityid.length() < 1)
                || (getCityWeatherById(homeCityid)==null)) {
            if (weatherData.getData().size() > 0) {
                homeCityid = weatherData.getData().get(0).getCity().getId();
            } else {
                homeCityid = "";
            }
            saveHomeCityid(homeCityid);
        }
        return homeCityid;
    }
    /**
     * Returns -1 when no data is loaded, the id is null, nothing matches or the scan throws.
     */
    public int getIndexByCityid(String cityid){
        if (weatherData == null) {
            return -1;
        }
        if (cityid == null) {
            return -1;
        }
        try {
            for (int i = 0; weatherData.getData().size() > i; i++) {
                if ((weatherData.getData().get(i).getCity().getId()).equals(cityid)) {
                    return i;
                }
            }
        } catch (Exception ex) {
            return -1;
        }
        return -1;

    }
    /**
     * Clears and saves a located id whose city is no longer stored; a null stored id is returned
     * as null without that check.
     */
    public String getLocCityid() {

        String locCityid="";
        try {
            locCityid = weatherData.getLocCityid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ((locCityid != null)
                && (locCityid.length() > 0) ) {
            if (getCityWeatherById(locCityid) == null) {
                locCityid = "";
                saveLocCityid(locCityid);
            }
        }
        return locCityid;
    }
    /**
     * Returns {longitude, latitude} of the located city, in that order, or {0, 0} when there is
     * none; a stale located id is dropped first, as in getLocCityid.
     */
    public double[] getLocation() {
        double[] location = new double[2];
        String locCityid = "";
        try {
            locCityid = weatherData.getLocCityid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ((locCityid != null) && (locCityid.length() > 0) ) {
            if (getCityWeatherById(locCityid) == null) {
                locCityid = "";
                saveLocCityid(locCityid);
            }
        }
        if (locCityid != null && !locCityid.equals("")) {
            // There is no break, so if several entries share the id, the last one's coordinates
            // win.
            for (int i = 0; i < weatherData.getData().size(); i++) {
                if ((weatherData.getData().get(i).getCity().getId()).equals(locCityid)) {
                    location[0]=weatherData.getData().get(i).getLon();
                    location[1] = weatherData.getData().get(i).getLat();
                }
            }
        }

        return location;
    }

    public boolean getUnitC(){
        return weatherData.isUnitC();
    }
    public WeatherData getWeatherData() {
        return weatherData;
    }
    /**
     * Must run before the other methods. Calling it again reloads from storage and re-registers
     * both alarms, each replacing the earlier alarm for the same PendingIntent.
     */
    public void init(Context context){
        this.context=context;
        weatherData= readWeatherData();
        if(weatherData==null){
            weatherData=new WeatherData();
        }
        setWeatherUpdateAlarmManager();
        setWeatherLocationAlarmManager();
    }
    public boolean isAutoLoc() {
        if (weatherData == null) {
            return false;
        }
        return weatherData.isAutoLoc();
    }

    public boolean isAutoUpdateWeather() {
        return weatherData.isAutoUpdateWeather();
    }

    /**
     * True only when cityId is non-empty and equals the current located id; each getLocCityid call
     * here may clear a stale id.
     */
    public boolean isLocCityid(String cityId) {
        boolean isLoc = false;
        if (cityId == null) {
            return isLoc;
        }
        if (cityId.length() < 1) {
            return false;
        }
        if (getLocCityid() == null || getLocCityid().length() < 1) {
            return false;
        }
        if ((getLocCityid() != null)
                && (getLocCityid().equals(cityId))) {
            isLoc = true;
        }
        return isLoc;
    }
    public void saveHomeCityid(String cityid){
        weatherData.setHomeCityid(cityid);
        saveWeatherData();
    }

    public void saveLocCityid(String cityid) {
        weatherData.setLocCityid(cityid);
        saveWeatherData();
    }
    public void saveUnit(boolean isUnitC){
        weatherData.setUnitC(isUnitC);
        saveWeatherData(weatherData);
    }

    public void saveWeatherData(){
        saveWeatherData(weatherData);
    }
    /**
     * Writes the given object, not necessarily the held one, under the same file and key that
     * readWeatherData reads.
     */
    public void saveWeatherData(WeatherData weather){
        ObjectStore.saveObject(context, "weatherdata.bat", "weatherdata", weather);
    }
    public void setAutoLoc(boolean isAutoLoc) {
        weatherData.setAutoLoc(isAutoLoc);
        saveWeatherData(weatherData);
    }

    public void setAutoUpdateWeather(boolean isAutoUpdateWeather) {
        weatherData.setAutoUpdateWeather(isAutoUpdateWeather);
        saveWeatherData(weatherData);
        setWeatherUpdateAlarmManager();
    }

    /**
     * Ignores null or empty data; the new object is held but not saved until some later save call.
     */
    public void setWeatherData(WeatherData mWeatherData) {
        if(mWeatherData!=null
                && mWeatherData.getData()!=null
                && mWeatherData.getData().size()>0){
            weatherData=mWeatherData;
        }
    }


    /**
     * Repeating alarm that starts WeatherAlarmService with alarmIndex 4. Request code 4 keeps its
     * PendingIntent separate from the update alarm's code 3, and FLAG_UPDATE_CURRENT makes a
     * repeat call reuse and refresh the same one.
     */
    public void setWeatherLocationAlarmManager() {
        Intent intent = new Intent(context, WeatherAlarmService.class);
        intent.putExtra("alarmIndex", 4);//定位
        PendingIntent pintent = null;
        int requestCode = 4;

        // The foreground path applies from Android O on, except when SystemUtils.isSystemUser
        // returns true.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && !SystemUtils.isSystemUser()) {
            pintent = PendingIntent.getForegroundService(context,//这个方法会要求app设置前台服务，并调用应用context的startForeground方法在系统设置服务前台显示
                    requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pintent = PendingIntent.getService(context, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long currentMs = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        // Re-setting the current minute and second with milliseconds zeroed gives a time at or
        // before now, so the check below nearly always adds a minute. Example: 10:15:30.250
        // becomes 10:15:30.000, so the first alarm is at 10:16:30.000.
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);
        long targetTimeMs = cal.getTimeInMillis();
        if (currentMs >= targetTimeMs) {
            cal.add(Calendar.MINUTE, 1);
            targetTimeMs = cal.getTimeInMillis();
        }
        if (am == null) {
            return;
        }
        // Repeats every 1,200,100 ms, a little over 20 minutes; from API 19 on the platform treats
        // setRepeating as inexact, so deliveries may drift.
        am.setRepeating(AlarmManager.RTC_WAKEUP, targetTimeMs,
                1200100L, pintent);
    }

    /**
     * Same scheme for the weather update alarm, with alarmIndex and request code 3; when
     * auto-update is off, it cancels the matching PendingIntent and returns.
     */
    public void setWeatherUpdateAlarmManager(){
        Intent intent = new Intent(context, WeatherAlarmService.class);
        intent.putExtra("alarmIndex", 3);
        PendingIntent pintent = null;
        int requestCode = 3;
        boolean useForegroundService = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && !SystemUtils.isSystemUser());
        if (useForegroundService) {
            pintent = PendingIntent.getForegroundService(this.context, requestCode,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pintent = PendingIntent.getService(this.context, requestCode,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        if (!isAutoUpdateWeather()) {
            am.cancel(pintent);
            return;
        }
        long currentMs = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);
        long targetTimeMs = cal.getTimeInMillis();
        // One hour is added instead of one minute, so from 10:15:30.250 the first update fires at
        // 11:15:30.000.
        if (currentMs >= targetTimeMs) {
            cal.add(Calendar.HOUR_OF_DAY, 1);
            targetTimeMs = cal.getTimeInMillis();
        }
        SharedPreferences sp = context.getSharedPreferences(
                "auto_update_interval", Context.MODE_PRIVATE);
        // Interval in hours from the "auto_update_interval" preferences, 1 when unset; a value of
        // 3 gives 10,800,000 ms.
        int interval = sp.getInt("interval", 1);
        am.setRepeating(AlarmManager.RTC_WAKEUP, targetTimeMs,
                interval * 60 * 60 * 1000, pintent);
    }
    /**
     * Converts a Celsius reading to the stored unit as a whole number.
     */
    public int transformTemp(float tmpC) {
        // Rounds to the nearest degree, halves up, below zero too. For example, 25.0 °C in
        // Fahrenheit is 77.0, giving 77; 25.3 °C is 77.54, giving 78; -1.0 °C gives -1.
        return Math.round(getUnitC() ? tmpC : tmpC * 18.0f / 10.0f + 32.0f);
    }

    /**
     * Integer arithmetic truncates toward zero instead of rounding: 21 °C gives 378 / 10 = 37,
     * plus 32 is 69 where the exact value is 69.8; -3 °C gives -54 / 10 = -5, so 27.
     */
    public int transformTemp(int tmpC) {
        return getUnitC() ? tmpC : tmpC * 18 / 10 + 32;
    }
}
