/*
 * Serializable weather bundle for one City: the current Forecast, hourly entries, daily Weather
 * entries in forecastdays, lat/lon and an update value. WeatherAlarmService receives lists of
 * these from fastjson parsing and hands them to WeatherDataManager.
 */
package com.garbera.iweather.data;

import java.io.Serializable;
import java.util.ArrayList;

public class CityWeather implements Serializable {
    private City city;
    /**
     * Both lists start empty rather than null, but the setters accept any list, null included. The
     * getters return the stored list itself, so callers that change it change this object.
     */
    private ArrayList<Hourly> hourly = new ArrayList<Hourly>();
    private Forecast forecast;
    private ArrayList<Weather> forecastdays = new ArrayList<Weather>();
    private double lat;
    private double lon;
    private long update;

    public City getCity() {
        return city;
    }

    public Forecast getForecast() {
        return forecast;
    }

    public ArrayList<Weather> getForecastdays() {
        return forecastdays;
    }

    public ArrayList<Hourly> getHourly() {
        return hourly;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public long getUpdate() {
        return update;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public void setForecast(Forecast forecast) {
        this.forecast = forecast;
    }

    public void setForecastdays(ArrayList<Weather> forecastdays) {
        this.forecastdays = forecastdays;
    }

    public void setHourly(ArrayList<Hourly> hourly) {
        this.hourly = hourly;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setUpdate(long update) {
        this.update = update;
    }
}
