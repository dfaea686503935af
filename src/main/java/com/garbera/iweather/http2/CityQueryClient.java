/*
 * Looks up cities matching a search key on a remote locations API and returns them as a JSON
 * string. searchCities refuses the main thread, then fetchCityLocations builds a signed query URL
 * from ApiConfig and RequestSigner, fetchResponseBody runs a blocking OkHttp GET through the
 * shared client and gunzips the body, and each returned entry is reduced to a parent label, a
 * display name and a numeric id. Failures are printed rather than thrown, so a failed or empty
 * lookup produces an empty array instead of an exception.
 */
package com.garbera.iweather.http2;

import org.apache.commons.lang3.StringUtils;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garbera.iweather.main.IWeatherApp;
import com.garbera.iweather.codec.GzipUtils;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Request;
import okhttp3.Response;

public class CityQueryClient {

    /**
     * The lookup makes a synchronous network call, so calling it on the main looper's thread is
     * rejected with IllegalAccessException before any request is made.
     */
    public static String searchCities(String searchKey) throws IllegalAccessException {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new IllegalAccessException("不能在主线程调用！");
        }
        JSONArray result = fetchCityLocations(searchKey);
        return result != null ? JSON.toJSONString(result) : null;
    }

    private static JSONArray fetchCityLocations(String searchKey) {
        JSONArray cities = new JSONArray();
        try {
            // The key is trimmed and URL-encoded before it goes into the query string so spaces and
            // non-ASCII characters keep the URL valid.
            searchKey = URLEncoder.encode(searchKey.trim(), "UTF-8");
            // The signature is computed from the same ApiConfig object whose base URL, key and
            // request date go into the URL.
            ApiConfig apiConfig = new ApiConfig("locations");
            String apiurl = apiConfig.getApiurl() + "/locations/v1/cities/translate.json?q=%s" +
                    "&apikey=%s&requestDate=%s&accessKey=%s&alias=always&language=%s";
            String lang = IWeatherApp.getEnOrZh();
            String responseBody = fetchResponseBody(String.format(apiurl,
                    searchKey.trim(), apiConfig.getApikey(),
                    apiConfig.getRequestDate(), RequestSigner.signature(apiConfig),
                    lang));
            // An empty body comes from a failed request or a missing body in fetchResponseBody;
            // the empty list is returned so the caller still gets a JSON array.
            if (StringUtils.isEmpty(responseBody)) {
                return cities;
            }

            JSONArray array = JSON.parseArray(responseBody);
            JSONObject city;
            // If an entry is not a JSONObject, the cast throws into the catch below, and only the
            // cities added before it are returned.
            for (Object entry : array) {
                city = new JSONObject();
                JSONObject data = (JSONObject) entry;
                String name = data.getString("LocalizedName");
                String enname = data.getString("EnglishName");
                // The localized name is preferred; the English name is used when the localized one
                // is null or empty, and the same fallback applies to province and nation.
                name = StringUtils.isNotEmpty(name) ? name : enname;
                // The province comes from AdministrativeArea, or from ParentCity when the entry
                // has no AdministrativeArea.
                JSONObject area = JSON.parseObject(data.getString("AdministrativeArea"));
                if (area == null) {
                    area = JSON.parseObject(data.getString("ParentCity"));
                }
                String province = area.getString("LocalizedName");
                province = StringUtils.isNotEmpty(province)
                        ? province : area.getString("EnglishName");
                JSONObject country = JSON.parseObject(data.getString("Country"));
                String nation = country.getString("LocalizedName");
                nation = StringUtils.isNotEmpty(nation) ? nation : country.getString("EnglishName");
                // The parent label is country first, then area, for example "France" and
                // "Normandy" give "France,Normandy".
                String parent = nation + "," + province;
                city.put("parent", parent);
                city.put("name", name);
                city.put("id", data.getInteger("Key"));
                // The serialize-and-parse round trip stores a separate object, so clearing
                // city afterwards leaves the stored entry intact.
                cities.add(JSON.parse(JSON.toJSONString(city,
                        SerializerFeature.BeanToArray)));
                city.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cities;
    }

    /**
     * Sends a GET that accepts gzip and always passes the body bytes through GzipUtils.uncompress
     * before decoding them as UTF-8. It returns an empty string when the body is null or an
     * IOException occurs.
     */
    private static String fetchResponseBody(String url) {
        final Request request = new Request.Builder().get().url(url)
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .addHeader("Accept-Encoding", "gzip,deflate")
                .addHeader("User-Agent", "Android webkit").addHeader("accept", "*/*")
                .addHeader("Accept-Charset", "iso-8859-1, utf-8; q=0.7, *; q=0.7")
                .build();
        try {
            Response response = HttpClientHolder.getInstance().newCall(request).execute();
            if (response.body() != null) {
                byte[] bytes = GzipUtils.uncompress(response.body().bytes());
                return new String(bytes, "UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

}
