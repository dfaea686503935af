/*
 * Static helpers around Android system services and views. They cover recursive typeface
 * replacement, a network check, two-tone bitmap conversion, and lookups of running services and
 * processes through ActivityManager. walkProcess returns the first running process accepted by a
 * ProcessFilter, and getSelfProcessName builds on it; isWidgetServiceAlive scans the list from
 * getRunningServicesInfo. No static state is kept, so every call queries the system again.
 */
package com.garbera.iweather.util;

import android.app.ActivityManager;
import android.app.ActivityManager.AppTask;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SystemUtils {

    /**
     * Predicate used by walkProcess; returning true stops the walk and makes that process the
     * result.
     */
    public interface ProcessFilter {
        boolean call(RunningAppProcessInfo processInfo);

    }

    /**
     * Walks the view tree depth first, setting the asset font on each TextView and recursing into
     * each ViewGroup. The typeface is loaded again on every call, so once per nested group.
     */
    public static void changeFonts(ViewGroup root, Context context) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Roboto-Thin.ttf");
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(tf);
            } else if (v instanceof Button) {
                ((Button) v).setTypeface(tf);
            } else if (v instanceof EditText) {
                ((EditText) v).setTypeface(tf);
            } else if (v instanceof ViewGroup) {
                changeFonts((ViewGroup) v, context); // recursive call

            }
        }

    }

    /**
     * Returns true only when the active network is connected and the Wi-Fi or mobile network also
     * reports CONNECTED. Any other network type, a missing service or an exception gives false,
     * and the exception is logged.
     */
    public static boolean checkNetConnected(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == cm) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                NetworkInfo workinfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                State wifistate = workinfo != null ? workinfo.getState() : null;
                workinfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                State mobilestate = workinfo != null ? workinfo.getState() : null;
                if ((mobilestate == State.CONNECTED)
                        || (wifistate == State.CONNECTED)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.d("Utils", "checkNetConnected：:" + e.toString());
        }
        return false;
    }

    /**
     * 将图片转换成黑白图片：RGB分量都大于0的像素变为黑色，其余变为白色
     *
     * @param bitmap
     * @return
     */
    public static Bitmap convertToBlack(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The pixels array is row-major, so row i, column j sits at width × i + j.
        for (int i = 0; i < height; i++) {//高度
            for (int j = 0; j < width; j++) {//宽度
                int pixel = pixels[width * i + j];
                int red = (0xff0000 & pixel) >> 16;
                int green = (0xff00 & pixel) >> 8;
                int blue = (0xff & pixel);
                // Pixel 0xFF102030 has red 0x10, green 0x20 and blue 0x30, all above zero, so it
                // turns black. 0xFF00FF00 has zero red, so it goes to the other branch. Alpha is
                // not tested.
                if (red > 0 && green > 0 && blue > 0) {
                    pixel = Color.BLACK;
                } else {
                    pixel = 0xFFFFFF;
                }
                pixels[width * i + j] = pixel;
            }
        }
        // The result is rebuilt as RGB_565 and then passed through extractThumbnail at the
        // source's own width and height.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        result = ThumbnailUtils.extractThumbnail(result, bitmap.getWidth(), bitmap.getHeight());
        return result;
    }

    /**
     * 获取正在运行的服务
     *
     * @param context
     * @return
     */
    public static List<ComponentName> getRunningServicesInfo(Context context) {
        ComponentName serviceCmpName = null;
        List<ComponentName> mServiceNameList = new ArrayList<ComponentName>();
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 100 services and keeps only each one's ComponentName, in the order
        // returned.
        List<RunningServiceInfo> runningService = myManager
                .getRunningServices(100);
        for (int i = 0; i < runningService.size(); i++) {
            serviceCmpName = runningService.get(i).service;
            mServiceNameList.add(serviceCmpName);
        }
        return mServiceNameList;
    }

    /**
     * 获取App当前进程名
     *
     * @param ctx
     * @return
     */
    public static String getSelfProcessName(Context ctx) {
        // Matches the process whose pid equals this process's pid; if none is found, or its name
        // is null, the empty string is returned.
        RunningAppProcessInfo info = walkProcess(ctx, new ProcessFilter() {
            @Override
            public boolean call(RunningAppProcessInfo processInfo) {
                return processInfo.pid == Process.myPid();
            }
        });

        if (info == null || info.processName == null) {
            return "";
        }
        return info.processName;
    }

    /**
     * 获取当前app主进程activity是否存活，目前始终返回false
     *
     * @param context
     * @return
     */
    public static boolean isMainActivityActive(Context context) {
        ComponentName cn = null;
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<AppTask> tasks = manager.getAppTasks();
            for (int i = 0; i < tasks.size(); i++) {
                RecentTaskInfo info = tasks.get(i).getTaskInfo();

                cn = info.origActivity;
            }
        }
        return false;
    }

    public static boolean isSystemApplication(PackageManager packageManager, String packageName) {
        // Null or empty input returns false without querying. An unknown package logs its stack
        // trace and returns false. Otherwise the FLAG_SYSTEM bit in the app flags decides the
        // result.
        if (packageManager == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            ApplicationInfo app = packageManager.getApplicationInfo(packageName, 0);
            return (app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) > 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isSystemUser() {
        return Process.myUid() == 1000;
    }

    /**
     * 判断UpdateDeskWidgetService是否Alive
     *
     * @param mContext
     * @return
     */
    public static boolean isWidgetServiceAlive(Context mContext) {
        boolean alive = false;

        List<ComponentName> myList = getRunningServicesInfo(mContext);

        for (int i = 0; i < myList.size(); i++) {
            String className = myList.get(i).getClassName();

            // The expected name is the service's own package plus .widget.UpdateDeskWidgetService,
            // for example com.garbera.iweather.widget.UpdateDeskWidgetService for package
            // com.garbera.iweather. The loop stops at the first match, and an empty list gives
            // false.
            if (className
                    .equals(myList.get(i).getPackageName() + ".widget"
                            + ".UpdateDeskWidgetService")) {
                alive = true;
                Log.d("Utils", "isWidgetServiceAlive: " + className);
                break;
            }
            alive = false;
        }
        return alive;
    }

    public static RunningAppProcessInfo walkProcess(Context ctx, ProcessFilter filter) {
        // A null filter returns null without asking ActivityManager. Otherwise processes are
        // tested in list order, and the first accepted one is returned, or null if none is.
        if (filter == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

        List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (RunningAppProcessInfo info : processes) {
            if (filter.call(info)) {
                return info;
            }

        }
        return null;
    }
}
