/*
 * Builds JSON array text of weather data for a list of cities by calling a remote weather API
 * synchronously. getWeather runs buildCityJson per city, which resolves a location by id,
 * coordinates or name. It then uses the location's Key to call fetchCurrentConditions,
 * fetchHourlyForecast and fetchDailyForecast in turn. Each request gets a fresh ApiConfig whose
 * stamp and RequestSigner signature go into the query string, and every body comes through
 * fetchBody over the shared HttpClientHolder client. Failures mostly surface as empty strings,
 * objects or arrays rather than exceptions, so one bad city or section does not abort the rest.
 */
package com.garbera.iweather.http2;

import org.apache.commons.lang3.StringUtils;

import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garbera.iweather.codec.GzipUtils;
import com.garbera.iweather.http.getWeather.Citydata;
import com.garbera.iweather.main.IWeatherApp;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

public class WeatherFetcher {


    /**
     * Blocks until the whole response is read. Because Accept-Encoding is set by hand, OkHttp does
     * not unzip the body itself, so the raw bytes go through GzipUtils.uncompress before UTF-8
     * decoding.
     */
    private static  String fetchBody(String url){
        String body="";
        Request request = new Request.Builder().get().url(url).addHeader("Content-Type","application/json; charset=utf-8")
                .addHeader("Accept-Encoding", "gzip,deflate").addHeader("User-Agent","Android webkit")
                .addHeader("accept", "*/*")
                .addHeader("Accept-Charset","iso-8859-1, utf-8; q=0.7, *; q=0.7")
                .build();
        try {
            Response response =  HttpClientHolder.getInstance().newCall(request).execute();
            if (response.body()!=null)
                body=new String(GzipUtils.uncompress(response.body().bytes()),"UTF-8");

        } catch (IOException e) {
            // Only IOException is caught: a network failure is printed and gives an empty string,
            // while other exceptions reach the caller.
            e.printStackTrace();
        }
        return  body;
    }

    /**
     * Returns null for a null or empty list and "[]" when every city fails. Otherwise it returns
     * the city objects comma-joined in input order; for example, three cities with the second
     * failing give "[A,C]". The main-thread check comes first because every city costs several
     * blocking requests.
     */
    public static String getWeather(int querytype, ArrayList<Citydata> citys) throws IllegalAccessException {
        if(Thread.currentThread() == Looper.getMainLooper().getThread())//不能在主线程调用
        {
            throw new IllegalAccessException("不能在主线程调用！");
        }

        String cityJson="";
        if (citys!=null&&citys.size()!=0){
            StringBuilder sb=new StringBuilder();

            for (int i=0;i<citys.size();i++){
                cityJson=buildCityJson(querytype,citys.get(i));
                // A city whose lookup failed is left out, so the array stays valid.
                if (cityJson.isEmpty())
                    continue;
                if (sb.length()==0)
                    sb.append(cityJson);
                else  sb.append(",").append(cityJson);
            }
            // The brackets go on after the loop, so the comma logic above only has to track
            // whether sb is still empty.
            sb.append("]");
            sb.insert(0,"[");

            // Logs the full payload at error level on every successful call.
            Log.e("GetData", "getWeather: "+sb.toString() );
            return sb.toString();

        }
        return null;
    }

    /**
     * Only the four single-letter directions are spelled out; "NE" or "SSW" pass through
     * unchanged, as does null.
     */
    private static String expandDirection(String direction) {
        if("N".equals(direction))
            return "north";
        else if("S".equals(direction))
            return "south";
        else if("W".equals(direction))
            return "west";
        else if("E".equals(direction))
            return "east";
        else return direction;
    }

