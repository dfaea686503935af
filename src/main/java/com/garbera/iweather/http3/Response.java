/*
 * Models a received HTTP reply and the builder that assembles it; HttpExchange fills in the body,
 * headers, status code, message and request after reading the reply.
 */
package com.garbera.iweather.http3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Immutable result of one exchange, created only through Builder; headers is the one field that is
 * not final, and newBuilder() works on a copy of it.
 */
public class Response {

    private final Request request;
    private final int statusCode;
    private final String statusMessage;
    private final ResponseBody body;
    private Map<String, List<String>> headers;
    private final long sentRequestAtMillis;
    private final long receivedResponseAtMillis;

    public ResponseBody body() {
        return body;
    }

    public int code() {
        return statusCode;
    }

    /**
     * Only 2xx codes count: 204 is successful, while 304 and 404 are not.
     */
    public boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }

    public String message() {
        return statusMessage;
    }

    private Response(Builder builder) {
        request = builder.request;
        statusCode = builder.statusCode;
        statusMessage = builder.statusMessage;
        body = builder.body;
        headers = builder.headers;
        sentRequestAtMillis = builder.sentRequestAtMillis;
        receivedResponseAtMillis = builder.receivedResponseAtMillis;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private Request request;
        /**
         * -1 marks an unset code, so build() fails unless code() was given a non-negative value.
         */
        private int statusCode = -1;
        private String statusMessage;
        private ResponseBody body;
        private long sentRequestAtMillis;
        private long receivedResponseAtMillis;
        private Map<String, List<String>> headers;


        /**
         * Starts with an empty mutable map, so addHeader and header work before headers() is ever
         * called.
         */
        public Builder() {
            headers = new HashMap<>();
        }

        private Builder(Response response) {
            this.request = response.request;
            this.statusCode = response.statusCode;
            this.statusMessage = response.statusMessage;
            // The headers are copied, so header changes made through this builder leave the source
            // response as it was.
            this.headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : response.headers.entrySet()) {
                this.headers.put(header.getKey(), new ArrayList<>(header.getValue()));
            }
            this.body = response.body;
            this.sentRequestAtMillis = response.sentRequestAtMillis;
            this.receivedResponseAtMillis = response.receivedResponseAtMillis;
        }

        /**
         * Appends to any values already under the key; for example, two calls with the same key
         * give a two-element list.
         */
        public Builder addHeader(String key, String value) {
            List<String> data = headers.get(key);
            if (data == null) {
                data = new ArrayList<>();
            }
            data.add(value);
            headers.put(key, data);
            return this;
        }

        public Builder body(ResponseBody body) {
            this.body = body;
            return this;
        }

        /**
         * Checks only the request and the code; a missing message, body or timestamp is allowed.
         */
        public Response build() {
            if (request == null) {
                throw new IllegalStateException("request == null");
            }
            if (statusCode < 0) {
                throw new IllegalStateException("code < 0: " + statusCode);
            }
            return new Response(this);
        }

        public Builder code(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        /**
         * Replaces every value under the key with this single one.
         */
        public Builder header(String key, String value) {
            List<String> data = new ArrayList<>();
            data.add(value);
            headers.put(key, data);
            return this;
        }

        /**
         * Adopts the given map itself without copying it, so later addHeader, header or
         * removeHeader calls change that map and need it to be mutable.
         */
        public Builder headers(Map<String, List<String>> headers) {
            this.headers = headers;
            return this;
        }

        public Builder message(String statusMessage) {
            this.statusMessage = statusMessage;
            return this;
        }

        public Builder receivedResponseAtMillis(long receivedResponseAtMillis) {
            this.receivedResponseAtMillis = receivedResponseAtMillis;
            return this;
        }

        public Builder removeHeader(String key) {
            headers.remove(key);
            return this;
        }

        public Builder request(Request request) {
            this.request = request;
            return this;
        }

        public Builder sentRequestAtMillis(long sentRequestAtMillis) {
            this.sentRequestAtMillis = sentRequestAtMillis;
            return this;
        }
    }
}
