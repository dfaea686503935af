/*
 * Feeds transToGps a map-datum point in central Beijing and checks that it comes back as the
 * expected GPS coordinates, within 0.0003 degrees.
 */
package com.garbera.iweather.main;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.garbera.iweather.AppTestBase;

import org.junit.Test;

public class LocationHelperTest extends AppTestBase {

    @Test
    public void shiftsChineseMapCoordinatesBackToGps() {
        Location spot = new Location("gps");
        spot.setLatitude(39.91013);
        spot.setLongitude(116.40375);
        // The result is read back from spot, so transToGps must change the Location it is given
        // rather than return a new one.
        new LocationHelper().transToGps(spot);
        // In Beijing the map datum lies about 0.0014 degrees north and 0.0062 degrees east of GPS.
        assertEquals(39.9087, spot.getLatitude(), 0.0003);
        assertEquals(116.3975, spot.getLongitude(), 0.0003);
    }
}
