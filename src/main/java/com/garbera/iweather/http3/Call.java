/*
 * Handle for one request that can be started once, checked and canceled.
 */
package com.garbera.iweather.http3;

public interface Call {

    void cancel();

    void enqueue(final Callback callback);

    Response execute();

    boolean isCanceled();

    boolean isExecuted();

    Request request();
}
