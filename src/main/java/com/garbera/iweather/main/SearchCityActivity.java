/*
 * Lets the user look up a city by keyword and add its weather to the app. search() sends the typed
 * keyword to CityQueryClient on a pool thread, then on the main thread parses the JSON into City
 * objects, builds "name, parent" labels and refreshes the list. A tap on row i makes
 * getCityWeather(i) fetch weather for mCities.get(i), hand it to WeatherDataManager and broadcast
 * updates before the screen closes. mCityNames and mCities stay index-aligned and are only changed
 * on the main thread through mHandler. Both flows share one progress dialog.
 */
package com.garbera.iweather.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.alibaba.fastjson.JSONArray;
import com.smart.iweather.R;
import com.garbera.iweather.citymanager.StringListAdapter;
import com.garbera.iweather.data.City;
import com.garbera.iweather.data.CityWeather;
import com.garbera.iweather.http.getWeather.Citydata;
import com.garbera.iweather.http2.CityQueryClient;
import com.garbera.iweather.http2.WeatherFetcher;
import com.garbera.iweather.ui.GeneralProgressDialog;
import com.garbera.iweather.util.ThreadPools;
import com.garbera.iweather.util.app.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SearchCityActivity extends Activity {
    @BindView(R.id.citysearchtext)
    EditText mCitySearchEditText;
    @BindView(R.id.citylistView)
    ListView mCityListView;

    private StringListAdapter mCityAdapter;
    /**
     * Labels shown by the list; the same object is passed to the adapter at creation and again in
     * setDatas.
     */
    private ArrayList<String> mCityNames = new ArrayList<>();
    /**
     * Written in search() on the main thread before the pool task reads it.
     */
    private String mSearchKeyword;
    /**
     * Created in onCreate on the main thread, so every runnable a pool task posts through it runs
     * on the main thread.
     */
    private Handler mHandler;
    /**
     * Created on the first search or tap and then reused; each result path of both flows dismisses
     * it.
     */
    private GeneralProgressDialog mLoadingDialog;
    private boolean mSearching = false;
    /**
     * City behind each row: position i in the list is mCities.get(i), because only the cities that
     * got a label are kept.
     */
    private ArrayList<City> mCities = new ArrayList<>();

    @OnClick(R.id.del_text_button)
    public void del() {
        // Clears only the input text; the current result list stays as it is.
        mCitySearchEditText.setText("");
    }

    @OnClick(R.id.back_image)
    public void back() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bar styling depends on the API level; the O step below runs afterwards and ORs its flag
        // onto the flags set here, so they are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //android 6.0以上状态栏使用深色字体
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }else{
                //5.0-6.0 布局延伸到状态栏下
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            window.setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //(8.0)Android 'O'或者更高的版本设置导航栏图标颜色为暗色
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        // ButterKnife.bind must come after setContentView so the bound views exist; the adapter
        // and the click listener below need mCityListView.
        setContentView(R.layout.activity_search_city);
        ButterKnife.bind(this);
        mHandler = new Handler();
        // The adapter starts on the empty mCityNames, so the list stays blank until the first
        // successful search.
        mCityAdapter = new StringListAdapter(getApplicationContext(), R.layout.search_city_listview_items, mCityNames);
        mCityListView.setAdapter(mCityAdapter);
        mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position indexes mCities, which search() keeps aligned with the labels.
                getCityWeather(i);
            }
        });

    }

    @OnClick(R.id.search_image)
    public void search() {
        // An empty keyword returns before any dialog or network work; text made only of spaces is
        // not trimmed and is sent as is.
        mSearchKeyword = mCitySearchEditText.getText().toString();

        if (mSearchKeyword.length() == 0) {
            return;
        }

        if (mLoadingDialog == null) {
            mLoadingDialog = new GeneralProgressDialog(this, getString(R.string.please_wait));
        }
        mLoadingDialog.show();

        // The network call runs on a shared pool thread; everything that touches views or the two
        // lists is posted back through mHandler.
        ThreadPools.getThreadPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null or empty reply falls to the error branch below.
                    final String cityJson = CityQueryClient.searchCities(mSearchKeyword);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<City> cities = null;
                            // The assignment inside the condition keeps the parsed list. An empty
                            // string, a null parse or a zero-length list all show the network
                            // error and leave the previous results in place.
                            if (!TextUtils.isEmpty(cityJson) && (cities = JSONArray.parseArray(cityJson, City.class)) != null && cities.size() > 0) {
                                mCityNames.clear();
                                ArrayList<City> shownCities = new ArrayList<>();
                                // In the "zh" locale a city is listed only if both its name and
                                // its parent contain a CJK ideograph; other locales list every
                                // city. Example: results Beijing/China and 北京/中国 give the single
                                // row "北京, 中国" in zh and two rows otherwise.
                                String local =  IWeatherApp.getEnOrZh();
                                for(int i =0; i < cities.size(); i++){
                                    if(local.equals("zh")){
                                        if(isChinese(cities.get(i).getName()) && isChinese(cities.get(i).getParent()) ){
                                             String name = cities.get(i).getName() + ", " + cities.get(i).getParent();
                                             mCityNames.add(name);
                                             shownCities.add(cities.get(i));
                                        }
                                    }else{
                                        String name = cities.get(i).getName() + ", " + cities.get(i).getParent();
                                        mCityNames.add(name);
                                        shownCities.add(cities.get(i));
                                    }
                                }
                                mCityAdapter.setDatas(mCityNames);
                                // 只保留列表中显示的城市，使点击位置与城市一一对应
                                mCities = shownCities;
                            } else {
                                AppInfo.showToast(SearchCityActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
                            }

                            // Dismissed on success and on error alike, so the dialog comes down
                            // after every parsed or failed reply.
                            if (mLoadingDialog != null) {
                                mLoadingDialog.dismiss();
                            }

                            mSearching = false;
                        }
                    });
                } catch (IllegalAccessException e) {
                    // The list is left as it was; the dialog is dismissed with the error toast.
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppInfo.showToast(SearchCityActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
                            if (mLoadingDialog != null) {
                                mLoadingDialog.dismiss();
                            }
                            mSearching = false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches weather for the city at list position i and adds it to the saved cities. A position
     * at or past the end of mCities returns at once, before any dialog is shown.
     */
    public void getCityWeather(final int i) {
        if (i >= mCities.size()) {
            return;
        }

        if (mLoadingDialog == null) {
            mLoadingDialog = new GeneralProgressDialog(this, getString(R.string.please_wait));
        }
        mLoadingDialog.show();

        // WeatherFetcher takes a list of Citydata; here the list holds one entry with only the
        // city id set.
        final ArrayList<Citydata> cityList = new ArrayList<>();
        Citydata cityData = new Citydata();
        cityData.setCityid(mCities.get(i).getId());
        cityList.add(cityData);

        ThreadPools.getThreadPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String weather = WeatherFetcher.getWeather(0, cityList);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<CityWeather> weatherList = null;
                            // Only the first CityWeather of the reply is used, matching the single
                            // id that was sent.
                            if (!TextUtils.isEmpty(weather) && (weatherList = JSONArray.parseArray(weather, CityWeather.class)) != null && weatherList.size() > 0) {
                                // addCityWeather returns a position; when it is 0 or more the
                                // broadcasts go out and the screen closes. A negative value only
                                // dismisses the dialog below, with no toast, and the screen stays
                                // open.
                                int index = WeatherDataManager.getInstance().addCityWeather(weatherList.get(0));
                                if (index > -1) {
                                    // The "position" extra tells receivers which saved city
                                    // changed; the second broadcast asks widgets to refresh.
                                    Intent receiver = new Intent("com.sinozo.action.update_weather");
                                    receiver.putExtra("position", index);
                                    sendBroadcast(receiver);

                                    sendBroadcast(new Intent("com.sinozo.action.update_widget"));
                                    // Dismiss and finish are posted as a further main-thread
                                    // message, so they run after this one returns; the return
                                    // below skips the shared dismiss.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mLoadingDialog != null) {
                                                mLoadingDialog.dismiss();
                                            }
                                            finish();
                                        }
                                    });
                                    return;
                                }
                            } else {
                                AppInfo.showToast(SearchCityActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
                            }

                            // Reached after a parse failure or a negative index.
                            if (mLoadingDialog != null) {
                                mLoadingDialog.dismiss();
                            }
                        }
                    });
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppInfo.showToast(SearchCityActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
                            if (mLoadingDialog != null) {
                                mLoadingDialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts a search on the keyboard's search action or on an Enter key event. Returning true
     * consumes the action, so the editor does nothing else with it.
     */
    @OnEditorAction(R.id.citysearchtext)
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null &&
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            search();
            return true;
        }
        return false;
    }

    /**
     * True if str contains at least one character in the CJK Unified Ideographs range U+4E00 to
     * U+9FA5 anywhere in it, not only when all of it is Chinese; "北京 City" counts.
     */
    public boolean isChinese(String str) {
        java.util.regex.Matcher m = Pattern.compile("[\u4e00-\u9fa5]").matcher(str);
        return m.find();
    }
}