    /**
     * 获取预测天气数据
     */
    private static JSONArray fetchDailyForecast(String cityid){
        // Fetches the five-day daily forecast and turns each day into a compact object. On an
        // empty body or any parse failure it returns whatever days were added so far.
        JSONArray days=new JSONArray() ;
        String cultures=IWeatherApp.getEnOrZh();
        try {
            ApiConfig config =new ApiConfig("forecasts");
            String realurl =String.format(config.getApiurl()+"/forecasts/v1/daily/5day/%s?apikey=%s&requestDate=%s&accessKey=%s&details=true&metric=true&language=%s",
                    cityid,config.getApikey(),config.getRequestDate(),RequestSigner.signature(config),cultures);

            String forecastJson= fetchBody(realurl);
            if (StringUtils.isEmpty(forecastJson))
                return days;
            JSONObject jforecast= JSON.parseObject(forecastJson);
            JSONArray dailyForecasts=JSON.parseArray(jforecast.getString("DailyForecasts"));
            for (Object day:dailyForecasts){
                JSONObject daily=new JSONObject();
                JSONObject jforday= (JSONObject) day;

                JSONObject temperature=JSON.parseObject(jforday.getString("Temperature"));
                // Math.round rounds halves toward positive infinity: 23.5 gives 24 and -3.5 gives
                // -3.
                long htemp=Math.round(Double.parseDouble( JSON.parseObject(temperature.getString("Maximum")).getString("Value")));
                long ltemp=Math.round(Double.parseDouble( JSON.parseObject(temperature.getString("Minimum")).getString("Value")));

                String type=Weather.getName(Integer.parseInt(JSON.parseObject(jforday.getString("Day")).getString("Icon")));
                String ntype=Weather.getName(Integer.parseInt(JSON.parseObject(jforday.getString("Night")).getString("Icon")));

                // 当天预测的降雨几率
                String dayRain=  JSON.parseObject(jforday.getString("Day")).getString("PrecipitationProbability");
                String nightRain=JSON.parseObject(jforday.getString("Night")).getString("PrecipitationProbability");
                // Integer division truncates the day/night average: 45 and 20 give 32, stored
                // below as "32%".
                Integer rainChance=(Integer.parseInt(dayRain)+Integer.parseInt(nightRain))/2;

                daily.put("hightemp",htemp);
                daily.put("lowtemp",ltemp);
                daily.put("type",type);
                // text repeats the type name, and ntext repeats ntype.
                daily.put("text",type);
                daily.put("ntype",ntype);
                daily.put("ntext",ntype);
                daily.put("period",rainChance.toString()+"%");

                // The round trip through JSON text puts a separately parsed value in days, so
                // clearing daily afterwards cannot empty the stored entry.
                days.add(JSON.parse(JSON.toJSONString(daily, SerializerFeature.BeanToArray)));
                daily.clear();

            }

        }catch (Exception e){
            // Missing fields, bad numbers or wrong element types all land here and stop the loop
            // early.
            e.printStackTrace();
        }
        return days;
    }
    /**
     * 构造返回的制定城市的json字符串
     */
    private static String buildCityJson(int querytype,Citydata currcity){
        // Resolves one city and assembles its full record; an unparseable location response gives
        // an empty string, which getWeather skips.
        ApiConfig config =new ApiConfig("locations");
        // loc is 1 only for coordinate queries and ends up as the string "true" or "false" in the
        // city object.
        int loc=0;
        String realUrl="";
        String cultures=IWeatherApp.getEnOrZh();
        switch (querytype){
            case 0://基于城市id查询
                realUrl =String.format(config.getApiurl()+"/locations/v1/%s.json?apikey=%s&requestDate=%s&accessKey=%s&details=true&metric=true&language=%s",
                        currcity.getCityid().trim(),config.getApikey(),config.getRequestDate(),RequestSigner.signature(config),cultures);

                break;
            case 1://基于经纬度查询
                loc=1;
                realUrl =config.getApiurl()+"/locations/v1/cities/geoposition/search.json?q=%s&apikey=%s&requestDate=%s&accessKey=%s&language=%s";
                // Always a point as the decimal separator, so the comma only parts the two numbers.
                DecimalFormat format=new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.ROOT));
                // ".##" keeps at most two decimals with half-even rounding and drops a leading
                // zero, so 31.2304 and 121.4737 give "31.23,121.47" and 0.5 gives ".5".
                realUrl =String.format(realUrl,format.format(currcity.getLat())+","+format.format(currcity.getLon()),
                        config.getApikey(),config.getRequestDate(),RequestSigner.signature(config),cultures);

                break;
            case 2://基于城市名查询
                realUrl =String.format(config.getApiurl()+"/locations/v1/cities/%s.json?apikey=%s&requestDate=%s&accessKey=%s&details=true&metric=true&language=%s",
                        currcity.getCityname().trim(),config.getApikey(),config.getRequestDate(),RequestSigner.signature(config),cultures);

