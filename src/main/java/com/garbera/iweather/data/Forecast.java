/*
 * Serializable current-conditions record. It holds a float current temperature; string type,
 * humidity, sunrise, sunset and moon fields; a Wind; an int uv; and a nested Weather. CityWeather
 * holds one of these as its forecast.
 */
package com.garbera.iweather.data;

import java.io.Serializable;

public class Forecast implements Serializable {
    /**
     * curtemp is a float, whereas Hourly and Weather keep their temperatures as whole-number ints.
     */
    private float curtemp;
    private String type;
    /**
     * Humidity is stored as text, not as a number.
     */
    private String humidity;
    private Wind wind;
    private String sunrise;
    private String sunset;
    private String moon;
    private int uv;

    /**
     * The nested Weather and Wind are null until set, and the getters return them exactly as
     * stored.
     */
    private Weather weather;

    public float getCurtemp() {
        return curtemp;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getMoon() {
        return moon;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public String getType() {
        return type;
    }

    public int getUv() {
        return uv;
    }

    public Weather getWeather() {
        return weather;
    }

    public Wind getWind() {
        return wind;
    }

    public void setCurtemp(float curtemp) {
        this.curtemp = curtemp;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setMoon(String moon) {
        this.moon = moon;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUv(int uv) {
        this.uv = uv;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    public void setWind(Wind wind) {
        this.wind = wind;
    }
}
