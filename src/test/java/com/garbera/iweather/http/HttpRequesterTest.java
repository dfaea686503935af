/*
 * Sends requests through HttpRequester to the local server and records the first callback result:
 * the data object on success, the integer code on failure. Success has to arrive on the main
 * looper. Each failure case overrides one method of GetWeatherRequest, or passes null, and expects
 * its own code.
 */
package com.garbera.iweather.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.garbera.iweather.AppTestBase;
import com.garbera.iweather.http.getWeather.Citydata;
import com.garbera.iweather.http.getWeather.GetWeatherRequest;
import com.garbera.iweather.http.getWeather.GetWeatherResponseData;
import com.garbera.iweather.net.request.HttpRequest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HttpRequesterTest extends AppTestBase {
    /**
     * JUnit creates a new instance per test, so this list starts empty each time.
     */
    private final List<Object> results = new ArrayList<>();

    private final HttpRequester.ResponseCallback<Object> callback = new HttpRequester.ResponseCallback<Object>() {
        @Override
        public void onSuccess(Object data) {
            // Asserts that onSuccess runs on the main looper.
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            results.add(data);
        }

        @Override
        public void onFail(int code, String message) {
            // The code is boxed to an Integer, so the tests compare it with assertEquals(Object,
            // Object).
            results.add(code);
        }
    };

    private Object request(HttpRequest request) {
        HttpRequester.request(request, callback);
        // Pumps the main looper until a callback has run, and returns only the first result.
        waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    private static ArrayList<Citydata> cities(String... ids) {
        ArrayList<Citydata> list = new ArrayList<>();
        for (String id : ids) {
            Citydata city = new Citydata();
            city.setCityid(id);
            list.add(city);
        }
        return list;
    }

    @Test
    public void postsTheCityListAndDeliversTheWeather() {
        waitForInit();
        GetWeatherResponseData data = (GetWeatherResponseData) request(new GetWeatherRequest(0, cities(BEIJING, LONDON)));
        assertTrue(data.isResult());
        assertEquals(2, data.getDatas().size());
        // Cities come back in the order they were posted.
        assertEquals("Beijing", data.getDatas().get(0).getCity().getName());
        assertEquals("London", data.getDatas().get(1).getCity().getName());
        // Each city carries five forecast days.
        assertEquals(5, data.getDatas().get(1).getForecastdays().size());
    }

    @Test
    public void locatedRequestKeepsTheAskedPosition() {
        waitForInit();
        ArrayList<Citydata> spot = new ArrayList<>();
        Citydata here = new Citydata();
        here.setLat(35.6);
        here.setLon(139.8);
        spot.add(here);
        // Type 1 asks by position instead of id. The reply names the city found but keeps the
        // requested coordinates exactly (delta 0).
        GetWeatherResponseData data = (GetWeatherResponseData) request(new GetWeatherRequest(1, spot));
        assertEquals(TOKYO, data.getDatas().get(0).getCity().getId());
        assertTrue(data.getDatas().get(0).getCity().isLoc());
        assertEquals(35.6, data.getDatas().get(0).getLat(), 0);
        assertEquals(139.8, data.getDatas().get(0).getLon(), 0);
    }

    @Test
    public void nullRequestFailsWith16385() {
        // A null request is reported through onFail, not thrown.
        assertEquals(16385, request(null));
    }

    @Test
    public void unknownMethodFailsWith16386() {
        // Only the method changes; this request fails with 16386 instead of being sent.
        GetWeatherRequest put = new GetWeatherRequest(0, cities(BEIJING)) {
            @Override
            public String getMethod() {
                return "PUT";
            }
        };
        assertEquals(16386, request(put));
    }

    @Test
    public void unreachableServerFailsWith16389() {
        assertEquals(16389, request(new GetWeatherRequest(0, cities(BEIJING)) {
            @Override
            public String getUrl() {
                // Nothing listens on port 1, so the connection is refused.
                return "http://localhost:1/getWeather";
            }
        }));
    }

    @Test
    public void errorStatusFailsWith16390() {
        assertEquals(16390, request(new GetWeatherRequest(0, cities(BEIJING)) {
            @Override
            public String getUrl() {
                // A path the server answers with an error status.
                return "http://api.weathercn.com/nothing/here";
            }
        }));
    }

    @Test
    public void unparsableReplyFailsWith16391() {
        assertEquals(16391, request(new GetWeatherRequest(0, cities(BEIJING)) {
            @Override
            public String getUrl() {
                // A reply that arrives but doesn't parse as a weather response.
                return "http://api.weathercn.com/locations/v1/cities/translate.json?q=paris";
            }
        }));
    }
}