                break;
        }

        String locationJson= fetchBody(realUrl);
        JSONObject jsonObject=JSON.parseObject(locationJson);
        // A null parse result makes the city return "", which getWeather leaves out of the array.
        if (jsonObject==null)
            return "";
        JSONObject cityObject=new JSONObject();
        // GeoPosition is optional; without it the record simply has no lat and lon.
        if (jsonObject.getString("GeoPosition")!=null){
            String lat=JSON.parseObject(jsonObject.getString("GeoPosition")).getString("Latitude");
            String lon=JSON.parseObject(jsonObject.getString("GeoPosition")).getString("Longitude");

            cityObject.put("lat",lat);
            cityObject.put("lon",lon);
        }
        // Stamped in epoch milliseconds when the record is built, not when the API data was
        // produced.
        cityObject.put("update",System.currentTimeMillis());

        JSONObject city=new JSONObject();
        // parent joins the administrative area and country names with a comma; a missing
        // AdministrativeArea or Country object fails here with an exception that this method does
        // not catch.
        String parent=JSON.parseObject(jsonObject.getString("AdministrativeArea")).getString("LocalizedName");
        String country=JSON.parseObject(jsonObject.getString("Country")).getString("LocalizedName");

        city.put("name",jsonObject.getString("LocalizedName"));
        city.put("parent",parent+","+country);
        city.put("loc",loc==1?"true":"false");
        city.put("id",jsonObject.getInteger("Key"));

        // The numeric Key becomes the string id for the three follow-up requests.
        String cityid=String.valueOf(jsonObject.getInteger("Key"));

        // Three more sequential requests follow, each with its own ApiConfig and signature; any of
        // them may come back empty without failing this city.
        JSONObject forecast=fetchCurrentConditions(cityid);//当前天气
        JSONArray hourly=fetchHourlyForecast(cityid);//当天逐小时天气数据
        JSONArray days=fetchDailyForecast(cityid);//多天预测

        cityObject.put("city",city);
        cityObject.put("forecast",forecast);
        cityObject.put("hourly",hourly);
        cityObject.put("forecastdays",days);

        return JSON.toJSONString(cityObject);
    }

    /**
     * 获取逐小时天气
     */
    private static JSONArray fetchHourlyForecast(String cityid){
        // Fetches the 24-hour hourly entries; unlike the daily endpoint, this body is a top-level
        // JSON array.
        JSONArray hourlyarray=new JSONArray() ;
        //获取每小时的天气信息
        String cultures=IWeatherApp.getEnOrZh();
        try {
            ApiConfig config =new ApiConfig("forecasts");
            String realurl =String.format(config.getApiurl()+"/forecasts/v1/hourly/24hour/%s.json?apikey=%s&requestDate=%s&accessKey=%s&details=true&metric=true&language=%s",
                    cityid,config.getApikey(),config.getRequestDate(),RequestSigner.signature(config),cultures);

            String hourlyJson= fetchBody(realurl);
            if (StringUtils.isEmpty(hourlyJson))
                return hourlyarray;

            JSONArray jarray= JSON.parseArray(hourlyJson);
            for (Object object:jarray){
                JSONObject hourly=new JSONObject();
                JSONObject hourData= (JSONObject) object;

                // Assumes DateTime starts "yyyy-MM-ddTHH", so characters 11 and 12 are the hour,
                // e.g. "07".
                String hour=hourData.getString("DateTime").substring(11,13);
                JSONObject jtemperature=JSON.parseObject(hourData.getString("Temperature"));
                long hourtemp=Math.round(Double.parseDouble(jtemperature.getString("Value")));

                String type=  Weather.getName(Integer.parseInt(hourData.getString("WeatherIcon")));

                hourly.put("hour",hour);
                hourly.put("temp",hourtemp);
                hourly.put("type",type);

                // Same text round trip as in fetchDailyForecast before hourly is cleared.
                hourlyarray.add(JSON.parse(JSON.toJSONString(hourly, SerializerFeature.BeanToArray)));
                hourly.clear();
            }
        }catch (Exception e){
            // An exception keeps the entries added so far.
            e.printStackTrace();
        }
        return hourlyarray;
    }

    /**
     * 获取当前天气及当天预测
     */
    private static JSONObject fetchCurrentConditions(String cityid){
        // Combines two requests: current conditions for the live readings, and the five-day
        // forecast for today's summary, moon phase and sun times. If either body is empty, the
        // result is an empty object.
        JSONObject forecast=new JSONObject();
        String cultures=IWeatherApp.getEnOrZh();
        try {
            ApiConfig currentConfig =new ApiConfig("currentconditions");
            String currentUrl =String.format(currentConfig.getApiurl()+"/currentconditions/v1/%s.json?apikey=%s&requestDate=%s&accessKey=%s&details=true&language=%s",
                    cityid,currentConfig.getApikey(),currentConfig.getRequestDate(),RequestSigner.signature(currentConfig),cultures);

            String currentJson= fetchBody(currentUrl);

            if (StringUtils.isEmpty(currentJson))
                return forecast;
            //还要获取当天预测的数据
            ApiConfig fconfig =new ApiConfig("forecasts");
            String forecastUrl =String.format(fconfig.getApiurl()+"/forecasts/v1/daily/5day/%s?apikey=%s&requestDate=%s&accessKey=%s&details=true&metric=true&language=%s",
                    cityid,fconfig.getApikey(),fconfig.getRequestDate(),RequestSigner.signature(fconfig),cultures);
            String forecastJson= fetchBody(forecastUrl);
            if (StringUtils.isEmpty(forecastJson))
                return forecast;
            JSONObject jforecast= JSON.parseObject(forecastJson);
            JSONArray dailyForecasts=JSON.parseArray(jforecast.getString("DailyForecasts"));
            JSONObject dayforecast=null;
            String moon="";
            String sunrise="";
            String sunset="";
            // The break at the end means only the first day is read, so moon, sunrise and sunset
            // hold that day's values despite the concatenation.
            for (Object day:dailyForecasts){
                JSONObject daily=new JSONObject();
                JSONObject jforday= (JSONObject) day;
                moon=moon+JSON.parseObject(jforday.getString("Moon")).getString("Phase");
                // Characters 11 to 15 of the time stamp give "HH:mm", e.g. "06:12".
                sunrise=sunrise+JSON.parseObject(jforday.getString("Sun")).getString("Rise").substring(11,16);
                sunset=sunset+JSON.parseObject(jforday.getString("Sun")).getString("Set").substring(11,16);

                JSONObject temperature=JSON.parseObject(jforday.getString("Temperature"));
                long htemp=Math.round(Double.parseDouble( JSON.parseObject(temperature.getString("Maximum")).getString("Value")));
                long ltemp=Math.round(Double.parseDouble( JSON.parseObject(temperature.getString("Minimum")).getString("Value")));

                String type=Weather.getName(Integer.parseInt(JSON.parseObject(jforday.getString("Day")).getString("Icon")));
                String ntype=Weather.getName(Integer.parseInt(JSON.parseObject(jforday.getString("Night")).getString("Icon")));

                // 当天预测的降雨几率
                 String dayRain=  JSON.parseObject(jforday.getString("Day")).getString("PrecipitationProbability");
                String nightRain=JSON.parseObject(jforday.getString("Night")).getString("PrecipitationProbability");
                  Integer rainChance=(Integer.parseInt(dayRain)+Integer.parseInt(nightRain))/2;

                daily.put("hightemp",htemp);
                daily.put("lowtemp",ltemp);
                daily.put("type",type);
                daily.put("text",type);
                daily.put("ntype",ntype);
                daily.put("ntext",ntype);
                daily.put("period",rainChance.toString()+"%");
                // Stays null if DailyForecasts is empty, in which case weather is stored as null.
                dayforecast=daily;
                break;
            }

            //获取当前天气
            JSONArray conditions= JSON.parseArray(currentJson);
            for (Object object:conditions){
                JSONObject condition= (JSONObject) object;
                JSONObject ctemperature=JSON.parseObject(condition.getString("Temperature"));
                // The current temperature is kept as the API's string, not rounded like the
                // forecast values.
                String temp=JSON.parseObject(ctemperature.getString("Metric")).getString("Value");

                String humidity=condition.getString("RelativeHumidity");
                String type=  Weather.getName(Integer.parseInt(condition.getString("WeatherIcon")));
                String uv=condition.getString("UVIndex");

                JSONObject wind =new JSONObject();
                String speed=JSON.parseObject(JSON.parseObject(JSON.parseObject(condition.getString("Wind")).getString("Speed")).getString("Metric")).getString("Value");
                String speedunit=JSON.parseObject(JSON.parseObject(JSON.parseObject(condition.getString("Wind")).getString("Speed")).getString("Metric")).getString("Unit");
                // The English direction abbreviation becomes the text, and the Degrees value
                // becomes dir.
                String direction=JSON.parseObject(JSON.parseObject(condition.getString("Wind")).getString("Direction")).getString("English");

                String dir=JSON.parseObject(condition.getString("Wind")).getString("Direction");
                dir=JSON.parseObject(dir).getString("Degrees");
                wind.put("dir",dir);
                wind.put("text", expandDirection(direction));
                wind.put("speed",speed);
                wind.put("unit", speedunit);

                forecast.put("curtemp",temp);
                forecast.put("humidity",humidity+"%");
                forecast.put("moon",moon);
                forecast.put("sunrise",sunrise);
                forecast.put("sunset",sunset);
                forecast.put("type",type);
                forecast.put("text",type);
                forecast.put("uv",uv);
                forecast.put("weather",dayforecast);
                forecast.put("wind",wind);

                return forecast;
            }
        }catch (Exception e){
            // Any parse failure ends up here before anything is put into forecast, so the caller
            // gets an empty object.
            e.printStackTrace();
        }
        return forecast;
    }
}
