/*
 * Target type that fastjson fills from the weather reply. GetWeatherRequest may overwrite each
 * entry's coordinates before the object reaches onSuccess.
 */
package com.garbera.iweather.http.getWeather;

import com.garbera.iweather.data.CityWeather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取城市天气数据的响应对象
 */
public class GetWeatherResponseData implements Serializable {
    /**
     * Initialized empty so getDatas is non-null when the reply has no datas field.
     */
    private ArrayList<CityWeather> datas = new ArrayList<CityWeather>();

    private boolean result;
    private boolean newsFlag;


    public ArrayList<CityWeather> getDatas() {
        return datas;
    }

    public boolean getNewsFlag() {
        return newsFlag;
    }

    public boolean isResult() {
        return result;
    }

    public void setDatas(ArrayList<CityWeather> datas) {
        this.datas = datas;
    }

    public void setNewsFlag(boolean newsFlag) {
        this.newsFlag = newsFlag;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
