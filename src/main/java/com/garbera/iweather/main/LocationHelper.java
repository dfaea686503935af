/*
 * Obtains a single location fix from the AMap location client and turns it either into bare
 * coordinates or into a weather lookup for that spot. getLocation records the WeatherCallback and
 * starts a one-shot request. amapListener receives the fix, shifts it with transToGps and passes
 * it to handleLocation. handleLocation routes by requestType, either to the LocationCallback set
 * through setLocationInfo or to requestWeather on the shared thread pool. setRequest and
 * setLocationInfo take effect only if called before the fix arrives, and a failed fix is reported
 * to the WeatherCallback as null.
 */
package com.garbera.iweather.main;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.garbera.iweather.data.CityWeather;
import com.garbera.iweather.http.getWeather.Citydata;
import com.garbera.iweather.http2.WeatherFetcher;
import com.garbera.iweather.util.ThreadPools;
import com.garbera.iweather.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LocationHelper {
    boolean locationStarted = false;
    boolean locationPending = false;
    /**
     * Receives the shifted coordinates when requestType is 1; no weather is fetched in that case.
     */
    public static interface LocationCallback {
        public void gotLocation(double lat, double lon);
    }
    
    /**
     * Receives the first parsed CityWeather, or null when the fix fails or the fetch throws
     * IllegalAccessException.
     */
    public static interface WeatherCallback {
        public void gotLocation(CityWeather weather);
    }
    
    /**
     * Wraps the coordinates in a one-element Citydata list and fetches on a pool thread, so a
     * successful result reaches weatherCallback on that thread, not the caller's.
     */
    private void requestWeather(double lat, double lon){
        final ArrayList<Citydata> cityList = new ArrayList<Citydata>();
        Citydata c = new Citydata();
        c.setLon(lon);
        c.setLat(lat);
        cityList.add(c);
        ThreadPools.getThreadPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String cityWeatherListStr = null;
                try {
                    cityWeatherListStr = WeatherFetcher.getWeather(1, cityList);
                    // A null or empty response, no callback set, or an empty parsed list delivers
                    // nothing at all, not even null.
                    if (!TextUtils.isEmpty(cityWeatherListStr) && weatherCallback != null) {
                        List<CityWeather> list = JSONArray.parseArray(cityWeatherListStr,CityWeather.class);
                        if (list != null && list.size() > 0) {
                            weatherCallback.gotLocation(list.get(0));
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    // Only IllegalAccessException turns into a null result for the callback.
                    if (weatherCallback != null) {
                        weatherCallback.gotLocation(null);
                    }
                }
            }
        });
        
    }
    
    private Timer timer;

    private Context context;
    private WeatherCallback weatherCallback;
    private LocationCallback locationCallback;

    /**
     * Each call replaces the stored context and callback, so only the latest caller hears about
     * the fix. The result arrives later through amapListener, and the returned true says nothing
     * about success.
     */
    public boolean getLocation(Context context,WeatherCallback weatherCallback) {
        this.context = context;
        this.weatherCallback = weatherCallback;

        // The client and its options are built once; later calls reuse them and only restart the
        // request.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(context);
            AMapLocationClientOption option = new AMapLocationClientOption();
            // One fix per start, no reverse-geocoded address and no cached position, so each start
            // asks for a fresh reading.
            option.setOnceLocation(true);
            option.setNeedAddress(false);
            option.setLocationCacheEnable(false);
            mLocationClient.setLocationOption(option);
            mLocationClient.setLocationListener(amapListener);
        }
        //开始定位
        mLocationClient.startLocation();
        
        return true;
    }
    public void setLocationInfo(LocationCallback locationCallback){
        this.locationCallback = locationCallback;
    }
    private int requestType = 0; // 0:定位作天气需求   1：定位作选城市查位置
    /**
     * Read by handleLocation when a fix arrives; 1 routes coordinates to locationCallback, and any
     * other value fetches weather.
     */
    public void setRequest(int request){
        requestType = request;
    }

    /**
     * Also the first step of both Android LocationListener callbacks, ending the request before
     * the fix is handled.
     */
    public void stopLocation() {
        if (timer != null) {
            timer.cancel();
        }
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }
    private void notifyLocationCallback(double lat, double lon) {
        if (locationCallback != null) {
            locationCallback.gotLocation(lat, lon);
        }
    }
    
    /**
     * A null location skips the requestType routing and goes to weatherCallback as null, even when
     * requestType is 1.
     */
    private void handleLocation(Location loc) {
        if (loc == null) {
            weatherCallback.gotLocation(null);
            Logger.e(3,"location false");
            return;
        }
        double lat = loc.getLatitude();
        double lon = loc.getLongitude();
        Log.d("MyLocation", "gps lat=" + lat + ";lon=" + lon);
        if (requestType == 1) {
            notifyLocationCallback(lat, lon);
        } else {
            requestWeather(lat, lon);
        }

    }
    public AMapLocationClient mLocationClient = null;
    /**
     * One-shot result handler: both success and failure end with the client stopped, so a further
     * fix needs another getLocation call.
     */
    AMapLocationListener amapListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            long time = System.currentTimeMillis();
            // A failed fix comes with a non-zero error code and zero coordinates.
            if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
                Log.i("MyLocation","onLocationChanged: fail ");
                // Failures go to weatherCallback regardless of requestType, so a LocationCallback
                // never learns of a failed fix.
                if(weatherCallback != null){
                    weatherCallback.gotLocation(null);
                }
            } else {
                Log.i("MyLocation","onLocationChanged: true "+aMapLocation.toString());
                Location location=new Location("GPS");
                location.setLongitude(aMapLocation.getLongitude());
                location.setLatitude(aMapLocation.getLatitude());
                // Shifted in place before routing, so both the LocationCallback and the weather
                // request get the converted coordinates.
                transToGps(location);
                handleLocation(location);
            }
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
            }
            
        }
    };

    /**
     * Stops the AMap client and timer, then routes the fix exactly as networkListener does; a null
     * fix goes out as a null weather result.
     */
    LocationListener gpsListener = new LocationListener() {
        public void onLocationChanged(Location newLoc) {
            stopLocation();
            handleLocation(newLoc);
        }

        public void onProviderEnabled(String provider) {

        }

        public void onProviderDisabled(String provider) {

        }

        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
            // 位置状态发生改变
        }
    };
    LocationListener networkListener = new LocationListener() {
        public void onLocationChanged(Location newLoc) {
            stopLocation();
            handleLocation(newLoc);
        }

        public void onProviderEnabled(String provider) {

        }

        public void onProviderDisabled(String provider) {

        }

        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
            // 位置状态发生改变
        }
    };

    /**
     * Shifts a GCJ-02 location back to approximate WGS-84 coordinates, in place.
     */
    public void transToGps(Location location) {
        double gcjLat = location.getLatitude();
        double gcjLon = location.getLongitude();
        // Offsets from longitude 105 and latitude 35; for example, longitude 116.4 and latitude
        // 39.9 give x = 11.4 and y = 4.9.
        double x = gcjLon - 105.0, y = gcjLat - 35.0;
        double dLat = transformLat(x, y);
        double dLon = transformLon(x, y);
        // The latitude in radians feeds the sine and cosine scaling that turns the raw offsets
        // into degrees.
        double radLat = gcjLat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - 0.006693421622965943 * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / (6335552.717000426 / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (6378245.0 / sqrtMagic * Math.cos(radLat) * Math.PI);
        // The offset is evaluated at the GCJ point itself and subtracted once, with no iteration,
        // so the result is approximate.
        double wgsLat = gcjLat - dLat;
        double wgsLon = gcjLon - dLon;
        location.setLatitude(wgsLat);
        location.setLongitude(wgsLon);
    }

    /**
     * Raw latitude offset for transToGps: a polynomial in x and y plus sine terms, in x in the
     * first bracket and in y in the other two.
     */
    public double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Raw longitude offset: y appears only in the polynomial part, and every sine term depends on
     * x alone.
     */
    public double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
