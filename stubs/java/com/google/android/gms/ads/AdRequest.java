// Stand-in for the mobile ads SDK's ad request (an ad service, not rebuilt here).
package com.google.android.gms.ads;

public class AdRequest {
    /** The ad SDK's code for "no ad was served". */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
