/*
 * Shows one city's weather page: current conditions, a strip of up to five forecast days with high
 * and low temperature lines, an hourly row, a sunrise-to-sunset arc animation and pull-to-refresh.
 * onCreateView picks the page's CityWeather from WeatherDataManager by the position argument,
 * inflates and wires the layout once, and onViewCreated then fills it through bindCurrentWeather.
 * A pull starts a 20-second timeout Timer and, when the stored data is stale, getCityWeather
 * fetches on a pool thread, stores the first parsed city, cancels the timer and ends the refresh
 * on the UI thread. A scroll listener steps the sun angle from a background task once the sun view
 * comes on screen.
 */
package com.garbera.iweather.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.smart.iweather.R;
import com.garbera.iweather.data.CityWeather;
import com.garbera.iweather.data.Hourly;
import com.garbera.iweather.data.TemperatureInfo;
import com.garbera.iweather.data.Weather;
import com.garbera.iweather.data.WeatherData;
import com.garbera.iweather.data.WeatherResources;
import com.garbera.iweather.http.getWeather.Citydata;
import com.garbera.iweather.http2.WeatherFetcher;
import com.garbera.iweather.main.IWeatherApp;
import com.garbera.iweather.main.WeatherDataManager;
import com.garbera.iweather.util.SystemUtils;
import com.garbera.iweather.util.ThreadPools;
import com.garbera.iweather.util.app.AppInfo;
import com.garbera.iweather.system.DensityUtil;
import com.garbera.iweather.time.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class WeatherInfoFragment2 extends Fragment
{
    /**
     * Index of this page's city in WeatherData's list, read from the "postion" argument written by
     * newInstance.
     */
    private int pagePosition;

    /**
     * Set in onAttach and used by every handler, including those run from pool threads and the
     * Timer.
     */
    private Context context;

    private AppCompatTextView currentTempText;

    private TextView sunTitleText;

    private LinearLayout sunLayout;

    private AppCompatTextView degreeText;

    private HorizontalScrollView hourlyScrollView;

    private SunAnimationView sunAnimationView;

    /*天气情况描述*/
    private AppCompatTextView currentDescText;

    private AppCompatTextView minMaxTempText;

    private AppCompatTextView aqiIndexText;
    private AppCompatTextView aqiDescText;

    private LinearLayout currentConditionLayout;

    private AppCompatTextView releaseTimeText;
    private AppCompatTextView accuWeatherText;

    private LinearLayout weatherContainer;

    private AppCompatTextView humidityText;
    private AppCompatTextView feelLikeText;
    private AppCompatTextView feelLikeUnitText;

    private AppCompatTextView uvIndexText;
    private AppCompatTextView uvLevelText;

    private AppCompatTextView windDirectionText;
    private AppCompatTextView windLevelText;

    private AppCompatTextView airConditionText;
    private AppCompatTextView pollutionLevelText;

    private LinearLayout cityDisplayLayout;

    private PullToRefreshScrollView refreshScrollView;

    /**
     * Timeout for the current pull; whichever of the fetch result, a repeat pull or onPause comes
     * first cancels it, and otherwise it ends the pull with the failure toast.
     */
    private Timer refreshTimer;

    private TouchDispatchView touchInterceptLayer;

    private RelativeLayout mainLayout;

    private CoordinatorLayout coordinatorLayout;

    private NestedScrollView bodyScrollView;

    /**
     * Kept from onCreateView so bindCurrentWeather can inflate the forecast items.
     */
    private LayoutInflater inflater;

    /**
     * 天气数据
     */
    private CityWeather cityWeather;

    /**
     * Cached root view; once set, later onCreateView calls return it without inflating again or
     * re-registering listeners.
     */
    private View contentView;



    /**
     sunrise sunset
     */
    private int sunAge = -1;
    /**
     * Elapsed share of the day as an angle from 0 to 180, computed by updateSunProgress and used
     * as the end value of the sun animation loop.
     */
    private int sunProgress = 0;
    /**
     * Sunrise and sunset as minutes since midnight, parsed by parseSunTimes; both stay 0 when
     * parsing fails.
     */
    private long sunriseMinutes = 0;
    private long sunsetMinutes = 0;
    
    /**
     * Reused by updateSunProgress, which resets it to now before each reading.
     */
    private Time currentTime = new Time();

    /* Window position of the sun view */
    int[] location = new int[2];

    /* Set once the sun animation has been started while the view is on screen */
    private boolean animationStarted = false;

    /* True while the sun animation thread is running */
    private boolean animating;
    
    /**
     * Parses "HH:mm" strings into minutes since midnight, for example "06:30" becomes 6 * 60 + 30
     * = 390. On a parse or format error the exception is printed and the earlier values are kept,
     * then the progress is recomputed either way.
     */
    private void parseSunTimes()
    {
        try
        {
            String[] parts = cityWeather.getForecast().getSunrise().split(":");
            sunriseMinutes = Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
            parts = cityWeather.getForecast().getSunset().split(":");
            sunsetMinutes = Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        updateSunProgress();
    }
    
    /**
     * Maps the current time onto 0..180 across the span from sunrise to sunset. With sunrise 360,
     * sunset 1080 and now 12:00 (720): (720 - 360) * 180 / 720 = 90. Before sunrise the result
     * clamps to 0 and after sunset to 180; when the span is zero or negative, including when
     * parsing failed, it stays 0 and no division happens.
     */
    private void updateSunProgress()
    {
        sunProgress = 0;
        currentTime.setToNow();
        if (sunsetMinutes - sunriseMinutes > 0)
        {
            sunProgress = (int) (((currentTime.hour * 60 + currentTime.minute - sunriseMinutes) * 180) / (sunsetMinutes - sunriseMinutes));
            if (sunProgress > 180)
            {
                sunProgress = 180;
            }
            if (sunProgress < 0)
            {
                sunProgress = 0;
            }
        }
    }

    /**
     * Factory that stores the page position; the "postion" key must match the one read in
     * onCreateView.
     */
    public static WeatherInfoFragment2 newInstance(int position)
    {
        WeatherInfoFragment2 weatherInfoFragment = new WeatherInfoFragment2();
        Bundle bundle = new Bundle(1);
        bundle.putInt("postion", position);
        weatherInfoFragment.setArguments(bundle);
        return weatherInfoFragment;
    }

    /**
     * Returns the "today" string for day 0 and a weekday name for later days, counted from the
     * update timestamp; negative days give an empty string. DAY_OF_WEEK runs from 1 (Sunday) to 7,
     * so the minus one yields 0..6 for IWeatherApp.getWeekString.
     */
    private String getDayLabel(int day, long update)
    {
        String label = "";
        if (day == 0)
        {
            label = getString(R.string.today);
        }
        else if (day > 0)
        {
            Calendar c = Calendar.getInstance();
            // The day offset is multiplied in int before it is added to the long; for the indexes
            // 0..4 used here the largest product, 345,600,000, stays well within int.
            c.setTimeInMillis(update + day * 3600 * 24 * 1000);
            // Changing the zone keeps the instant, so the fields read next are those of the
            // device's default zone.
            c.setTimeZone(TimeZone.getDefault());

            int weekday = c.get(Calendar.DAY_OF_WEEK) - 1;
            label = IWeatherApp.getWeekString(context, weekday);
        }
        return label;
    }

    /**
     * Builds a "month/day" label for the update time plus the given number of days; MONTH is
     * zero-based, hence the plus one, so a date of March 7 gives "3/7".
     */
    private String getDateLabel(int day, long update)
    {
        String label = "";

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(update + day * 3600 * 24 * 1000);
        c.setTimeZone(TimeZone.getDefault());

        label = (1 + c.get(Calendar.MONTH)) + "/" + (c.get(Calendar.DAY_OF_MONTH));

        return label;
    }

    /**
     * 绑定当前天气数据
     */
    private void bindCurrentWeather()
    {
        if (cityWeather == null)
        {
            return;
        }

        /*当前温度数据*/
        int tmp = (int) cityWeather.getForecast().getCurtemp();

        tmp = WeatherDataManager.getInstance().transformTemp(tmp);
        currentTempText.setText(tmp + getString(R.string.tempunit));

        currentDescText.setText(getString(WeatherResources.getWeatherString(cityWeather.getForecast().getType())));
        int min = WeatherDataManager.getInstance().transformTemp(cityWeather.getForecast().getWeather().getLowtemp());

        int max = WeatherDataManager.getInstance().transformTemp(cityWeather.getForecast().getWeather().getHightemp());
        minMaxTempText.setText(min + getString(R.string.tempunit) + "/" + max + getString(R.string.tempunit));

        // These two fields always get the literal "none" here.
        releaseTimeText.setText("none");
        accuWeatherText.setText("none");

        // Copies at most the first five forecast days; fewer are used when the list is shorter.
        List<Weather> forecastList = new ArrayList<Weather>();
        for(int i = 0;(i< cityWeather.getForecastdays().size())&&(i<5);i++){
            forecastList.add( cityWeather.getForecastdays().get(i));

        }

        // The container is cleared only when days exist, so an empty forecast leaves any earlier
        // items in place.
        if (forecastList != null && forecastList.size() > 0)
        {
            weatherContainer.removeAllViews();

            // Finds the range of the highs and the range of the lows over the shown days, so that
            // every item's line view shares one scale. For highs 20, 25 and 22 this gives
            // maxHighTemp 25 and minHighTemp 20. The extremes are taken on raw values and
            // converted afterwards.
            int maxHighTemp = forecastList.get(0).getHightemp();
            int minHighTemp = forecastList.get(0).getHightemp();
            int maxLowTemp = forecastList.get(0).getLowtemp();
            int minLowTemp = forecastList.get(0).getLowtemp();

            for (int i = 0; i < forecastList.size(); i++)
            {
                if (forecastList.get(i).getHightemp() > maxHighTemp)
                {
                    maxHighTemp = forecastList.get(i).getHightemp();
                }
                if (forecastList.get(i).getHightemp() < minHighTemp)
                {
                    minHighTemp = forecastList.get(i).getHightemp();
                }
                if (forecastList.get(i).getLowtemp() > maxLowTemp)
                {
                    maxLowTemp = forecastList.get(i).getLowtemp();
                }

                if (forecastList.get(i).getLowtemp() < minLowTemp)
                {
                    minLowTemp = forecastList.get(i).getLowtemp();
                }
            }

            maxHighTemp = WeatherDataManager.getInstance().transformTemp(maxHighTemp);
            minHighTemp = WeatherDataManager.getInstance().transformTemp(minHighTemp);
            maxLowTemp = WeatherDataManager.getInstance().transformTemp(maxLowTemp);
            minLowTemp = WeatherDataManager.getInstance().transformTemp(minLowTemp);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) weatherContainer.getLayoutParams();

            // Width left for the items: screen width minus 32dp in pixels, minus the container's
            // padding and margins. Each item gets an equal integer share, so with 900 px and five
            // days every item is 180 px wide and any remainder is dropped.
            int realWidth = context.getResources().getDisplayMetrics().widthPixels
                    - DensityUtil.dip2pix(context, 32) - weatherContainer.getPaddingLeft() - weatherContainer.getPaddingRight() - params.leftMargin - params.rightMargin;

            for (int i = 0; i < forecastList.size(); i++)
            {
                View item = inflater.inflate(R.layout.weather_forecastdays_item, weatherContainer, false);

                ViewGroup.LayoutParams param = item.getLayoutParams();
                param.width = realWidth / forecastList.size();

                Weather day = forecastList.get(i);

                weatherContainer.addView(item, param);

                ((TextView) item.findViewById(R.id.forecastday_week_text))
                        .setText(getDayLabel(i, cityWeather.getUpdate()));

                ((TextView) item.findViewById(R.id.forecastday_date_text))
                        .setText(getDateLabel(i, cityWeather.getUpdate()));

                ((TextView) item.findViewById(R.id.forecastday_weather_text))
                        .setText(WeatherResources.getWeatherString(day.getType()));

                /*设置白天天气*/
                ((ImageView) item.findViewById(R.id.forecastday_weather_image))
                        .setImageResource(WeatherResources.getWeatherImage(day.getType()));

                /*设置晚上的天气情况*/
                ((TextView) item.findViewById(R.id.forecastday_nweather_text))
                        .setText(WeatherResources.getWeatherString(day.getNtype()));
                /*设置晚上天气情况对应的图形*/
                ((ImageView) item.findViewById(R.id.forecastday_nweather_image))
                        .setImageResource(WeatherResources.getWeatherImage(day.getNtype()));

                // The high line gets the shared high range plus its own high and those of its
                // neighbours; the first item has no previous value and the last has no next, and
                // the first and last flags mark those cases.
                TempLineView templineHighTemp = item.findViewById(R.id.forecastday_high_templine);

                TemperatureInfo info = new TemperatureInfo();
                info.setHigh(true);
                info.setHightemp(maxHighTemp);
                info.setLowtemp(minHighTemp);

                if (i == 0)
                {
                    info.setFirst(true);
                }
                else
                {
                    info.setFirst(false);
                    info.setPretemp(WeatherDataManager.getInstance().transformTemp(forecastList.get(i - 1).getHightemp()));
                }

                if (i == forecastList.size() - 1)
                {
                    info.setLast(true);
                }
                else
                {
                    info.setLast(false);
                    info.setNexttemp(WeatherDataManager.getInstance().transformTemp(forecastList.get(i + 1).getHightemp()));
                }

                info.setCurtemp(WeatherDataManager.getInstance().transformTemp(day.getHightemp()));

                templineHighTemp.setData(info);


                // Built the same way as the high line, but with the range and neighbour values
                // taken from the daily lows.
                TempLineView templineLowTemp = item.findViewById(R.id.forecastday_low_templine);

                TemperatureInfo lowinfo = new TemperatureInfo();
                lowinfo.setHigh(true);
                lowinfo.setHightemp(maxLowTemp);
                lowinfo.setLowtemp(minLowTemp);

                if (i == 0)
                {
                    lowinfo.setFirst(true);
                }
                else
                {
                    lowinfo.setFirst(false);
                    lowinfo.setPretemp(WeatherDataManager.getInstance().transformTemp(forecastList.get(i - 1).getLowtemp()));
                }

                if (i == forecastList.size() - 1)
                {
                    lowinfo.setLast(true);
                }
                else
                {
                    lowinfo.setLast(false);
                    lowinfo.setNexttemp(WeatherDataManager.getInstance().transformTemp(forecastList.get(i + 1).getLowtemp()));
                }

                lowinfo.setCurtemp(WeatherDataManager.getInstance().transformTemp(day.getLowtemp()));

                templineLowTemp.setData(lowinfo);
            }
        }

        // A new row is built on every bind and only replaces the scroll view's content when there
        // is at least one hour, so an empty hourly list keeps the previous row.
        LinearLayout hourlyRow = new LinearLayout(context);
        hourlyRow.setOrientation(LinearLayout.HORIZONTAL);

        /*设置24小时天气*/
        ArrayList<Hourly> hourlyList = cityWeather.getHourly();

        if (hourlyList != null && hourlyList.size() > 0)
        {
            for (int i = 0; i < hourlyList.size(); i++)
            {
                int hourTmp;
                hourTmp = hourlyList.get(i).getTemp();

                hourTmp = WeatherDataManager.getInstance().transformTemp(hourTmp);
                int weatherImage;
                weatherImage = WeatherResources.getWeatherImage(hourlyList.get(i).getType());

                // The current hour is read again for each item; the item whose hour equals it
                // shows the "now" string instead of "H:00".
                int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                int itemHour = hourlyList.get(i).getHour();

                String timetext = itemHour + ":00";
                if (currentHour == itemHour)
                {
                    timetext = getResources().getString(R.string.now);
                }

                View item = View.inflate(context, R.layout.weather_24forecast_item, null);
                HourlyViewHolder holder = new HourlyViewHolder(item);

                holder.tempText.setText(hourTmp + "°");
                holder.weatherImage.setImageResource(weatherImage);
                holder.timeText.setText(timetext);
                hourlyRow.addView(holder.itemView);

            }

            hourlyScrollView.removeAllViews();
            hourlyScrollView.addView(hourlyRow);
        }
        /*设置湿度*/
        humidityText.setText(cityWeather.getForecast().getHumidity());

        uvIndexText.setText(getResources().getString(R.string.uv_index)+" "+cityWeather.getForecast().getUv());

        windDirectionText.setText(WeatherResources.getWindString(cityWeather.getForecast().getWind().getText()));
        windLevelText.setText(cityWeather.getForecast().getWind().getSpeed()+" km/h");

        // Only the last of these title texts stays: the sunset text replaces the sunrise text, and
        // when both times are non-empty the sun-and-moon title replaces both.
        sunTitleText.setText(getString(R.string.sunrise_format, cityWeather.getForecast().getSunrise()));

        sunTitleText.setText(getString(R.string.sunset_format, cityWeather.getForecast().getSunset()));

        // The sun section is shown only when both the sunrise and sunset strings are non-empty;
        // the view then gets both times and the title's typeface.
        if(cityWeather.getForecast().getSunset().length()>0&&cityWeather.getForecast().getSunrise().length()>0) {
            sunLayout.setVisibility(View.VISIBLE);
            sunTitleText.setText(getString(R.string.sun_moon));

            sunAnimationView.setSunUpAndSunDown(cityWeather.getForecast().getSunrise(), cityWeather.getForecast().getSunset(), sunTitleText.getTypeface());
        }else{
            sunLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the three child views of one hourly item once, when the item is created.
     */
    public static class HourlyViewHolder
    {
        public View itemView;
        public TextView timeText;
        public ImageView weatherImage;
        public TextView tempText;

        public HourlyViewHolder(View v)
        {
            itemView = v;
            timeText = v.findViewById(R.id.forecast_time_text);
            weatherImage = v.findViewById(R.id.forecast_weather_image);
            tempText = v.findViewById(R.id.forecast_temp_text);
        }
    }

    /**
     * Does nothing for a null or empty city list; otherwise the fetch and JSON parse run on the
     * shared pool thread, away from the UI thread.
     */
    public void getCityWeather(final int type, final ArrayList<Citydata> cities)
    {
        if (cities == null)
        {
            return;
        }
        if (cities.size() == 0)
        {
            return;
        }

        ThreadPools.getThreadPoolExecutor().execute(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {

                    String weatherJson = WeatherFetcher.getWeather(type, cities);

                    if (!TextUtils.isEmpty(weatherJson))
                    {

                        // Any non-empty response is parsed as a list of CityWeather. The timeout
                        // is cancelled before the result is checked, so it cannot fire on top of
                        // the success or failure toast that follows.
                        List<CityWeather> data = JSONArray.parseArray(weatherJson, CityWeather.class);

                        if (refreshTimer != null)
                        {
                            refreshTimer.cancel();
                        }

                        if (data != null && data.size() > 0)
                        {
                            // Only the first parsed city replaces this page's data and is handed
                            // to WeatherDataManager.
                            cityWeather = data.get(0);

                            WeatherDataManager.getInstance().addCityWeather(cityWeather);

                            if (getActivity() != null)
                            {
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (refreshScrollView != null)
                                        {
                                            refreshScrollView.onRefreshComplete();
                                        }

                                        AppInfo.showToast(context, getString(R.string.update_sucess), Toast.LENGTH_SHORT);
                                    }
                                });
                            }

                            // Both broadcasts are sent from the pool thread, whether or not the
                            // fragment still has an activity.
                            context.sendBroadcast(new Intent("com.sinozo.action.update_weather"));

                            context.sendBroadcast(new Intent("com.sinozo.action.update_widget"));
                        }
                        else
                        {
                            // Parsed but empty data counts as a failure; without an activity the
                            // method returns and shows no toast.
                            if (getActivity() == null)
                            {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (refreshScrollView != null)
                                    {
                                        refreshScrollView.onRefreshComplete();
                                    }
                                    AppInfo.showToast(context, getString(R.string.update_fail), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                    else
                    {
                        // An empty response also cancels the timeout and shows the failure toast
                        // on the UI thread.
                        if (refreshTimer != null)
                        {
                            refreshTimer.cancel();
                        }

                        if (getActivity() == null)
                        {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (refreshScrollView != null)
                                {
                                    refreshScrollView.onRefreshComplete();
                                }
                                AppInfo.showToast(context, getString(R.string.update_fail), Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }


    /**
     * Reads the page position, initialises WeatherDataManager when it holds no data yet, and
     * returns null, so the page has no view, when the city list is null, empty or shorter than the
     * position. The city is read again on every call, but views, listeners and sun times are set
     * up only on the first inflation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.inflater = inflater;
        if (getArguments() != null)
        {
            pagePosition = getArguments().getInt("postion");
        }

        WeatherData weatherData = WeatherDataManager.getInstance().getWeatherData();

        if (weatherData == null)
        {
            WeatherDataManager.getInstance().init(context);
            weatherData = WeatherDataManager.getInstance().getWeatherData();
        }
        ArrayList<CityWeather> cityWeathers = weatherData.getData();

        if (cityWeathers != null)
        {
            if (cityWeathers.size() == 0)
            {
                return null;
            }
            else if (pagePosition >= cityWeathers.size())
            {
                return null;
            }
        }
        else
        {
            return null;
        }

        cityWeather = cityWeathers.get(pagePosition);

        if (contentView == null)
        {
            contentView = inflater.inflate(R.layout.weather_info_layout_1, container, false);

            currentTempText = contentView.findViewById(R.id.tv_current_tem);

            degreeText = contentView.findViewById(R.id.tv_degree);
            currentDescText = contentView.findViewById(R.id.tv_current_des);

            minMaxTempText = contentView.findViewById(R.id.tv_min_max_tem);

            aqiIndexText = contentView.findViewById(R.id.tv_aqi_index);
            aqiDescText = contentView.findViewById(R.id.tv_aqi_des);

            currentConditionLayout = contentView.findViewById(R.id.ll_current_condition);

            releaseTimeText = contentView.findViewById(R.id.tv_release_time);

            accuWeatherText = contentView.findViewById(R.id.tv_accu_weather);

            weatherContainer = contentView.findViewById(R.id.ll_weather);

            humidityText = contentView.findViewById(R.id.air_humidity);
            feelLikeText = contentView.findViewById(R.id.tv_feel_like);

            feelLikeUnitText = contentView.findViewById(R.id.tv_feel_like_unit);

            uvIndexText = contentView.findViewById(R.id.tv_uv_index);
            uvLevelText = contentView.findViewById(R.id.tv_uv_level);

            windDirectionText = contentView.findViewById(R.id.tv_wind_diection);
            windLevelText = contentView.findViewById(R.id.tv_wind_level);

            airConditionText = contentView.findViewById(R.id.tv_air_condition);
            pollutionLevelText = contentView.findViewById(R.id.tv_pullution_level);

            cityDisplayLayout = contentView.findViewById(R.id.ll_city_display);

            bodyScrollView = contentView.findViewById(R.id.nested_scroll_view_body);
            coordinatorLayout = contentView.findViewById(R.id.scrollview);
            refreshScrollView = contentView.findViewById(R.id.pull_refresh_scrollview);
            touchInterceptLayer = contentView.findViewById(R.id.touch_intercept_layer);
            mainLayout = contentView.findViewById(R.id.main_activity_layout);
            hourlyScrollView = contentView.findViewById(R.id.hlv_list_view);

            sunTitleText = contentView.findViewById(R.id.sun_title_text_view);

            sunAnimationView = contentView.findViewById(R.id.sun_animation_view);

            sunLayout = contentView.findViewById(R.id.ll_sun);

            SystemUtils.changeFonts(currentConditionLayout, context);

            // Ends any refresh state left in the widget and clears the last-updated label until
            // the user pulls.
            refreshScrollView.onRefreshComplete();

            refreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");

            refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
            {
                @Override
                public void onRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase)
                {

                    // A second pull cancels the previous timeout, so only the latest 20-second
                    // timer can end the pull with the failure toast.
                    if (refreshTimer != null)
                    {
                        refreshTimer.cancel();
                    }
                    refreshTimer = new Timer();
                    TimerTask task = new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            if (getActivity() == null)
                            {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (refreshScrollView != null)
                                    {
                                        refreshScrollView.onRefreshComplete();
                                    }
                                    AppInfo.showToast(context, getString(R.string.update_fail), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    };
                    refreshTimer.schedule(task, 20 * 1000);
                    // The request holds only this page's city id.
                    ArrayList<Citydata> cityList = new ArrayList<Citydata>();
                    Citydata city = new Citydata();
                    city.setCityid(cityWeather.getCity().getId());
                    cityList.add(city);


                    // Only fetches when the stored data is more than 10 minutes old (10 * 60 *
                    // 1000 = 600,000 ms); otherwise the timeout is cancelled and the pull is
                    // ended with the update-later message.
                    if (cityWeather.getUpdate() + 10 * 60 * 1000 < System.currentTimeMillis())
                    {
                        getCityWeather(0, cityList);
                    }
                    else
                    {
                        refreshTimer.cancel();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (refreshScrollView != null) {
                                        refreshScrollView.onRefreshComplete();
                                    }
                                    AppInfo.showToast(context, getString(R.string.update_later), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                }
            });
            // Pulling is allowed only from the top of the scroll view.
            refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

            bodyScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener()
            {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
                {
                    // The sun view's window position decides whether the animation starts: its top
                    // edge above the bottom of the screen counts as visible.
                    sunAnimationView.getLocationInWindow(location);

                    // animationStarted keeps the animation from replaying while the view stays on
                    // screen, and animating keeps a second loop from starting while one is still
                    // running.
                    if (!animationStarted && !animating)
                    {
                        if (location[1] < getResources().getDisplayMetrics().heightPixels)
                        {
                            animationStarted = true;
                            // sunAge starts at -1 and the loop runs while sunAge <= sunProgress,
                            // so with progress 90 it sets 92 angles, -1 through 90, 20 ms apart,
                            // about 1.8 seconds in all. The progress is recomputed first so that
                            // the end angle matches the current time.
                            sunAge = -1;
                            updateSunProgress();

                            Runnable task = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    animating = true;
                                    while (sunAge <= sunProgress)
                                    {
                                        if (sunAnimationView != null)
                                        {
                                            sunAnimationView.setSunAngle(sunAge++);
                                        }
                                        try
                                        {
                                            Thread.sleep(20);
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                    animating = false;
                                }
                            };
                            ThreadPools.getThreadPoolExecutor().execute(task);
                        }
                    }
                    else if (location[1] >= getResources().getDisplayMetrics().heightPixels)
                    {
                        animationStarted = false;
                    }
                }
            });

            refreshScrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>()
            {

                @Override
                public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction)
                {
                    // On entering the pull state, the header shows how long ago the stored data
                    // was updated, formatted by TimeUtils.getLastTime.
                    if (state == PullToRefreshBase.State.PULL_TO_REFRESH)
                    {
                        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                        refreshScrollView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(getString(R.string.update_format
                                , TimeUtils.getLastTime(getResources(), cityWeather.getUpdate())));
                    }
                }
            });

            // Sun times are parsed once, on the first inflation; the scroll listener then only
            // recomputes the progress against the current time.
            parseSunTimes();
        }

        return contentView;
    }

    /**
     * Only calls the superclass; contentView is kept, so the next onCreateView returns the same
     * view tree.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {

        // Ends an open pull and cancels its timeout so the failure toast does not appear after the
        // page is left.
        if (refreshScrollView != null)
        {
            refreshScrollView.onRefreshComplete();
        }
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
        }
        super.onPause();
    }

    /**
     * Binding happens here, after onCreateView has returned a view, so the bound fields are set;
     * it runs on each view creation and fills the page from the current cityWeather.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (view == null)
        {
            return;
        }

        bindCurrentWeather();
    }
}
