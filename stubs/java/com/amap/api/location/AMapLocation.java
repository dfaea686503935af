// Stand-in for the AMap location SDK (a device service): a fix as the device gives it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }
}
