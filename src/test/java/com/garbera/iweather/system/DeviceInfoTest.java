/*
 * Checks two device shapes. With no mobile network info at all, a connected network still counts
 * for checkNetConnected(1). With no Bluetooth, the MAC read gives an empty string rather than
 * failing.
 */
package com.garbera.iweather.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.garbera.iweather.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;

public class DeviceInfoTest extends AppTestBase {

    @Test
    public void wifiOnlyAndBluetoothFreeDevicesWork() {
        waitForInit();
        setNetwork(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertTrue(DeviceInfo.getInstance().checkNetConnected(1));

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals("", DeviceInfo.getBtMac());
    }
}
