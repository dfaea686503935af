/*
 * Tells whether an HTTP method name has to carry a request body.
 */
package com.garbera.iweather.http3;

public final class HttpMethod {

    public static boolean requiresRequestBody(String method) {
        // Names compare case-sensitively, so "post" gives false, and a null method throws
        // NullPointerException.
        return method.equals("POST") || method.equals("PUT") || method.equals("PATCH");
    }
}
