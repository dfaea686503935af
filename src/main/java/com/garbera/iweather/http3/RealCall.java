/*
 * Carries one request through the client's pool and reports the outcome to a callback. enqueue may
 * run only once. It wraps the callback in an AsyncCall for the pool, which calls performRequest
 * and then either onResponse or onFailure. performRequest loops over attempts on a single
 * HttpExchange. It retries recoverable IOExceptions up to the client's limit and stops with a
 * Canceled IOException once the volatile canceled flag is set.
 */
package com.garbera.iweather.http3;

import android.util.Log;

import com.garbera.iweather.log.Logger;

import java.io.IOException;
import java.net.MalformedURLException;

public class RealCall implements Call {
    private HttpClient client;
    private boolean executed;
    /**
     * Volatile so that a cancel from another thread, such as cancelAll, is seen by the pool thread
     * before its next attempt.
     */
    private volatile boolean canceled;
    private Request originalRequest;
    private Callback responseCallback;

    public RealCall(HttpClient client, Request request) {
        this.client = client;
        this.originalRequest = request;
    }

    @Override
    public void cancel() {
        this.canceled = true;
    }

    @Override
    public void enqueue(Callback callback) {
        // The check and the set happen under one lock, so two threads enqueuing at once cannot
        // both start the call.
        synchronized (this) {
            if (this.executed) {
                throw new IllegalStateException("Already Executed");
            } else {
                this.executed = true;
            }
        }

        this.responseCallback = callback;
        this.client.execute(new AsyncCall(callback));
    }

    @Override
    public Response execute() {
        return null;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public boolean isExecuted() {
        return executed;
    }

    @Override
    public Request request() {
        return originalRequest;
    }

    /**
     * Each pass sends and reads, and the finally block disconnects even on success, since the body
     * is by then buffered in the Response. With retryMaxTimes 3 and only recoverable failures, the
     * counter goes 1, 2, 3 and the third failure is thrown, so there are at most three attempts. A
     * malformed URL is thrown at once without a retry.
     */
    Response performRequest(Request request) throws IOException {

        HttpExchange exchange = new HttpExchange(client, request);
        int recoveredFailures = 0;
        // The flag is checked only before each attempt, so a cancel made during an attempt takes
        // effect at the next retry or in AsyncCall.
        while (!this.canceled) {
            try {
                exchange.sendRequest();
                exchange.readResponse();
            } catch (MalformedURLException e) {
                throw e;
            } catch (IOException e) {
                // requestSendStarted is always true here, so socket timeouts count as recoverable.
                if (exchange.isRecoverable(e, true) && ++recoveredFailures < client.getRetryMaxTimes()) {
                    continue;
                } else {
                    throw e;
                }
            } catch (Exception e) {
                throw e;
            } finally {
                exchange.close();
            }
            return exchange.getResponse();
        }
        exchange.close();
        throw new IOException("Canceled");
    }

    public class AsyncCall implements Runnable {
        private Callback responseCallback;

        public AsyncCall(Callback callback) {
            this.responseCallback = callback;
        }

        public void cancel() {
            RealCall.this.cancel();
        }

        /**
         * signalledCallback is set just before a callback runs. An exception thrown by onResponse
         * or onFailure is therefore only logged rather than reported again, and the callback is
         * told the outcome at most once.
         */
        public void execute() {
            boolean signalledCallback = false;
            try {
                Response response = RealCall.this.performRequest(RealCall.this.originalRequest);
                Log.d("HttpCall", "execute: response " + response);
                // A cancel that arrives while the request is in flight still turns a finished
                // response into a Canceled failure.
                if (canceled) {
                    signalledCallback = true;
                    this.responseCallback.onFailure(RealCall.this, new IOException("Canceled"));
                } else {
                    signalledCallback = true;
                    this.responseCallback.onResponse(RealCall.this, response);
                }
            } catch (Exception e) {
                if (signalledCallback) {
                    Logger.w(1, "Callback failure for : " + e.getMessage());
                    Logger.w(e);
                } else {
                    this.responseCallback.onFailure(RealCall.this, e);
                    Log.d("HttpCall", "execute: Callback false " + e.getMessage());
                }
            }
        }

        public void run() {
            this.execute();
        }
    }
}
