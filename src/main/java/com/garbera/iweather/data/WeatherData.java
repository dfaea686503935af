/*
 * Serializable app state: the list of CityWeather entries, plus setting flags and two city ids.
 * autoUpdateWeather, autoLoc and unitC start true, the city-id strings start empty rather than
 * null, and data starts as an empty list.
 */
package com.garbera.iweather.data;

import java.io.Serializable;
import java.util.ArrayList;

public class WeatherData implements Serializable{
	private boolean autoUpdateWeather = true;
	private boolean autoLoc = true;
	
	public boolean isAutoLoc() {
		return autoLoc;
	}
	public boolean isAutoUpdateWeather() {
		return autoUpdateWeather;
	}
	public void setAutoLoc(boolean autoLoc) {
		this.autoLoc = autoLoc;
	}
	public void setAutoUpdateWeather(boolean autoUpdateWeather) {
		this.autoUpdateWeather = autoUpdateWeather;
	}
	/**
	 * getData returns the stored list itself. setData may replace it with null, and getData then
	 * returns null.
	 */
	private ArrayList<CityWeather> data = new ArrayList<CityWeather>();
	public ArrayList<CityWeather> getData() {
		return data;
	}
	public void setData(ArrayList<CityWeather> data) {
		this.data = data;
	}
	private boolean unitC = true;	
	
	private String homeCityid = "";
	
	private String locCityid = "";

	public String getHomeCityid() {
		return homeCityid;
	}
	public void setHomeCityid(String homeCityid) {
		this.homeCityid = homeCityid;
	}
	public boolean isUnitC() {
		return unitC;
	}
	public void setUnitC(boolean unitC) {
		this.unitC = unitC;
	}
	public String getLocCityid() {
		return locCityid;
	}
	public void setLocCityid(String locCityid) {
		this.locCityid = locCityid;
	}

	
	
}
