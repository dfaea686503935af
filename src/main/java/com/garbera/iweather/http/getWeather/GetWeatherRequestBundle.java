/*
 * Serializable payload that GetWeatherRequest fills and fastjson turns into the POST body. Its
 * getters supply the JSON fields common, lang, type and citys.
 */
package com.garbera.iweather.http.getWeather;

import com.garbera.iweather.data.CommonData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取城市天气数据的请求数据Bundle
 */
public class GetWeatherRequestBundle implements Serializable {
    private CommonData common;
    private String lang;
    private int type;
    /**
     * Starts as an empty list so getCitys is non-null until setCitys replaces it, possibly with
     * null.
     */
    private ArrayList<Citydata> citys=new ArrayList<>();

    public ArrayList<Citydata> getCitys() {
        return citys;
    }

    public CommonData getCommon() {
        return common;
    }

    public String getLang() {
        return lang;
    }

    public int getType() {
        return type;
    }

    public void setCitys(ArrayList<Citydata> citys) {
        this.citys = citys;
    }

    public void setCommon(CommonData common) {
        this.common = common;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setType(int type) {
        this.type = type;
    }
}
