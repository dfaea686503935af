// Stand-in for the mobile ads SDK (an ad service, not rebuilt here): no ad network is reachable.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    /**
     * Only logs; nothing is set up.
     */
    public static void initialize(Context context, String applicationId) {
        Log.i("MobileAds", "initialize " + applicationId + ": no ad network here");
    }
}
