/*
 * Covers HttpClient and its call path. Timeouts convert to int milliseconds, and bad values are
 * refused. HttpExchange retries only recoverable IO failures, and only when retrying is enabled; a
 * call against a silent server is attempted up to the retry limit. Response counts only 2xx as
 * success and needs both a request and a code. An https URL is dialed as given rather than joined
 * to the base URL.
 */
package com.garbera.iweather.http3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.garbera.iweather.AppTestBase;

import org.junit.Test;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

public class HttpClientTest extends AppTestBase {

    @Test
    public void timeoutsAreMillisWithinIntRange() {
        HttpClient client = new HttpClient.ClientBuilder().connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.MINUTES).build();
        // 30 s and 2 min become 30000 and 120000 ms; the write timeout, never set, defaults to
        // 45000.
        assertEquals(30000, client.getConnectTimeout());
        assertEquals(120000, client.getReadTimeout());
        assertEquals(45000, client.getWriteTimeout());
        HttpClient.ClientBuilder builder = new HttpClient.ClientBuilder();
        // Negative values are refused.
        assertThrows(IllegalArgumentException.class, () -> builder.readTimeout(-1, TimeUnit.SECONDS));
        // 30 days is 2,592,000,000 ms, more than Integer.MAX_VALUE (2,147,483,647), so it is
        // refused.
        assertThrows(IllegalArgumentException.class, () -> builder.readTimeout(30, TimeUnit.DAYS));
        // 500 µs converts to 0 ms; a nonzero value that truncates to zero is refused.
        assertThrows(IllegalArgumentException.class, () -> builder.readTimeout(500, TimeUnit.MICROSECONDS));
        // A null unit throws NullPointerException.
        assertThrows(NullPointerException.class, () -> builder.readTimeout(1, null));
    }

    @Test
    public void onlyRecoverableFailuresAreRetried() {
        // No request is needed: only the client's retry setting, the exception and the second
        // argument decide.
        HttpExchange retrying = new HttpExchange(new HttpClient.ClientBuilder().retryOnConnectionFailure(true).build(), null);
        // A plain IOException such as a connection reset is retried.
        assertTrue(retrying.isRecoverable(new IOException("reset"), true));
        assertTrue(retrying.isRecoverable(new SocketTimeoutException(), true));
        // A timeout is retried only when the second argument is true.
        assertFalse(retrying.isRecoverable(new SocketTimeoutException(), false));
        // SocketTimeoutException is a subclass handled above; a bare InterruptedIOException is
        // never retried.
        assertFalse(retrying.isRecoverable(new InterruptedIOException(), true));
        assertFalse(retrying.isRecoverable(new ProtocolException(), true));
        SSLHandshakeException badCertificate = new SSLHandshakeException("cert");
        // A handshake failure caused by a certificate problem is final, since a retry meets the
        // same certificate.
        badCertificate.initCause(new CertificateException());
        assertFalse(retrying.isRecoverable(badCertificate, true));
        assertFalse(retrying.isRecoverable(new SSLPeerUnverifiedException("peer"), true));
        HttpExchange plain = new HttpExchange(new HttpClient.ClientBuilder().build(), null);
        // Without retryOnConnectionFailure, even a reset is not recoverable.
        assertFalse(plain.isRecoverable(new IOException("reset"), true));
    }

    /** Attempts made against a server that never answers. */
    private int attempts(HttpClient client) throws Exception {
        // Each accepted connection is one attempt by the client.
        AtomicInteger accepted = new AtomicInteger();
        CountDownLatch failed = new CountDownLatch(1);
        try (ServerSocket server = new ServerSocket(0)) {
            Thread acceptor = new Thread(() -> {
                // Accepted sockets are held open and never answered, so each attempt ends in a
                // read timeout.
                List<Socket> open = new ArrayList<>();
                while (!server.isClosed()) {
                    try {
                        open.add(server.accept());
                        accepted.incrementAndGet();
                    } catch (IOException e) {
                        // Closing the server socket when the try block ends makes accept throw,
                        // which ends this thread.
                        return;
                    }
                }
            });
            acceptor.start();
            Request request = new Request.Builder().url("http://127.0.0.1:" + server.getLocalPort() + "/")
                    .post(RequestBody.create("text/plain", new byte[]{1})).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Exception e) {
                    failed.countDown();
                }

                @Override
                public void onResponse(Call call, Response response) {
                }
            });
            // Waits for the final failure after all attempts; 20 s is far more than 3 × 200 ms.
            assertTrue(failed.await(20, TimeUnit.SECONDS));
        }
        // Read after the final failure, so the count covers every attempt.
        return accepted.get();
    }

    @Test
    public void retriesStopAtTheLimit() throws Exception {
        HttpClient.ClientBuilder builder = new HttpClient.ClientBuilder().readTimeout(200, TimeUnit.MILLISECONDS).retryMaxTimes(3);
        // With retrying off there is one attempt, even though retryMaxTimes is 3.
        assertEquals(1, attempts(builder.build()));
        // retryMaxTimes counts total attempts: 3 connections, not 1 plus 3 retries.
        assertEquals(3, attempts(builder.retryOnConnectionFailure(true).build()));
    }

    @Test
    public void onlyTwoHundredsAreSuccessful() {
        Request request = new Request.Builder().url("http://localhost/").build();
        // Boundaries: 199 and 300 fail, 200 and 299 succeed.
        assertFalse(new Response.Builder().request(request).code(199).build().isSuccessful());
        assertTrue(new Response.Builder().request(request).code(200).build().isSuccessful());
        assertTrue(new Response.Builder().request(request).code(299).build().isSuccessful());
        assertFalse(new Response.Builder().request(request).code(300).build().isSuccessful());
        // build() needs both a request and a code.
        assertThrows(IllegalStateException.class, () -> new Response.Builder().code(200).build());
        assertThrows(IllegalStateException.class, () -> new Response.Builder().request(request).build());
        // A repeated header name is accepted.
        new Response.Builder().request(request).code(200).addHeader("Set-Cookie", "a").addHeader("Set-Cookie", "b").build();
    }

    @Test
    public void anAbsoluteSecureUrlSkipsTheBaseUrl() throws Exception {
        int closedPort;
        // Binds a free port and closes it again, so nothing listens there for the call below.
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        Exception[] failure = new Exception[1];
        CountDownLatch failed = new CountDownLatch(1);
        // The base URL points at the listening local server; had the https URL been joined to it,
        // the call would not fail to connect.
        new HttpClient.ClientBuilder().baseUrl("http://127.0.0.1:8082").build()
                .newCall(new Request.Builder().url("https://127.0.0.1:" + closedPort + "/").build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        failure[0] = e;
                        failed.countDown();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                    }
                });
        assertTrue(failed.await(20, TimeUnit.SECONDS));
        // ConnectException shows the client dialed the closed port itself; the exception's text is
        // used as the failure message.
        assertTrue(String.valueOf(failure[0]), failure[0] instanceof ConnectException);
    }
}
