/*
 * Serializable holder for one city's coordinates, id and name. GetWeatherRequest sends a list of
 * these, and for type 1 it copies lat and lon back onto the weather results.
 */
package com.garbera.iweather.http.getWeather;

import java.io.Serializable;

public class Citydata implements Serializable {
    /**
     * Coordinates stay 0.0 when never set.
     */
    private double lat;
    private double lon;
    private String cityid;
    private String cityname;

    public String getCityid() {
        return cityid;
    }

    public String getCityname() {
        return cityname;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
