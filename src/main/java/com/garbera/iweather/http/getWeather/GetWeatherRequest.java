/*
 * Describes the city weather request for HttpRequester. getBody serializes a
 * GetWeatherRequestBundle holding the cities, type, language and common data as UTF-8 JSON.
 * onResponse parses the reply into GetWeatherResponseData, which HttpRequester passes to onSuccess
 * when it is non-null.
 */
package com.garbera.iweather.http.getWeather;

import com.alibaba.fastjson.JSON;
import com.garbera.iweather.net.request.HttpRequest;
import com.garbera.iweather.main.IWeatherApp;

import java.util.ArrayList;

/**
 * 获取城市天气数据请求对象
 *
 */
public class GetWeatherRequest extends HttpRequest {
    private final String url = "http://api.weather.example:8082/getWeather";
    private ArrayList<Citydata> citys;
    private int type;

    public GetWeatherRequest(int type,ArrayList<Citydata> citys) {
        super();
        this.type = type;
        this.citys = citys;
    }

    @Override
    public byte[] getBody() {
        GetWeatherRequestBundle bundle = new GetWeatherRequestBundle();
        bundle.setCitys(citys);
        bundle.setType(type);
        bundle.setLang(IWeatherApp.getLang());
        bundle.setCommon(IWeatherApp.getCommonData());
        String json = JSON.toJSONString(bundle);
        // out stays null if encoding throws, so the caller then receives a null body.
        byte[] out = null;
        try {
            out = json.getBytes("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Object onResponse(byte[] bytes, Response response) {

        GetWeatherResponseData data = null;
        try {
            String string = new String(bytes, "UTF-8");
            data = JSON.parseObject(string, GetWeatherResponseData.class);
            // Type 1: copy the requested coordinates onto the returned cities
            if (type==1) {
                // Pairs index i of citys with index i of datas, so the reply must list the cities
                // in request order and at least as many as were requested. Any exception here or
                // in parsing is caught, and data is returned as it stands, possibly null.
                for (int i=0;i<citys.size();i++) {
                    data.getDatas().get(i).setLat(citys.get(i).getLat());
                    data.getDatas().get(i).setLon(citys.get(i).getLon());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
