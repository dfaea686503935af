/*
 * Serializable payload pairing the shared common data with a text value. Its getters define the
 * JSON fields common and text.
 */
package com.garbera.iweather.http.getcity;

import com.garbera.iweather.data.CommonData;

import java.io.Serializable;

/**
 * 获取城市数据请求Bundle
 */
public class GetCityRequestBundle implements Serializable {
    private CommonData common;
    private String text;

    public CommonData getCommon() {
        return common;
    }

    public String getText() {
        return text;
    }

    public void setCommon(CommonData common) {
        this.common = common;
    }

    public void setText(String text) {
        this.text = text;
    }
}
