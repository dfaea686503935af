/*
 * Holds the weather API endpoint, key and secret plus a per-instance request stamp and content
 * type, read by callers that format signed request URLs.
 */
package com.garbera.iweather.http2;

import com.garbera.iweather.time.TimeUtils;

public class ApiConfig {

    private  String apiKey = "YOUR_API_KEY";
    private  String apiUrl = "http://api.weathercn.com";
    private  String secret = "YOUR_API_SECRET";

    private  String apiContentType;
    private String requestDate=TimeUtils.getUTCTimeStr("yyyyMMddHHmm");


    public ApiConfig(String apitype){
        // 请求时间精确到10分钟：去掉最后一位分钟
        if(requestDate.length()==12) {
            // Dropping the last digit of yyyyMMddHHmm keeps only the tens of minutes, so minute 37
            // becomes 3.
            requestDate = requestDate.substring(0,requestDate.length()-1);
        }
        apiContentType=apitype;
    }



    public String getApiContentType() {
        return apiContentType;
    }

    public String getApikey() {
        return apiKey;
    }

    public String getApiurl() {
        return apiUrl;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public String getSecret() {
        return secret;
    }
}
