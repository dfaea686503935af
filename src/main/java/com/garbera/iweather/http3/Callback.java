/*
 * Receives the outcome of an enqueued call, either a failure or a response.
 */
package com.garbera.iweather.http3;

import java.io.IOException;

public interface Callback {
    void onFailure(Call call, Exception e);

    void onResponse(Call call, Response response) throws IOException;
}
