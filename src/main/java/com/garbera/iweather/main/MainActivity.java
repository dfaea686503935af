/*
 * Main screen showing one swipeable page per saved city, with the city name, a location icon, an
 * animated weather background, a banner ad and an optional interstitial. onCreate sets up the
 * window, ads, EventBus, the broadcast receiver, views and a main-thread handler, then waits for
 * the application's background init before loadData runs. loadData is gated on runtime
 * permissions; once granted it builds the pager and, when no city is saved, tries automatic
 * location. Updates from EventBus, broadcasts and the location callback all end in handler message
 * 8961, which calls refreshPages. currentIndex is the shared selected page and is clamped to the
 * city list before use.
 */
package com.garbera.iweather.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.smart.iweather.R;
import com.thwww.weatherview.widget.WeatherView;
import com.viewpagerindicator.CirclePageIndicator;
import com.garbera.iweather.citymanager.WeatherPagerAdapter;
import com.garbera.iweather.data.CityWeather;
import com.garbera.iweather.data.WeatherResources;
import com.garbera.iweather.event.BusMessage;
import com.garbera.iweather.ui.GeneralProgressDialog;
import com.garbera.iweather.util.AppUtils;
import com.garbera.iweather.util.SystemUtils;
import com.garbera.iweather.util.app.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {
	/**
	 * Shared by the settings and add-city taps, so a tap within 1000 ms of either accepted tap is
	 * ignored.
	 */
	private long lastClickTime = 0;
	private LocationHelper locationHelper;
	private LocationHelper.WeatherCallback locationCallback;
	private GeneralProgressDialog loadingDialog;
	/**
	 * Written by the pager listener, EventBus, the receiver and onNewIntent; clamped against the
	 * city list before it is used as an index.
	 */
	private int currentIndex = 0;
	private boolean locating = false;
	private AdView adView;
	/**
	 * Kept in a field so the dialog's button listeners can dismiss it.
	 */
	private AlertDialog locationDialog = null;
	/**
	 * static, so the flag is shared by every instance of this activity in the process.
	 */
	static private boolean backPressedOnce = false;

	public ViewPager viewPager;
	CirclePageIndicator pageIndicator;
	WeatherView weatherView;
	TextView cityText, homeText, settingText;
	ImageView locIcon;
	RelativeLayout titleLayout;

	/**
	 * firebase后台事件
	 */
	private FirebaseAnalytics analytics;

	private InterstitialAd interstitialAd;

	/**
	 * The adapter is notified first so pages reflect new data, then the header and background
	 * follow currentIndex; a negative index skips page selection.
	 */
	private void refreshPages() {
		if (viewPager != null && viewPager.getAdapter() != null) {
			viewPager.getAdapter().notifyDataSetChanged();
			updateCityName();
			updateWeatherView();
			if (currentIndex >= 0) {
				viewPager.setCurrentItem(currentIndex);
			}
		}
	}

	/**
	 * Logs each ad lifecycle event under "ad_listener" with the label in the item name.
	 */
	class AdTrackingListener extends AdListener {
		String label;

		public AdTrackingListener(String adLabel) {
			label = adLabel;
		}

		@Override
		public void onAdLoaded() {
			logEvent("ad_listener", "ad_load_ok", label + " ad loaded");
			// True for the label "inters" and false for "banner", so only the interstitial is
			// shown as soon as it loads.
			if ("inters".contains(label) && interstitialAd!=null) {
        		interstitialAd.show();
        	}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			logEvent("ad_listener", "ad_load_fail", label + " ad failed to load");
		}

		@Override
		public void onAdOpened() {
			// Code to be executed when an ad opens an overlay that
			// covers the screen.
			logEvent("ad_listener", "ad_opened", label + " ad opened");
		}

		@Override
		public void onAdLeftApplication() {
			// Code to be executed when the user has left the app.
			logEvent("ad_listener", "ad_left_app", label + " ad left app");
		}

		@Override
		public void onAdClosed() {
			// Code to be executed when when the user is about to return
			// to the app after tapping on an ad.
			logEvent("ad_listener", "ad_closed", label + " ad closed");
		}
	}

	/**
	 * Needs the layout already set, which is why initViews calls it right after setContentView.
	 */
	private void initBannerAd() {
		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.setAdListener(new AdTrackingListener("banner"));
		adView.loadAd(adRequest);
	}

	/**
	 * The dialog is shown before its window content is replaced with the shared alert layout, so
	 * all views below are looked up in that layout.
	 */
	private void showLocationDialog() {
		locationDialog = new AlertDialog.Builder(MainActivity.this).create();
		locationDialog.setCancelable(false);
		locationDialog.show();
		Window window = locationDialog.getWindow();
		window.setContentView(R.layout.general_alert_dialog_layout);
		TextView titleTextView = window.findViewById(R.id.general_alart_alertTitle);
		View titleView = window.findViewById(R.id.general_alart_topPanel);
		titleView.setVisibility(View.VISIBLE);
		titleTextView.setText(R.string.auto_loc);

		ViewStub viewStub = window.findViewById(R.id.general_alart_checkbox_stub);
		// The checkbox row exists only after the stub is inflated; looking it up earlier would
		// return null.
		viewStub.inflate();
		TextView tip=window.findViewById(R.id.app_alart_dialog_check_box_text);
		tip.setText(R.string.no_display_content);
		final CheckBox checkBox = window.findViewById(R.id.app_alart_dialog_check_box);


		TextView body = window.findViewById(R.id.general_alart_body);
		body.setVisibility(View.VISIBLE);
		body.setText(R.string.auto_loc_alart_body);

		Button negativeBtn = window.findViewById(R.id.general_alart_negative_btn);
		Button positiveBtn = window.findViewById(R.id.general_alart_positive_btn);
		positiveBtn.setVisibility(View.VISIBLE);
		negativeBtn.setVisibility(View.VISIBLE);

		negativeBtn.setText(getString(R.string.skip));
		positiveBtn.setText(getString(R.string.setting));
		negativeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				locationDialog.dismiss();
			}
		});

		positiveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				locationDialog.dismiss();
				// Request code 1 tells onActivityResult to retry location after the user returns
				// from settings.
				Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
		        startActivityForResult(intent,1);
			}
		});

		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Checking the box turns auto-location off, which autoLocate reads before trying
				// to locate.
				WeatherDataManager.getInstance().setAutoLoc(!b);
			}
		});
	}

	private void initViews() {
		setContentView(R.layout.activity_main);
		initBannerAd();

		weatherView = findViewById(R.id.weather_view);
		locIcon = findViewById(R.id.loc_icon);
		cityText = findViewById(R.id.city_text);
		homeText = findViewById(R.id.home_txt);
		settingText = findViewById(R.id.setting_txt);
		titleLayout = findViewById(R.id.rl_title);

		pageIndicator = findViewById(R.id.indicator);
		viewPager = findViewById(R.id.viewpager);
		settingText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				entrySettingActivity();
			}
		});

		homeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				home();
			}
		});

		// Applies the app's font to the title bar views.
		SystemUtils.changeFonts(titleLayout, this);
	}

	private void setupPager() {

		//初始化当前city
		String homeCityid = WeatherDataManager.getInstance().getWeatherData().getHomeCityid();
		ArrayList<CityWeather> mCityWeatherList = WeatherDataManager.getInstance().getWeatherData().getData();
		// Selects the home city's page when it is in the list; otherwise currentIndex keeps the
		// value clamped by loadData. The adapter is set afterwards, so the index is applied again
		// at the end.
		for (int i = 0; i < mCityWeatherList.size(); i++) {
			if (homeCityid != null && homeCityid.equals(mCityWeatherList.get(i).getCity().getId())) {
				currentIndex = i;
				viewPager.setCurrentItem(currentIndex);
				break;
			}
		}


		WeatherPagerAdapter pagerAdapter = new WeatherPagerAdapter(
				getSupportFragmentManager());

		viewPager.setAdapter(pagerAdapter);
		pageIndicator.setSnap(true);
		// The indicator wraps the pager, so page changes are listened for on the indicator rather
		// than on the pager.
		pageIndicator.setViewPager(viewPager);
		pageIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
											 @Override
											 public void onPageSelected(int position) {
												 currentIndex = position;
												 updateCityName();
												 updateWeatherView();
											 }

											 @Override
											 public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
											 }

											 @Override
											 public void onPageScrollStateChanged(int state) {
											 }

										 }
				);
		updateCityName();
		updateWeatherView();
		viewPager.setCurrentItem(currentIndex);
	}

	private void updateCityName() {
		try {
			// Clamps to the last city, e.g. index 5 with 3 cities becomes 2; the location icon
			// appears only on the first page and only when that city is the located one.
			if(WeatherDataManager.getInstance().getWeatherData().getData().size()>0 ) {
				if (currentIndex >= WeatherDataManager.getInstance().getWeatherData().getData().size()) {
					currentIndex = WeatherDataManager.getInstance().getWeatherData().getData().size() - 1;
				}
				cityText.setText(WeatherDataManager.getInstance().getCitys().get(currentIndex).getName());
				if (currentIndex == 0
						&& WeatherDataManager.getInstance().isLocCityid(
						WeatherDataManager.getInstance().getCitys().get(currentIndex)
								.getId())) {
					locIcon.setVisibility(View.VISIBLE);
				} else {
					locIcon.setVisibility(View.GONE);
				}
			} else {
				cityText.setText("");
				locIcon.setVisibility(View.GONE);
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private Handler handler = null;

	private void initHandler() {
		// Bound to the main looper so background threads (init poll, location callback) can
		// trigger UI work: 8961 refreshes pages, 8963 continues after init, 8962 retries location.
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					case 8961:
						refreshPages();
						break;
					case 8963:
						// The init poll may end after the screen was left.
						if (!isDestroyed())
							loadData();
						break;
					case 8962:
						// If location cannot start, prompt for location settings and drop the
						// spinner.
						if (!locationHelper.getLocation(getApplicationContext(),
								locationCallback)) {
							showLocationDialog();
							if (loadingDialog != null)
								loadingDialog.dismiss();
						}
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			};
		};
	}

	/**
	 * 6.0 权限申请
	 *
	 * @return true:权限都已获取|Android 6.0之前，false:权限缺失
	 */
	private boolean checkPermissions() {
		// Before API 23 permissions are granted at install time.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}

		List<String> requestList = new ArrayList<>();            //进行请求权限列表
		List<String> requestAlert = new ArrayList<>();
		int hasPermissionCount = 0;
		// Counts granted permissions; if every required one is granted, the method returns true at
		// once.
		for (int i = 0; i < PermissionConstants.requiredPermissions.length; i++) {
			boolean hasPermission = ContextCompat.checkSelfPermission(this, PermissionConstants.requiredPermissions[i]) == PackageManager.PERMISSION_GRANTED;
			hasPermissionCount = hasPermission ? hasPermissionCount + 1 : hasPermissionCount;
		}
		if (hasPermissionCount == PermissionConstants.requiredPermissions.length) {    //已经全部赋予
			return true;
		}
		// Missing permissions with a rationale go to the explanation dialog; the rest are
		// requested directly.
		for (int i = 0; i < PermissionConstants.requiredPermissions.length; i++) {
			classifyPermission(requestList, requestAlert, PermissionConstants.requiredPermissions[i]);
		}
		// A direct request takes precedence; dialog-listed permissions wait until a later loadData
		// call reaches this point again.
		if (requestList.size() > 0) {
			requestPermissions(requestList.toArray(new String[requestList.size()]), 1);
			return false;
		}

		if (requestAlert.size() > 0) {
			// The positive button re-requests the rationale permissions with the same request code
			// 1.
			showPermissionDialog(getResources().getString(R.string.need_permission), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String[]alert = new String[requestAlert.size()];
					for(int i=0; i<requestAlert.size(); i++){
						alert[i] = requestAlert.get(i);
					}
					MainActivity.this.requestPermissions(alert, 1);
				}
			});
		}

		// false in every non-granted case, so loadData stops and resumes from
		// onRequestPermissionsResult.
		return false;
	}

	/**
	 * 引导权限设置
	 */
	private void showPermissionDialog(String msg, DialogInterface.OnClickListener positiveBtnListener) {
		// Declining closes the activity, since loadData cannot proceed without the permissions.
		new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton(getResources().getString(R.string.comfirm_permission), positiveBtnListener)
				.setNegativeButton(getResources().getString(R.string.cancel_permission), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create().show();
	}


	/**
	 * 权限分类, 需要进行请求和需要进行进入引导页面
	 *
	 * @param requestList 应用请求权限列表
	 * @param requestAlertList 用户需配置权限对话框列表列表
	 * @param requirePermission 需要进行判断的权限名称
	 */
	private void classifyPermission(List<String> requestList, List<String> requestAlertList, String requirePermission) {
		if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(requirePermission)) {
			// The rationale flag is true after an earlier denial, so those permissions get an
			// explanation first.
			if (shouldShowRequestPermissionRationale(requirePermission)) {
				requestAlertList.add(requirePermission);
			} else {
				requestList.add(requirePermission);
			}
		}
	}

	/**
	 * If init already finished, loads synchronously; otherwise polls every 50 ms off the main
	 * thread and posts 8963 so loadData runs on the main looper. The handler must exist before
	 * this is called, as onCreate orders it.
	 */
	private void waitForAppInit(){
		if(AppUtils.initialized){
			loadData();
			return;
		}

		new Thread() {
			@Override
			public void run() {
				super.run();
				while(!AppUtils.initialized){
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(8963);
			}
		}.start();
	}

	private void autoLocate() {
		// Only runs when no city is saved; the spinner can be cancelled with back but not by
		// touching outside.
		if (WeatherDataManager.getInstance().getCitys().size() < 1) {
			loadingDialog = new GeneralProgressDialog(this, getString(R.string.please_wait));
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();

			if(WeatherDataManager.getInstance().isAutoLoc()) {
				if (!locationHelper.getLocation(getApplicationContext(),
						locationCallback)) {
					showLocationDialog();
					if (loadingDialog != null)
						loadingDialog.dismiss();
				}
			}
		}

	}

	private void loadData() {
		if (!checkPermissions()) {
			return;
		}

		// Clamps to the last city, e.g. 4 with 2 cities becomes 1; with no cities it becomes -1,
		// which the next check resets to 0.
		if (currentIndex >= 0) {
			if (currentIndex >= WeatherDataManager.getInstance().getWeatherData().getData().size()) {
				currentIndex = WeatherDataManager.getInstance().getWeatherData().getData().size() - 1;
			}
		}
		if (currentIndex < 0) {
			currentIndex = 0;
		}

		setupPager();
		// Helper and callback are created only here, after the permission gate, so message 8962
		// and onActivityResult rely on loadData having got this far.
		locationHelper = new LocationHelper();
		locationCallback = new LocationHelper.WeatherCallback() {
			@Override
			public void gotLocation(CityWeather weather) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (weather == null) {
					AppInfo.showToast(MainActivity.this, getString(R.string.loc_fail), Toast.LENGTH_SHORT);
				} else {
					// Stores the located city, notifies widgets by broadcast and refreshes pages
					// through the handler so the UI work runs on the main looper.
					WeatherDataManager.getInstance().addCityWeather(weather);
					sendBroadcast(new Intent("com.sinozo.action.update_widget"));
					handler.sendEmptyMessage(8961);
					String city = weather.getCity().getName();
					AppInfo.showToast(MainActivity.this, getString(R.string.loc_sucess, city), Toast.LENGTH_SHORT);
				}
				locating = false;
			}
		};
		autoLocate();
	}

	private void updateWeatherView() {
		try {
			// A valid index maps the forecast type to a background through WeatherResources; an
			// out-of-range index, such as 0 with no cities, sets 0.
			if (currentIndex >= 0 && currentIndex <= WeatherDataManager.getInstance().getWeatherData().getData().size() - 1) {
				CityWeather weather = WeatherDataManager.getInstance().getWeatherData().getData().get(currentIndex);
				if (weather != null) {
					weatherView.setWeather(WeatherResources.query(weather.getForecast().getType()));
				}
			} else {
				weatherView.setWeather(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void entrySettingActivity() {
		// Ignores taps within 1000 ms of the last accepted one.
		long currentTime = System.currentTimeMillis();
		if (currentTime > lastClickTime + 1000) {
			lastClickTime = currentTime;
			startActivity(new Intent(MainActivity.this, SettingActivity2.class));
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleMessage(BusMessage event) {
		String msgType = event.tag;
		if (TextUtils.isEmpty(msgType)) {
			return;
		}
		switch (msgType) {
			case "message_upadte_city":
				// event.value must be an Integer. A value of -1 keeps the current page.
				int value = (Integer) event.value;
				if (value != -1) {
					currentIndex = value;
				}
				handler.sendEmptyMessage(8961);
				break;
			default:
				break;
		}
	}

	public void home() {
		// Same 1000 ms debounce as the settings tap, sharing lastClickTime.
		long currentTime = System.currentTimeMillis();
		if (currentTime > lastClickTime + 1000) {
			lastClickTime = currentTime;
			startActivity(new Intent(MainActivity.this, AddCityActivity.class));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 means return from location settings; on successful start the spinner is
		// shown, created first if autoLocate never made one.
		if(requestCode == 1){
			if (locationHelper.getLocation(getApplicationContext(),
					locationCallback)) {
				if(loadingDialog==null){
					loadingDialog = new GeneralProgressDialog(this, getString(R.string.please_wait));
					loadingDialog.setCancelable(true);
					loadingDialog.setCanceledOnTouchOutside(false);
				}
				loadingDialog.show();
			} else{
				AppInfo.showToast(MainActivity.this, getString(R.string.loc_fail), Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit; the first press shows a toast and arms the flag until
		// the delayed reset.
		if (backPressedOnce) {
			super.onBackPressed();
		} else {
			backPressedOnce = true;
			AppInfo.showToast(this, getString(R.string.exitQuestion), Toast.LENGTH_SHORT);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					backPressedOnce = false;
				}
			}, 2000);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On API 21+ the layout draws behind a transparent status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// ORs in the light navigation bar flag so the flags set above are kept.
			getWindow().getDecorView().setSystemUiVisibility(
					getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
		}


		Intent intent = getIntent();
		if (intent != null) {
			// An extra "from" of 1 loads the interstitial, whose listener shows it once loaded.
			int from = intent.getIntExtra("from", 0);
			if (from == 1) {
				initInterstitialAd();
			}
		}

		analytics = FirebaseAnalytics.getInstance(this);
		logEvent("ad_listener", "ad_open_app", "ad open app");

		EventBus.getDefault().register(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sinozo.action.update_weather");
		filter.addAction("com.sinozo.action.change_weather");
		// Registered here and unregistered in onDestroy.
		MainActivity.this.registerReceiver(updateReceiver, filter);
		locating = false;

		initViews();
		// The handler must exist before waitForAppInit, whose poll thread posts to it.
		initHandler();
		waitForAppInit();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in onCreate.
		unregisterReceiver(updateReceiver);
		if (locationHelper != null)
			locationHelper.stopLocation();

		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only CLEAR_TOP intents carrying "widgetCityId" jump to a city; "homeCityId" is replaced
		// by the home city's id, and an id not found (negative index) is ignored.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String cityid = bundle.getString("widgetCityId");
				if (cityid != null && cityid.length() > 0) {
					if (cityid.equals("homeCityId")) {
						cityid = WeatherDataManager.getInstance().getHomeCityid();
					}
					int position = WeatherDataManager.getInstance()
							.getIndexByCityid(cityid);
					if (position >= 0) {
						currentIndex = position;
						viewPager.setCurrentItem(currentIndex);
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the spinner only when the activity is not finishing.
		if (!isFinishing() && loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (weatherView != null) {
			// Animation stops on pause and restarts in onResume.
			weatherView.setStarted(false);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 1 comes from checkPermissions; an empty result or any denial closes the
		// activity, while all granted resumes loadData.
		if (requestCode == 1) {
			boolean isAllGranted = true;
			if (grantResults.length > 0) {
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						isAllGranted = false;
						break;
					}
				}
				if (isAllGranted) {
					loadData();
				} else {
					Toast.makeText(this, getResources().getString(R.string.deny_permission), Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.deny_permission), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (weatherView != null) {
			weatherView.setStarted(true);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores currentIndex under the "position" key.
		outState.putInt("position", currentIndex);
		super.onSaveInstanceState(outState);
	}

	/**
	 * update_weather may carry a "position" extra (-1 keeps the page); change_weather just
	 * refreshes; any other action is ignored.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			if (action.equals("com.sinozo.action.update_weather")) {
				int index = intent.getIntExtra("position", -1);
				if (index != -1) {
					currentIndex = index;
				}
			} else if (!action.equals("com.sinozo.action.change_weather")) {
				return;
			}
			handler.sendEmptyMessage(8961);
		}
	};

	/**
	 * A null id or name is left out of the bundle rather than stored.
	 */
	void logEvent(String event, String id, String name) {
		Bundle bundle = new Bundle();
		if (null != id)
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
		if (null != name)
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
		analytics.logEvent(event, bundle);
	}

	/**
	 * The listener labelled "inters" shows the ad as soon as it loads.
	 */
	void initInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitialAd.setAdListener(new AdTrackingListener("inters"));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
	}
}
