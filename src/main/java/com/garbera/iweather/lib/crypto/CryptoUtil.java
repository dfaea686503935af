/*
 * Turns signature bytes into one line of Base64 text, so no line break ends up inside a query
 * parameter.
 */
package com.garbera.iweather.lib.crypto;

import android.util.Base64;

/**
 * Encodes signature bytes as text for a request parameter.
 */
public class CryptoUtil {

    /**
     * Base64 without line breaks; the caller URL-encodes the result.
     */
    public static String encrypt(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
