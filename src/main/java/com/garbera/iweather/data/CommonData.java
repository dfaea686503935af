/*
 * Serializable holder for eight string fields, each with a plain getter and setter and no
 * validation or other logic.
 */
package com.garbera.iweather.data;

import java.io.Serializable;

public class CommonData implements Serializable{
	private String androidid;
	private String channelid;
	private String imei;
	private String imsi;
	private String model;
	/**
	 * sdkversion is kept as a String, not a number. Every field stays null until its setter runs.
	 */
	private String sdkversion;
	private String sign;
	private String version;
	
	public String getAndroidid() {
		return androidid;
	}
	public String getChannelid() {
		return channelid;
	}
	public String getImei() {
		return imei;
	}
	public String getImsi() {
		return imsi;
	}
	public String getModel() {
		return model;
	}
	public String getSdkversion() {
		return sdkversion;
	}
	public String getSign() {
		return sign;
	}
	public String getVersion() {
		return version;
	}
	public void setAndroidid(String androidid) {
		this.androidid = androidid;
	}
	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public void setSdkversion(String sdkversion) {
		this.sdkversion = sdkversion;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	
	
	
}
