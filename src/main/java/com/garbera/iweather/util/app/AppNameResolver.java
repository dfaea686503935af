/*
 * Reads an installed package's display label through PackageManager and maps a package that isn't
 * installed to null instead of an exception.
 */
package com.garbera.iweather.util.app;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Looks up an installed application's label.
 */
public class AppNameResolver {

    /**
     * Returns null when the package is not installed.
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 asks for only the basic ApplicationInfo, which is enough to load the label.
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
