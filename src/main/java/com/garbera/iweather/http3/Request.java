/*
 * Immutable HTTP request that takes its fields from a Builder. The Builder defaults to GET with an
 * empty body and refuses to build without a URL.
 */
package com.garbera.iweather.http3;

/**
 * An HTTP request: URL, method and body, built with Builder.
 */
public class Request {
    private final String url;
    private final String method;
    private final RequestBody body;

    /**
     * Copies the builder's fields, so builder calls made after build() don't change this request.
     */
    private Request(Builder builder) {
        url = builder.url;
        method = builder.method;
        body = builder.body;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public RequestBody getBody() {
        return body;
    }

    public static class Builder {
        private String url;
        private String method = "GET";
        // HttpExchange reads the content type of every request, so a GET carries an empty body.
        private RequestBody body = RequestBody.create(null, new byte[0]);

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder get() {
            method = "GET";
            return this;
        }

        /**
         * Sets the method and the body in one step, so a POST always carries the body it was
         * given.
         */
        public Builder post(RequestBody body) {
            method = "POST";
            this.body = body;
            return this;
        }

        public Request build() {
            // Only the URL is checked, because method and body always have defaults.
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }
    }
}
