/*
 * Serializable pair of coordinates plus a result flag. lat and lon default to 0.0, and result
 * defaults to false, until set.
 */
package com.garbera.iweather.data;

import java.io.Serializable;

public class GpsData implements Serializable{
	private double lat;
	private double lon;
	private boolean result;
	public double getLat() {
		return lat;
	}
	public double getLon() {
		return lon;
	}
	public boolean isResult() {
		return result;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	
	
}
