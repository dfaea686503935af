/*
 * Serializable reply holding a result flag and a list of City entries.
 */
package com.garbera.iweather.http.getcity;

import com.garbera.iweather.data.City;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取城市数据响应对象
 */
public class GetCityResponseData implements Serializable {
    /**
     * Empty by default so getData is non-null when the reply omits the list.
     */
    private ArrayList<City> data=new ArrayList<>();
    private boolean result;

    public ArrayList<City> getData() {
        return data;
    }

    public boolean isResult() {
        return result;
    }

    public void setData(ArrayList<City> data) {
        this.data = data;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
