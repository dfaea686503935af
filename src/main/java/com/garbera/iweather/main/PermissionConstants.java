/*
 * Holds one shared array of Android permission names: fine location, writing external storage and
 * placing phone calls.
 */
package com.garbera.iweather.main;

import android.Manifest;

public class PermissionConstants {

    public static String[] requiredPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE
    };

}
