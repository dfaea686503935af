/*
 * Manages the saved city list in two modes: a normal list, where tapping a city selects it and
 * closes the screen, and an edit mode, entered by a long press, where cities are reordered by
 * dragging rows in a second RecyclerView. Edit mode works on weatherDataCopy, which is rebuilt
 * from WeatherDataManager's data. Cancel rebuilds it to discard changes. Save hands it to the
 * manager, persists it, and notifies the widget and EventBus listeners. The activity registers
 * with EventBus in onCreate, unregisters in onDestroy, and rebuilds the copy on every
 * "message_upadte_city" post, including the ones it sends itself. The first row is pinned: drags
 * neither start on it nor drop onto it.
 */
package com.garbera.iweather.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.iweather.R;
import com.garbera.iweather.citymanager.CityAdapter;
import com.garbera.iweather.citymanager.CityTwoAdapter;
import com.garbera.iweather.citymanager.RecyclerSwipeTouchListener;
import com.garbera.iweather.data.CityWeather;
import com.garbera.iweather.data.WeatherData;
import com.garbera.iweather.event.BusMessage;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddCityActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout longPressLayout;
    private RelativeLayout cityManagerLayout;
    private RelativeLayout addCityLayout;
    private ImageView backImage;
    private ImageView cancelImage;
    private RecyclerView cityRecycler;
    private RecyclerView cityDeleteRecycler;
    private CityAdapter cityListAdapter;
    private CityTwoAdapter cityDeleteAdapter;
    private TextView saveText;
    // Data
    private ArrayList<CityWeather> cityList;
    /**
     * The edit-mode working copy. It holds a new list with the same CityWeather objects, so
     * reordering it leaves the manager's list untouched until save. Without manager data it stays
     * empty.
     */
    private WeatherData weatherDataCopy = new WeatherData();
    /**
     * Drives drag reordering in the edit list. Drags are started by hand from onDownClick, not by
     * a long press.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Time of the last accepted city tap, in milliseconds; it gates taps to at most one per
     * second.
     */
    private long lastClickTime;

    /**
     * Must run after setContentView, because every view here is found in that layout. It also
     * builds both adapters and the drag machinery.
     */
    private void initViews() {
        cancelImage = findViewById(R.id.iv_cancel);
        saveText = findViewById(R.id.tv_save);
        cityDeleteRecycler = findViewById(R.id.rc_city_manager_delete);
        longPressLayout = findViewById(R.id.rl_long_press);

        backImage = findViewById(R.id.iv_back);
        cityRecycler = findViewById(R.id.rc_city_manager);
        cityManagerLayout = findViewById(R.id.activity_city_manager);
        addCityLayout = findViewById(R.id.fm_add_city);

        saveText.setOnClickListener(this);
        addCityLayout.setOnClickListener(this);
        cancelImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        cityListAdapter = new CityAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cityRecycler.setAdapter(cityListAdapter);
        cityRecycler.setLayoutManager(layoutManager);
        cityListAdapter.setOnClick(new CityAdapter.CityClickListener() {
            @Override
            public void leftClick(int position) {
                long time = System.currentTimeMillis();
                // Debounce example: a tap at 5000 is accepted, a tap at 5800 is ignored because it
                // is not later than 6000, and a tap at 6001 is accepted.
                if (time > lastClickTime + 1000) {
                    lastClickTime = time;
                    // The widget broadcast and the EventBus post carry the tapped position. The
                    // post also reaches this activity's handleMessage before finish runs.
                    Intent intent = new Intent();
                    intent.setAction("com.sinozo.action.update_widget");
                    sendBroadcast(intent);
                    BusMessage busMessage = new BusMessage();
                    busMessage.tag = "message_upadte_city";
                    busMessage.value = position;
                    EventBus.getDefault().post(busMessage);
                    finish();
                }
            }

            @Override
            public void leftLongClick(int position) {
                //长按进入编辑模式
                longPressLayout.setVisibility(View.VISIBLE);
                // Edit mode hides the normal list and shows the draggable one. Cancel and Save
                // switch the two back.
                cityManagerLayout.setVisibility(View.INVISIBLE);
            }
        });

        // The copy is filled only when the manager holds data with a city list; otherwise the
        // field keeps its initial empty WeatherData.
        WeatherData weatherData = WeatherDataManager.getInstance().getWeatherData();
        if (weatherData != null && weatherData.getData() != null) {
            cityList = weatherData.getData();
            weatherDataCopy = new WeatherData();
            weatherDataCopy.setAutoLoc(weatherData.isAutoLoc());
            weatherDataCopy.setAutoUpdateWeather(weatherData.isAutoUpdateWeather());
            weatherDataCopy.setHomeCityid(weatherData.getHomeCityid());
            weatherDataCopy.setLocCityid(weatherData.getLocCityid());
            weatherDataCopy.setUnitC(weatherData.isUnitC());
            ArrayList<CityWeather> cities = new ArrayList<>();
            cities.addAll(cityList);
            weatherDataCopy.setData(cities);
        }

        // The adapter gets the copy's own list object, so the swaps in onMove change exactly what
        // the edit list shows.
        cityDeleteAdapter = new CityTwoAdapter(this, weatherDataCopy.getData());
        cityDeleteRecycler.setAdapter(cityDeleteAdapter);
        LinearLayoutManager deleteLayoutManager = new LinearLayoutManager(this);
        deleteLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cityDeleteRecycler.setLayoutManager(deleteLayoutManager);
        // Swipe directions are passed as 0 in every branch of getMovementFlags, so rows can only
        // be dragged, never swiped away, and onSwiped has nothing to handle.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            /**
             * 关闭长按拖动，拖动由按下事件触发
             */
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            /**
             * 网格布局可上下左右拖动，列表只可上下拖动
             */
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                            | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
                } else {
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                }

            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                //得到当拖拽的viewHolder的Position
                int fromPosition = viewHolder.getAdapterPosition();
                //拖拽到的目标位置
                int toPosition = target.getAdapterPosition();
                // A drop onto position 0 is refused, which keeps the first city in place.
                if (toPosition != 0) {
                    //更新数据
                    if (weatherDataCopy != null && weatherDataCopy.getData().size() > 2) {
                        Collections.swap(weatherDataCopy.getData(), fromPosition, toPosition);
                    }
                    cityDeleteAdapter.notifyItemMoved(fromPosition, toPosition);
                }
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Removes the grey highlight that onSelectedChanged set when the drag began.
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Any non-idle state, such as an active drag, tints the picked-up row light grey.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }
        });

        cityDeleteRecycler.addOnItemTouchListener(new RecyclerSwipeTouchListener(cityDeleteRecycler) {

            @Override
            public void onDownClick(RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getLayoutPosition();
                // Uses the layout position so row 0 can never be picked up. Other rows start
                // dragging on touch down, because long-press drag is off.
                if (position != 0)
                    itemTouchHelper.startDrag(viewHolder);
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            }
        });

        // Attaching connects the callback above to the edit list. Without it, startDrag in
        // onDownClick would have no helper bound to this RecyclerView.
        itemTouchHelper.attachToRecyclerView(cityDeleteRecycler);
    }

    private void initData() {
    }

    /**
     * Runs on the main thread. Empty tags and tags other than "message_upadte_city" are ignored.
     * For that tag, the copy is rebuilt from the manager's current data and rebound to the edit
     * adapter, so any unsaved reordering is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(BusMessage msg) {
        String key = msg.tag;
        if (!TextUtils.isEmpty(key)) {
            switch (key) {
                case "message_upadte_city":
                    int position = (int) msg.value;
                    WeatherData weatherData = WeatherDataManager.getInstance().getWeatherData();
                    if (weatherData != null && weatherData.getData() != null) {
                        cityList = weatherData.getData();
                        weatherDataCopy = new WeatherData();
                        weatherDataCopy.setAutoLoc(weatherData.isAutoLoc());
                        weatherDataCopy.setAutoUpdateWeather(weatherData.isAutoUpdateWeather());
                        weatherDataCopy.setHomeCityid(weatherData.getHomeCityid());
                        weatherDataCopy.setLocCityid(weatherData.getLocCityid());
                        weatherDataCopy.setUnitC(weatherData.isUnitC());
                        ArrayList<CityWeather> cities = new ArrayList<>();
                        cities.addAll(cityList);
                        weatherDataCopy.setData(cities);
                    }
                    cityDeleteAdapter.setDatas(weatherDataCopy.getData());
                    cityDeleteAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the bus stops delivering to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.fm_add_city:
                // At most ten cities are kept. With ten or more, a toast is shown and the screen
                // stays open; otherwise search opens and this screen closes.
                if (cityList != null && cityList.size() >= 10) {
                    Toast.makeText(this, R.string.delete_tip, Toast.LENGTH_SHORT).show();
                    break;
                }
                startActivity(new Intent(this, SearchCityActivity.class));
                finish();
                break;
            case R.id.iv_cancel: {
                // Cancel throws away unsaved reordering by rebuilding the copy from the manager's
                // data, then leaves edit mode.
                WeatherData weatherData = WeatherDataManager.getInstance().getWeatherData();
                if (weatherData != null && weatherData.getData() != null) {
                    cityList = weatherData.getData();
                    weatherDataCopy = new WeatherData();
                    weatherDataCopy.setAutoLoc(weatherData.isAutoLoc());
                    weatherDataCopy.setAutoUpdateWeather(weatherData.isAutoUpdateWeather());
                    weatherDataCopy.setHomeCityid(weatherData.getHomeCityid());
                    weatherDataCopy.setLocCityid(weatherData.getLocCityid());
                    weatherDataCopy.setUnitC(weatherData.isUnitC());
                    ArrayList<CityWeather> cities = new ArrayList<>();
                    cities.addAll(cityList);
                    weatherDataCopy.setData(cities);
                }

                cityDeleteAdapter.setDatas(weatherDataCopy.getData());
                cityDeleteAdapter.notifyDataSetChanged();
                longPressLayout.setVisibility(View.INVISIBLE);
                cityManagerLayout.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.tv_save: {
                // The manager takes the copy object itself, so until it is rebuilt, further drags
                // would change the manager's list directly.
                WeatherDataManager.getInstance().setWeatherData(weatherDataCopy);
                cityListAdapter.setDatas(weatherDataCopy.getData());
                WeatherDataManager.getInstance().saveWeatherData();
                cityListAdapter.notifyDataSetChanged();
                longPressLayout.setVisibility(View.INVISIBLE);
                cityManagerLayout.setVisibility(View.VISIBLE);
                Intent intent = new Intent();
                intent.setAction("com.sinozo.action.update_widget");
                sendBroadcast(intent);
                BusMessage busMessage = new BusMessage();
                busMessage.tag = "message_upadte_city";
                // Carries -1 instead of a tapped position. The post is made on the main thread
                // with a MAIN subscriber, so this activity's handleMessage runs during the post
                // and rebuilds weatherDataCopy as a separate list again.
                busMessage.value = -1;
                EventBus.getDefault().post(busMessage);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23+ the status bar gets dark icons; on API 21–22 the layout extends under the
        // bars with sticky immersive flags. Both paths set the bar colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // On API 26+ a light navigation bar flag is OR-ed onto the flags already set, so the
        // status bar setting is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow()
                    .getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        // Registers before initViews. handleMessage relies on cityDeleteAdapter, which initViews
        // creates.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_city_manager);
        initViews();
        initData();
    }
}
