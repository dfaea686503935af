/*
 * Checks that GzipUtils round-trips bytes and strings, that empty input gives empty output, and
 * that bytes without gzip framing raise IOException.
 */
package com.garbera.iweather.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class GzipUtilsTest {

    @Test
    public void roundTripsAndRefusesPlainBytes() throws IOException {
        byte[] text = "北京 weather".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(text, GzipUtils.uncompress(GzipUtils.compress(text)));
        // ISO-8859-1 maps each byte to exactly one char, so the compressed bytes survive the
        // String and the String overload can read them back.
        String packed = new String(GzipUtils.compress("北京 weather"), StandardCharsets.ISO_8859_1);
        assertEquals("北京 weather", GzipUtils.uncompress(packed));
        // Empty input is not an error and yields an empty array.
        assertEquals(0, GzipUtils.uncompress(new byte[0]).length);
        assertThrows(IOException.class, () -> GzipUtils.uncompress(text));
    }
}
