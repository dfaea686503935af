/*
 * Application object that prepares process-wide state once per process. onCreate initializes the
 * mobile ads SDK, then starts a background thread that initializes DeviceInfo, builds the shared
 * CommonData from it, initializes WeatherDataManager, and only then sets AppUtils.initialized,
 * which other code polls before using that state. The static accessors expose the stored
 * application context's locale values, localized weekday names and a lazily created image loader.
 */
package com.garbera.iweather.main;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.ads.MobileAds;
import com.smart.iweather.R;
import com.garbera.iweather.data.CommonData;
import com.garbera.iweather.util.AppUtils;
import com.garbera.iweather.image.ImageLoaderProxy;
import com.garbera.iweather.image.PicassoImageLoader;
import com.garbera.iweather.log.Logger;
import com.garbera.iweather.system.DeviceInfo;

import java.util.Locale;

public class IWeatherApp extends Application {

	/**
	 * Set at the start of initServices; getImageLoader and getLang read it, so calling them before
	 * onCreate runs sees null.
	 */
	private static Context appContext;

	/**
	 * Stays null until the background init thread reaches initCommonData.
	 */
	private static CommonData commonData;

	/**
	 * volatile so the double-checked lazy creation in getImageLoader publishes a fully built proxy
	 * to other threads.
	 */
	private static volatile ImageLoaderProxy imageLoader;

	public static CommonData getCommonData() {
		return commonData;
	}

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * Returns only "zh" or "en"; any other language, e.g. "fr", falls back to "en".
	 */
	public static String getEnOrZh() {
		String result = Locale.getDefault().getLanguage().toLowerCase();
		if (result.equals("zh") || result.equals("en")) {
			return result;
		} else {
			return "en";
		}
	}

	public static ImageLoaderProxy getImageLoader() {
		if (imageLoader == null) {
			synchronized (ImageLoaderProxy.class) {
				if (imageLoader == null) {
					imageLoader = new ImageLoaderProxy(new PicassoImageLoader(
							appContext));
				}
			}
		}
		return imageLoader;
	}

	/**
	 * Joins the resource configuration language with the default locale country, e.g. "en" and
	 * "US" give "en_US"; an empty country gives "en_".
	 */
	public static String getLang() {
		String lang = appContext.getResources().getConfiguration().locale.getLanguage();
		String country = Locale.getDefault().getCountry();
		return lang + "_" + country;
	}

	/**
	 * Maps 0 to Sunday up through 6 to Saturday; any value outside 0..6 returns an empty string.
	 */
	public static String getWeekString(Context context, int day) {
		if (day == 0) {
			return context.getString(R.string.sun);
		} else if (day == 1) {
			return context.getString(R.string.mon);
		} else if (day == 2) {
			return context.getString(R.string.tue);
		} else if (day == 3) {
			return context.getString(R.string.wed);
		} else if (day == 4) {
			return context.getString(R.string.thr);
		} else if (day == 5) {
			return context.getString(R.string.fri);
		} else if (day == 6) {
			return context.getString(R.string.sat);
		} else {
			return "";
		}
	}

	private void initServices() {
		appContext = getApplicationContext();
		if(!AppUtils.initialized){
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						DeviceInfo.getInstance().init(appContext);
						initCommonData();
						WeatherDataManager.getInstance().init(appContext);
						// Set last, so waiters proceed only after all three steps finished; if any
						// step throws, the flag stays false.
						AppUtils.initialized = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Reads every field from DeviceInfo, so it must run after DeviceInfo.init, as the init thread
	 * orders it.
	 */
	private void initCommonData() {
		commonData = new CommonData();
		commonData.setAndroidid(DeviceInfo.getInstance().getAndroidId());
		commonData.setChannelid(getChannelid());
		commonData.setImei(DeviceInfo.getInstance().getImei());
		commonData.setImsi(DeviceInfo.getInstance().getImsi());
		commonData.setModel(DeviceInfo.getInstance().getModel());
		commonData.setSdkversion(DeviceInfo.getInstance().getAndroidVersion());
		// Version name and code joined by a dot, e.g. "1.2" and 5 give "1.2.5".
		commonData.setVersion(DeviceInfo.getInstance().getVersionName() + "."
				+ DeviceInfo.getInstance().getVersionCode());
		commonData.setSign(DeviceInfo.getInstance().getSign());
	}

	/**
	 * Reads the "custom_id" meta-data string from the manifest; keeps "UNDEFINED" when the package
	 * lookup fails.
	 */
	public String getChannelid() {
		String value = "UNDEFINED";
		try {
			PackageManager pm = getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			value = appInfo.metaData.getString("custom_id");
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(3,"custom_id e=" + e.getMessage());
		}
		Logger.e(3,"custom_id=" + value);
		return value;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
		initServices();
	}
}
