/*
 * Holds the settings and worker pool shared by every call: timeouts, retry limit, base URL and an
 * optional cipher. ClientBuilder checks the timeouts and converts them to milliseconds, and
 * build() copies its values into the client. newCall wraps a request in a RealCall. RealCall's
 * enqueue hands an AsyncCall back to execute, which runs it on a fixed pool of three threads. Each
 * exchange then reads the timeouts, base URL and cipher from this client, and cancelAll marks only
 * the calls still waiting in the pool queue.
 */
package com.garbera.iweather.http3;

import com.garbera.iweather.net.request.Cipher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpClient {

    private int retryMaxTimes = 1;
    /**
     * When false, isRecoverable rejects every IOException, so no call is retried whatever
     * retryMaxTimes says.
     */
    private boolean retryOnConnectionFailure;
    private int connectTimeout;
    private int writeTimeout;
    private int readTimeout;
    /**
     * With three threads, at most three calls run at once. Further AsyncCalls wait in the pool
     * queue, which is where cancelAll can reach them.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Null means exchanges send and receive bytes unchanged. Exchanges fetch it when they send and
     * when they read, so setEncrypter also affects later attempts of calls already created.
     */
    private Cipher encrypter;
    private String baseUrl;

    public HttpClient(ClientBuilder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.retryMaxTimes = builder.retryMaxTimes;
        this.retryOnConnectionFailure = builder.retryOnConnectionFailure;
        this.baseUrl = builder.baseUrl;
        this.encrypter = builder.encrypter;
    }

    public String baseUrl(){
        return baseUrl;
    }

    /**
     * Only tasks still in the queue are touched, because a running AsyncCall has already left it.
     * Cancelling sets the RealCall flag, so when the task later runs, performRequest sends nothing
     * and the callback gets a Canceled failure.
     */
    public void cancelAll() {
        if (executor instanceof ThreadPoolExecutor) {
            for (Runnable runnable : ((ThreadPoolExecutor) executor).getQueue()) {
                if (runnable instanceof RealCall.AsyncCall) {
                    ((RealCall.AsyncCall) runnable).cancel();
                }

            }
        }
    }

    public void execute(RealCall.AsyncCall call) {
        executor.execute(call);
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public Cipher getEncrypter() {
        return encrypter;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getRetryMaxTimes() {
        return retryMaxTimes;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public Call newCall(Request request) {
        return new RealCall(this, request);
    }

    public boolean retryOnConnectionFailure() {
        return retryOnConnectionFailure;
    }

    public HttpClient setEncrypter(Cipher encrypter) {
        this.encrypter = encrypter;
        return this;
    }

    /**
     * RealCall reads this on each failure, so changing it after build also affects calls already
     * in progress.
     */
    public HttpClient setRetryMaxTimes(int retryMaxTimes) {
        this.retryMaxTimes = retryMaxTimes;
        return this;
    }

    public static final class ClientBuilder {
        private int retryMaxTimes = 1;
        private boolean retryOnConnectionFailure;
        /**
         * These defaults are 45 seconds each and apply when the matching setter is never called.
         */
        private int connectTimeout = 45000;
        private int readTimeout = 45000;
        private int writeTimeout = 45000;
        private Cipher encrypter;
        private String baseUrl;

        /**
         * Converts a duration given in unit (whatever the parameter name says) to whole
         * milliseconds for HttpURLConnection. For example, 45 SECONDS gives 45000. 30 DAYS gives
         * 2,592,000,000, which is above Integer.MAX_VALUE and is rejected. 500 MICROSECONDS
         * truncates a positive value to 0 and is rejected as too small, while 0 itself stays 0.
         */
        private int timeoutToMillis(int millis, TimeUnit unit) {
            if (millis < 0) {
                throw new IllegalArgumentException("timeout < 0");
            }

            if (unit == null) {
                throw new NullPointerException("unit == null");
            }

            long duration = unit.toMillis(millis);
            if (duration > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("Timeout too large.");
            }
            if (duration == 0 && millis > 0) {
                throw new IllegalArgumentException("Timeout too small.");
            }
            return (int) duration;
        }

        public ClientBuilder baseUrl(String baseUrl){
            this.baseUrl = baseUrl;
            return this;
        }

        public HttpClient build() {
            return new HttpClient(this);
        }

        public ClientBuilder connectTimeout(int connectTimeout, TimeUnit unit) {
            this.connectTimeout = timeoutToMillis(connectTimeout, unit);
            return this;
        }

        public ClientBuilder encrypter(Cipher encrypter) {
            this.encrypter = encrypter;
            return this;
        }

        public ClientBuilder readTimeout(int readTimeout, TimeUnit unit) {
            this.readTimeout = timeoutToMillis(readTimeout, unit);
            return this;
        }

        /**
         * This counts total attempts, not extra retries. performRequest retries only while the
         * failure count stays below it, so 1 means a single try.
         */
        public ClientBuilder retryMaxTimes(int times) {
            this.retryMaxTimes = times;
            return this;
        }

        /**
         * Whatever the parameter name suggests, this only switches retrying of recoverable
         * IOExceptions on or off.
         */
        public ClientBuilder retryOnConnectionFailure(boolean reuseConnection) {
            this.retryOnConnectionFailure = reuseConnection;
            return this;
        }

        public ClientBuilder writeTimeout(int writeTimeout, TimeUnit unit) {
            this.writeTimeout = timeoutToMillis(writeTimeout, unit);
            return this;
        }


    }
}
