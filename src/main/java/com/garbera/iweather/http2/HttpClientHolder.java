/*
 * Lazily creates one OkHttpClient shared by all callers, using double-checked locking on a
 * volatile field so every thread sees the finished instance.
 */
package com.garbera.iweather.http2;

import okhttp3.OkHttpClient;

public class HttpClientHolder {
    private HttpClientHolder() {
        client = new OkHttpClient();
    }


    public static OkHttpClient getInstance() {
        if (client==null)
        synchronized (HttpClientHolder.class){
            if (client==null)
                client = new OkHttpClient();

        }

            return client;
    }

    private static volatile OkHttpClient client;
}
