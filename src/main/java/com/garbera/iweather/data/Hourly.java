/*
 * Serializable entry for one hour: an int hour, an int temp and two strings, type and text.
 * CityWeather keeps a list of these.
 */
package com.garbera.iweather.data;

import java.io.Serializable;

public class Hourly implements Serializable {
    private int hour;
    /**
     * temp is an int, so fractional temperatures cannot be stored here.
     */
    private int temp;
    private String type;
    private String text;

    public int getHour() {
        return hour;
    }

    public int getTemp() {
        return temp;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(String type) {
        this.type = type;
    }

}
