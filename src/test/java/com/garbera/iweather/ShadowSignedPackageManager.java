/*
 * Robolectric shadow for ApplicationPackageManager. When a caller asks for signatures and the
 * package has none, it fills in one fixed signature, so code reading signatures gets a non-null
 * array.
 */
package com.garbera.iweather;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The host's part: an installed package always has a signature, which Robolectric leaves out.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowSignedPackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        PackageInfo info = super.getPackageInfo(packageName, flags);
        // Only lookups that pass GET_SIGNATURES are changed, and signatures already present are
        // kept.
        if ((flags & PackageManager.GET_SIGNATURES) != 0 && info.signatures == null) {
            info.signatures = new Signature[]{new Signature("308201a2")};
        }
        return info;
    }
}
