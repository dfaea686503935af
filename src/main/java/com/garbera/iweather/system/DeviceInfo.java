/*
 * Singleton that gathers device, SIM, network, storage and package details. init must run before
 * any instance method that uses context: it stores the application context, reads ANDROID_ID and
 * loads the SIM fields, whose getters return null until then. Network checks query
 * ConnectivityManager on each call; getNetWorkType ranks the active link and getNetType collapses
 * that rank to three values. getSign caches its result after the first lookup, and the static
 * storage and Bluetooth helpers need no instance.
 */
package com.garbera.iweather.system;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.garbera.iweather.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {

    /**
     * Created lazily by getInstance, which is synchronized so that two threads cannot each create
     * an instance.
     */
    private static DeviceInfo instance;

    private String androidId;
    private String imei;
    private String imsi;
    private String countryIso;
    private String networkCountryIso;
    private String simOperator;
    /**
     * Application context stored by init, so the singleton does not hold on to an Activity.
     */
    private Context context;

    /**
     * Cached result of getSign; null means not yet computed, and an empty string means the lookup
     * failed.
     */
    private String sign;

    private DeviceInfo() {
    }

    public static String getBtMac() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no adapter and no address.
        return bt != null ? bt.getAddress() : "";
    }

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /**
     * Returns three formatted sizes for the data partition: index 0 is the total, 1 the available
     * space and 2 the used space. The int getters on the older branch are widened to long before
     * the multiplications.
     */
    public static String[] getRomUsedInfo() {
        File dataDir = Environment.getDataDirectory();
        String pathName = dataDir.getPath();
        StatFs statFs = new StatFs(pathName);
        long blockSize = 0;
        long blockCount = 0;
        long availableBlocks = 0;
        // The long getters exist from API 18 (JELLY_BEAN_MR2); this branch uses them only on
        // levels above that one.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
            blockCount = statFs.getBlockCountLong();
            availableBlocks = statFs.getAvailableBlocksLong();
        } else {
            blockSize = statFs.getBlockSize();  //块大小
            blockCount = statFs.getBlockCount();  //总的块数
            availableBlocks = statFs.getAvailableBlocks();
        }
        // Used is total minus available, so reserved blocks that apps cannot use count as used.
        long blockUsed = blockCount - availableBlocks;
        long total = blockCount * blockSize;
        long availableBytes = availableBlocks * blockSize;
        long usedBytes = blockUsed * blockSize;
        String[] usedInfo = new String[3];
        usedInfo[0] = formatSize(total);
        usedInfo[1] = formatSize(availableBytes);
        usedInfo[2] = formatSize(usedBytes);
        return usedInfo;
    }

    /**
     * Divides by 1024 up to three times, truncating each time, and keeps the last unit reached.
     * For example, 1536 gives 1KB, 3*1024*1024 gives 3MB, and anything under 1024 gets no unit.
     * DecimalFormat groups digits by three, so 2048GB prints as 2,048GB where the locale uses a
     * comma separator.
     */
    private static String formatSize(long size) {
        String ret = "";
        String unit = "";
        if (size >= 1024) {
            unit = "KB";
            size = size / 1024;
            if (size >= 1024) {
                unit = "MB";
                size = size / 1024;
                if (size >= 1024) {
                    unit = "GB";
                    size = size / 1024;
                }
            }
        }
        DecimalFormat fmt = new DecimalFormat();
        fmt.setGroupingSize(3);
        String res = fmt.format(size);
        ret = ret + res + unit;
        return ret;
    }

    /**
     * Reads the country codes only on GSM phones and the operator only when the SIM is ready, then
     * the device id and the subscriber id. Any exception, such as a SecurityException, is printed
     * and the rest is skipped, leaving the fields already read in place. imei and imsi are then
     * set to empty strings if null, so after init their getters return strings.
     */
    private void loadSimInfo() {
        TelephonyManager tm;
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                networkCountryIso = tm.getNetworkCountryIso();
                countryIso = tm.getSimCountryIso();
                Logger.w(2, "simcountryIso:" + countryIso + "networkCountryIso:" + networkCountryIso);
            }

            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                simOperator = tm.getSimOperator();
                Logger.w(2, "simOperator: " + simOperator);
            }
            imei = tm.getDeviceId();
            imsi = tm.getSubscriberId();// 获取SIM卡的IMSI码
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (imsi == null) {
            imsi = "";
        }
        if (imei == null) {
            imei = "";
        }
    }

    /**
     * Returns true for the 3G-or-newer radio types listed, 5G included, and false for the 2G ones.
     * Unlisted types, including unknown, also give false.
     */
    private boolean isMobileNetworkType() {
        boolean isMobileNetwork = false;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                isMobileNetwork = false;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                isMobileNetwork = true;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                isMobileNetwork = true;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                isMobileNetwork = false;
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                isMobileNetwork = false;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                isMobileNetwork = true;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                isMobileNetwork = true;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                isMobileNetwork = true;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                isMobileNetwork = true;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                isMobileNetwork = true;
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                isMobileNetwork = false;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                isMobileNetwork = true;
                break;
        }
        return isMobileNetwork;
    }

    /**
     * type selects the transport: 2 means mobile only, 1 means Wi-Fi only, and any other value
     * accepts either. An active connected network is required first. Any exception gives false.
     */
    public boolean checkNetConnected(int type) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            } else {
                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                // The per-transport states are compared only when some network is active and
                // connected; otherwise the method falls through to false.
                if (netInfo != null && netInfo.isConnected()) {
                    // A device without Wi-Fi or without a mobile radio has no info for it.
                    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
                    NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
                    // The check uses each transport's own state, so type 2 can return true while
                    // the active network is Wi-Fi, as long as mobile also reports CONNECTED.
                    if (type == 2) {
                        if (mobileState == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    } else if (type == 1) {
                        if (wifiState == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    } else if (wifiState == NetworkInfo.State.CONNECTED
                            || mobileState == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(2, "isNetConnected：001:" + e.toString());
        }
        return false;
    }

    /**
     * Each call returns a new random UUID and logs it at level 2.
     */
    public String genUUID() {
        String uuid = UUID.randomUUID().toString();
        Logger.w(2, "uuid: " + uuid);
        return uuid;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getAndroidVersion() {
        return "" + Build.VERSION.SDK_INT;
    }

    public String getCountryIso() {
        return countryIso;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getLanguange() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }


    /**
     * Runs cat on /proc/version, joins all output lines, and takes the text after the first
     * "version " up to the next space. For output starting "Linux version 4.14.1 (build", the
     * index is 6, the remainder starts at 14, and the result is "Linux kernel version: 4.14.1". An
     * IndexOutOfBoundsException leaves the version empty.
     */
    public String getLinuxKernelVersion() {
        String kernelVersion = "";
        InputStream inputStream = null;
        try {
            inputStream = Runtime.getRuntime().exec("cat /proc/version").getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 8 * 1024);
        String info = "";
        String line = "";
        try {
            while ((line = bufferedReader.readLine()) != null) {
                info += line;
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (info != "") {
                final String keyword = "version ";
                int index = info.indexOf(keyword);
                line = info.substring(index + keyword.length());
                index = line.indexOf(" ");
                kernelVersion = line.substring(0, index);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return "Linux kernel version: " + kernelVersion;
    }

    public String getModel() {
        return Build.MODEL;
    }

    /**
     * @return 0:wifi网络  1:其他网络  -1:未检测到网络
     */
    public int getNetType() {
        // Maps rank 4 to 0, ranks 1 to 3 to 1, and rank 0 to -1; for example, a 2G link (rank 2)
        // gives 1.
        int type = 0;
        int net = getNetWorkType();
        if (net == 4) {
            type = 0;
        } else if (net != 0) {
            type = 1;
        } else {
            type = -1;
        }
        return type;
    }

    /**
     * @return 0:未检测到网络  1:代理网络  2:2G网络  3:3G及以上网络  4:wifi网络
     */
    public int getNetWorkType() {
        // 结果返回值
        int netType = 0;
        // 获取手机所有连接管理对象
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取NetworkInfo对象
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // NetworkInfo 对象为空 则代表没有网络
        if (networkInfo == null || !networkInfo.isConnected()) {

            return netType;
        }
        // 否则 NetworkInfo对象不为空 则获取该networkInfo的类型
        String typeName = networkInfo.getTypeName();
        // Matches on the type name; any name other than WIFI or MOBILE, such as ETHERNET, keeps 0,
        // so getNetType then reports -1.
        if (typeName.equalsIgnoreCase("WIFI")) {
            // WIFI
            netType = 4;
        } else if (typeName.equalsIgnoreCase("MOBILE")) {
            // A non-empty default proxy host marks the mobile link as proxied, rank 1, and the
            // radio generation is then not checked.
            if (TextUtils.isEmpty(Proxy.getDefaultHost())) {
                if (isMobileNetworkType()) {
                    // 3G
                    netType = 3;
                } else {
                    // 2G
                    netType = 2;
                }
            } else {
                // 代理网络(cmwap)
                netType = 1;
            }
        }
        return netType;
    }

    public String getNetworkCountryIso() {
        return networkCountryIso;
    }

    public String getResolution() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * Hashes each signing certificate with SHA-1 and Base64-encodes the digest without newlines;
     * when there are several signatures, only the last one's hash is kept. Both a hash and the
     * empty string from a failed lookup are cached, but an empty signature array leaves sign null,
     * so the next call tries again.
     */
    public String getSign() {
        if (sign == null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(),
                        PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    sign = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                    sign = sign.replaceAll("\n", "");//去掉换行
                    Logger.e(3, "KeyHash:" + sign);
                }
            } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
                sign = "";
            }
        }
        return sign;
    }

    public String getSimOperator() {
        return simOperator;
    }

    /**
     * Returns 0 when the package manager cannot find this package.
     */
    public int getVersionCode() {
        PackageManager manager;
        PackageInfo info = null;
        manager = context.getPackageManager();
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
        return info.versionCode;
    }

    /**
     * Returns an empty string when the package manager cannot find this package.
     */
    public String getVersionName() {
        PackageManager manager;
        PackageInfo info = null;
        manager = context.getPackageManager();
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        return info.versionName;
    }

    public String getWifiMacAddress() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String ret = info.getMacAddress();
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    /**
     * Stores the application context and then reads ANDROID_ID through the passed context.
     * loadSimInfo reads this.context, so the assignment must stay ahead of that call.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        ContentResolver cr = context.getContentResolver();
        androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        loadSimInfo();
    }

    /**
     * Uses the passed context rather than the stored one, so it works before init. Returns true
     * when the device id is fifteen zeros or the model is sdk or google_sdk; any exception gives
     * false.
     */
    public boolean isEmulator(Context context) {
        TelephonyManager tm;
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (imei != null && imei.equals("000000000000000")) {
                return true;
            }
            return (Build.MODEL.equals("sdk")) || (Build.MODEL.equals("google_sdk"));
        } catch (Exception e) {
            Logger.w(2, "T：009:" + e.toString());
            return false;
        }
    }

    /**
     * 检测网络是否连接
     */
    public boolean isNetConnected() {
        // 3 matches neither 1 nor 2, so either Wi-Fi or mobile counts as connected.
        return checkNetConnected(3);
    }


}
