/*
 * Abstract source of request bytes that HttpExchange buffers, may encrypt and then sends; create
 * wraps a fixed byte array together with its content type.
 */
package com.garbera.iweather.http3;

import com.garbera.iweather.log.Logger;

import java.io.ByteArrayOutputStream;

public abstract class RequestBody {
    public static RequestBody create(final String contentType, final byte[] content) {
        return new RequestBody() {
            public String contentType() {
                return contentType;
            }

            public long contentLength() {
                return content.length;
            }

            public void writeTo(ByteArrayOutputStream stream) {
                try {
                    // The body is logged as UTF-8 text before it is written. A decoding failure is
                    // only logged, so the write still happens.
                    Logger.e(3, new String(content, "utf-8"));
                } catch (Exception e) {
                    Logger.e(3, "RequestBody writeTo e=" + e);
                }
                stream.write(content, 0, content.length);
            }
        };
    }

    /**
     * Returns -1 unless a subclass overrides it; bodies made by create report the array length.
     */
    public long contentLength() {
        return -1;
    }

    public abstract String contentType();

    public abstract void writeTo(ByteArrayOutputStream stream);

}
