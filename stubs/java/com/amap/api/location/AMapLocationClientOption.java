// Stand-in for the AMap location SDK's options (a device service).
package com.amap.api.location;

/**
 * Nothing reads these settings, so unlike in the AMap SDK they change nothing here.
 */
public class AMapLocationClientOption {
    boolean onceLocation;
    boolean needAddress;
    boolean locationCacheEnable = true;

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean locationCacheEnable) {
        this.locationCacheEnable = locationCacheEnable;
        return this;
    }
}
