/*
 * Pair of byte-array transforms for encrypting and decrypting payloads.
 */
package com.garbera.iweather.net.request;

public interface Cipher {

    /**
     * 加密
     */
    byte[] encrypt(byte[] src);

    byte[] decrypt(byte[] src);
}
