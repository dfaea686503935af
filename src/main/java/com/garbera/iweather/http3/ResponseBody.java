package com.garbera.iweather.http3;

import java.nio.charset.Charset;

/**
 * A response body held in memory, so it can be read more than once.
 */
public class ResponseBody {
    private final String contentType;
    private final long contentLength;
    private final byte[] content;

    private ResponseBody(String contentType, long contentLength, byte[] content) {
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.content = content;
    }

    public static ResponseBody create(String contentType, long contentLength, byte[] content) {
        return new ResponseBody(contentType, contentLength, content);
    }

    public byte[] bytes() {
        return content;
    }

    public String string() {
        return new String(content, Charset.forName("UTF-8"));
    }
}
