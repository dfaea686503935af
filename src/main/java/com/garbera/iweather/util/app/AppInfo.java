package com.garbera.iweather.util.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.garbera.iweather.files.FileHelper;

/**
 * Process-wide singleton. Instance methods depend on init having run; until then context and
 * packageInfo are null.
 */
public class AppInfo {

    private static AppInfo instance;

    private Context context;

    private PackageInfo packageInfo;



    private String appName;

    /**
     * app是否为系统级app
     */
    private boolean system;
    /**
     * readCfg returns a Boolean here because the default is a Boolean, so the cast and unboxing
     * hold.
     */
    public static boolean isShowAd(Context context){
        return (Boolean) readCfg(context,IS_SHOW_AD_FLAG,false);
    }

    public static boolean isShowNews(Context context){
        return (Boolean) readCfg(context,IS_SHOW_NEWS_FLAG,false);
    }

    /**
     * Keys in the "appcfg" preferences file. Only the news flag has a setter in this class.
     */
    private static final String IS_SHOW_AD_FLAG = "IS_SHOW_AD_FLAG";
    private static final String IS_SHOW_NEWS_FLAG = "IS_SHOW_NEWS_FLAG";

    private AppInfo() {
    }

    public synchronized static AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }
    /**
     * The type to read is chosen by the default's class. A null default or any other type returns
     * null without reading. A stored value of a different type makes SharedPreferences throw
     * ClassCastException.
     */
    public static Object readCfg(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences("appcfg", Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof String) {
            return sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        return null;
    }

    /**
     * With no instance, this runs a full init, which stores the application context and package
     * info. Otherwise it only replaces the context with the application context of the one given.
     */
    public static void setContext(Context context) {
        if (instance == null) {
            getInstance().init(context);
        } else {
            instance.context = context.getApplicationContext();
        }
    }


    public static void setShowNews(Context context, boolean isShow){
        // apply() writes to disk asynchronously, but readCfg sees the new value at once.
        context.getSharedPreferences("appcfg", Context.MODE_PRIVATE).edit().putBoolean(IS_SHOW_NEWS_FLAG,isShow).apply();
    }

    /**
     * 在UI线程中显示toast.
     *
     * @param activity
     * @param message
     * @param duration
     */
    public static void showToast(final Activity activity, final String message, final int duration) {
        if (activity == null) {
            return;
        }
        // runOnUiThread runs the toast at once when already on the UI thread, and queues it
        // otherwise.
        activity.runOnUiThread(new ToastRunnable(activity, message, duration));
    }

    /**
     * @param context
     * @param message
     * @param duration
     */
    public static void showToast(final Context context, final String message,
                                 final int duration) {
        if (context == null) {
            return;
        }
        // Toast.makeText needs a thread with a Looper, so call this overload from the UI thread.
        Toast.makeText(context, message, duration).show();
    }


    /**
     * Get current application icon resource id.
     *
     * @return resource id. icon resource id.0 means icon resource id not
     * found.
     */
    public int getAppIconResId() {
        int iconResId = 0;
        if (packageInfo != null) {
            ApplicationInfo info = packageInfo.applicationInfo;
            iconResId = info.icon;
        }
        return iconResId;
    }

    /**
     * @return
     */
    public String getAppName() {
        if (appName == null) {
            // Cached after the first lookup, so a name resolved once is never refreshed.
            appName = AppNameResolver.getAppName(context, packageInfo.packageName);
        }
        return appName;
    }

    /**
     * Get current application name resource id.
     *
     * @return resource id. name resource id. 0 means name resource id not
     * found.
     */
    public int getAppNameResId() {
        int labelResId = 0;
        if (packageInfo != null) {
            ApplicationInfo info = packageInfo.applicationInfo;
            labelResId = info.labelRes;
        }
        return labelResId;
    }

    public Context getApplicationContext() {
        return context.getApplicationContext();
    }

    /**
     * Get meta-data from AndroidManifest.xml.
     *
     * @param key          the key in meta-data.
     * @param defaultValue the default value of meta-data value type. The return
     *                     is same type with defaultValue.
     * @return return the value of meta-data. It is the same type with
     * defaultValue.
     */
    public Object getMetaData(String key, Object defaultValue) {
        // Queries the package manager on every call. Without any meta-data the bundle is null, the
        // exception is caught, and the default is returned.
        Object value = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .applicationInfo;
            Bundle bundle = appInfo.metaData;
            if (defaultValue instanceof Integer) {
                value = bundle.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Long) {
                value = bundle.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof String) {
                // The String case passes no default; a missing key gives null, which is replaced
                // by defaultValue below.
                value = bundle.getString(key);
            } else if (defaultValue instanceof Float) {
                value = bundle.getFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                value = bundle.getBoolean(key, (Boolean) defaultValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also covers a defaultValue whose type matches no branch, so the default comes back
        // unchanged.
        if (value == null) {
            value = defaultValue;
        }

        return value;
    }

    /**
     * Get current application package name.
     *
     * @return application package name. return empty string("") if not found.
     */
    public String getPackageName() {
        String packageName = "";
        if (packageInfo != null) {
            packageName = packageInfo.packageName;
        }
        return packageName;
    }

    /**
     * Get current application version code.
     *
     * @return application version code. It is an integer. The value is 0 if
     * not found.
     */
    public int getVersionCode() {
        int versionCode = 0;
        if (packageInfo != null) {
            versionCode = packageInfo.versionCode;
        }
        return versionCode;
    }

    /**
     * Get current application version name
     *
     * @return version name. return empty string("") if not found.
     */
    public String getVersionName() {
        String versionName = "";
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
        }
        return versionName;
    }

    public void init(Context ctx) {
        // Stores the application context so that an Activity passed in is not retained.
        this.context = ctx.getApplicationContext();
        try {
            this.packageInfo = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
            final String UID_SYSTEM = "android.uid.system";

            // Sharing the "android.uid.system" user ID marks a system app. The FileHelper flag is
            // set in both branches so a repeated init updates it.
            if (packageInfo.sharedUserId != null && packageInfo.sharedUserId.equals(UID_SYSTEM)) {
                this.system = true;
                FileHelper.setSystemFlag(true);
            } else {
                FileHelper.setSystemFlag(false);
                this.system = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return
     */
    public boolean isSystem() {
        return system;
    }
}
