/*
 * Keeps a fully read response body's bytes so bytes() and string() can be called any number of
 * times. string() always decodes as UTF-8, because the content type is not stored.
 */
package com.garbera.iweather.http3;

import java.nio.charset.Charset;

/**
 * A response body held in memory, so it can be read more than once.
 */
public class ResponseBody {
    private final byte[] content;

    private ResponseBody(byte[] content) {
        this.content = content;
    }

    /**
     * The body is already read in full, so only its bytes are kept.
     */
    public static ResponseBody create(String contentType, long contentLength, byte[] content) {
        return new ResponseBody(content);
    }

    /**
     * Returns the stored array itself, so writes by a caller change what later reads see.
     */
    public byte[] bytes() {
        return content;
    }

    public String string() {
        return new String(content, Charset.forName("UTF-8"));
    }
}
