/*
 * Performs one HTTP round trip over HttpURLConnection for a request, using its client's settings.
 * sendRequest must run first: it resolves the URL against the base URL, opens and configures the
 * connection, and writes the body for methods that need one, encrypted when the client has a
 * cipher. readResponse then reads the whole reply into memory, decrypts it the same way and builds
 * the Response that getResponse returns. isRecoverable decides whether a failed attempt may be
 * repeated, and close releases the connection. The same exchange is sent again after close when
 * RealCall retries.
 */
package com.garbera.iweather.http3;

import com.garbera.iweather.net.request.Cipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

public class HttpExchange {
    /**
     * Set by sendRequest and null until then; close tolerates null, but readResponse does not.
     */
    private HttpURLConnection connection = null;
    private HttpClient client;
    private Response response;
    private Request request;

    public HttpExchange(HttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Throws IllegalStateException until readResponse has built a response.
     */
    public Response getResponse() {
        if (this.response == null) {
            throw new IllegalStateException();
        } else {
            return this.response;
        }
    }

    /**
     * Always false unless the client enables retries. Protocol errors, interrupts other than
     * socket timeouts, handshakes failing on a certificate and unverified peers are treated as
     * final. A SocketTimeoutException counts only when requestSendStarted is true, and any other
     * IOException, such as a refused connection, is recoverable.
     */
    public boolean isRecoverable(IOException e, boolean requestSendStarted) {
        if (!client.retryOnConnectionFailure()) {
            return false;
        } else {
            if (e instanceof ProtocolException) {
                return false;
            }

            if (e instanceof InterruptedIOException) {
                return e instanceof SocketTimeoutException && requestSendStarted;
            }

            if (e instanceof SSLHandshakeException && e.getCause() instanceof CertificateException) {
                return false;
            }

            return !(e instanceof SSLPeerUnverifiedException);
        }
    }

    public void readResponse() throws IOException {
        int responseCode = connection.getResponseCode();
        // An error status has its body on the error stream, which is null when there is none.
        InputStream is = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
        int len = 0;
        byte[] b = new byte[1024];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Reads in 1024-byte chunks until end of stream. A null error stream gives an empty body
        // instead of an exception.
        while (is != null && (len = is.read(b)) != -1) {
            bos.write(b, 0, len);
        }
        byte[] data = bos.toByteArray();
        Cipher cipher = client.getEncrypter();
        // The cipher takes the complete body, so decryption starts only after every byte has
        // arrived.
        byte[] result = cipher != null ? cipher.decrypt(data) : data;

        // getContentLength() returns -1 when the reply carries no Content-Length header.
        ResponseBody responseBody = ResponseBody.create(connection.getContentType(), connection.getContentLength(), result);
        Map<String, List<String>> headers = connection.getHeaderFields();
        response = new Response
                .Builder()
                .body(responseBody)
                .headers(headers)
                .code(responseCode)
                .request(request)
                .message(connection.getResponseMessage())
                .build();
    }

    public void sendRequest() throws IOException {
        String url = request.getUrl();
        if (url.contains("http://") == false && url.contains("https://") == false)
            url = client.baseUrl() + url;
        URL realUrl = new URL(url);
        // openConnection does not connect yet; the connection is made when the output stream is
        // opened or when readResponse asks for the status code.
        connection = (HttpURLConnection) realUrl.openConnection();
        // 设置通用的请求属性
        connection.setDoInput(true);
        connection.setRequestMethod(request.getMethod());
        connection.setConnectTimeout(client.getConnectTimeout());
        connection.setReadTimeout(client.getReadTimeout());
        RequestBody body = request.getBody();
        // The body must be non-null even for methods that send none, because its content type is
        // set unconditionally.
        connection.setRequestProperty("Content-Type",body.contentType());
        connection.setRequestProperty("accept", "*/*");
        connection.setRequestProperty("connection", "Keep-Alive");
        // Asks the server not to compress the reply, so readResponse receives the body bytes as
        // sent.
        connection.setRequestProperty("Accept-Encoding","identity");
        connection.setRequestProperty("User-Agent",
                "Android webkit");

        connection.setRequestProperty("Accept-Charset", "iso-8859-1, utf-8; q=0.7, *; q=0.7");
        // 需要请求体的方法写出请求体，设置了加密器时先加密
        if(HttpMethod.requiresRequestBody(request.getMethod())){
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            Cipher cipher = client.getEncrypter();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            body.writeTo(outputStream);
            byte[] data = outputStream.toByteArray();
            // The body is collected in memory first because the cipher works on a complete byte
            // array. When a cipher is set, the ciphertext, not the plain body, is what goes on the
            // wire.
            byte[] result = cipher != null ? cipher.encrypt(data) : data;
            os.write(result);
            os.flush();
            os.close();
        }
    }
}
