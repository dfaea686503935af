/*
 * Checks the app's HmacMd5 against the JDK's HmacMD5 Mac, through each entry point, for keys
 * shorter and longer than MD5's block. It also checks that RequestSigner's signature is the
 * URL-encoded Base64 of the HMAC over apikey, type and request date joined by CRLF, and that an
 * empty type gives no signature.
 */
package com.garbera.iweather.http2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garbera.iweather.AppTestBase;

import org.junit.Test;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignerTest extends AppTestBase {

    private static byte[] hmacMd5(byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key, "HmacMD5"));
        return mac.doFinal(data);
    }

    @Test
    public void hmacMd5MatchesTheJdkForShortAndLongKeys() throws Exception {
        byte[] data = "some data to sign".getBytes(StandardCharsets.UTF_8);
        byte[] shortKey = "key".getBytes(StandardCharsets.UTF_8);
        // 100 bytes is more than MD5's 64-byte block, so HMAC hashes the key first; the 3-byte key
        // is zero-padded instead, so both paths are covered.
        byte[] longKey = new byte[100];
        Arrays.fill(longKey, (byte) 7);
        assertArrayEquals(hmacMd5(shortKey, data), HmacMd5.getHmacMd5Bytes(shortKey, data));
        assertArrayEquals(hmacMd5(longKey, data), HmacMd5.getHmacMd5Bytes(longKey, data));
        assertArrayEquals(hmacMd5(longKey, data), HmacMd5.getHmacMd5Bytes1(longKey, data));
        assertArrayEquals(hmacMd5(shortKey, data), new HmacMd5("key", "UTF-8").ComputeHash(data));
        StringBuilder hex = new StringBuilder();
        for (byte b : hmacMd5(shortKey, data)) {
            // Two upper-case hex digits per byte is the form getHmacMd5Str has to return.
            hex.append(String.format("%02X", b));
        }
        assertEquals(hex.toString(), HmacMd5.getHmacMd5Str("key", "some data to sign"));
    }

    @Test
    public void signatureIsTheEncodedHmacOfKeyTypeAndDate() throws Exception {
        ApiConfig config = new ApiConfig("forecasts");
        assertEquals(11, config.getRequestDate().length());
        // Apikey, type and date joined by CRLF: the exact text the HMAC must cover.
        String signString = config.getApikey() + "\r\nforecasts\r\n" + config.getRequestDate();
        byte[] expected = hmacMd5(config.getSecret().getBytes(StandardCharsets.UTF_8), signString.getBytes(StandardCharsets.UTF_8));
        String signature = RequestSigner.signature(config);
        // The two encodings are undone in reverse order, URL-decoding and then Base64-decoding,
        // and the raw MAC bytes are compared.
        assertArrayEquals(expected, Base64.getDecoder().decode(URLDecoder.decode(signature, "UTF-8")));
        // An empty type gives null instead of a signature.
        assertNull(RequestSigner.signature(new ApiConfig("")));
    }
}
