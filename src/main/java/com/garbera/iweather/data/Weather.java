/*
 * Serializable weather summary with two type strings, type and ntype, an int air quality, int high
 * and low temperatures, and a period string. CityWeather keeps a list of these in forecastdays,
 * and Forecast nests one.
 */
package com.garbera.iweather.data;

import java.io.Serializable;

public class Weather implements Serializable {
    private String type;
    private String ntype;
    private int airquality;
    /**
     * hightemp and lowtemp are set independently, and nothing keeps lowtemp at or below hightemp.
     */
    private int hightemp;
    private int lowtemp;

    private String period;

    public int getAirquality() {
        return airquality;
    }

    public int getHightemp() {
        return hightemp;
    }

    public int getLowtemp() {
        return lowtemp;
    }

    public String getNtype() {
        return ntype;
    }

    public String getPeriod() {
        return period;
    }

    public String getType() {
        return type;
    }

    public void setAirquality(int airquality) {
        this.airquality = airquality;
    }

    public void setHightemp(int hightemp) {
        this.hightemp = hightemp;
    }

    public void setLowtemp(int lowtemp) {
        this.lowtemp = lowtemp;
    }

    public void setNtype(String ntype) {
        this.ntype = ntype;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setType(String type) {
        this.type = type;
    }


}
