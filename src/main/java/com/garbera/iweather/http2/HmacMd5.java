/*
 * Computes HMAC-MD5 digests in two independent ways. Instances wrap a javax.crypto Mac that
 * initMac keys once in the constructor, after which ComputeHash can be called repeatedly. The
 * static getHmacMd5Bytes builds the same construction by hand. It pads the key to a 64-byte block,
 * hashes key XOR 0x36 followed by the data, then hashes key XOR 0x5C followed by that inner
 * digest. getHmacMd5Str runs the static path on UTF-8 bytes and renders the 16-byte result as hex.
 */
package com.garbera.iweather.http2;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-MD5算法实现
 */
public class HmacMd5 {

    /**
     * Set only by initMac; ComputeHash relies on the constructor having run it.
     */
    private SecretKeySpec keySpec;
    private Mac mac;


    private final String algorithm = "HmacMD5";


    public HmacMd5(String key, String charEncoding)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException {
        // The key text is encoded with the given charset before keying, so the same text under
        // different charsets gives different MACs.
        this(key.getBytes(charEncoding));
    }


    public HmacMd5(byte[] key) throws InvalidKeyException,
            NoSuchAlgorithmException {
        initMac(key);
    }
    /**
     * 计算HMAC-MD5字节
     *@throws NoSuchAlgorithmException
     */
    public static byte[] getHmacMd5Bytes(byte[] key, byte[] data)
            throws NoSuchAlgorithmException {
        byte[] bytes = null;

        //首先初始化ipad和opad,需要填充到64字节
        byte[] ipad = new byte[64];//内层填充
        byte[] opad = new byte[64];//外层填充
        // 64 is the MD5 block size in bytes, and both pads fill a whole block.
        for (int i = 0; i < 64; i++) {
            ipad[i] = 0x36;
            opad[i] = 0x5C;
        }

        byte[] actualKey = new byte[64]; //实际的Key
        byte[] keyArr = key; //保留Key副本
        // A key longer than a block is replaced by its 16-byte MD5; for example, a 100-byte key
        // becomes 16 bytes followed by 48 zero bytes in actualKey.
        if(keyArr.length > 64){
            //如果密钥的字节超过64，将密钥进行MD5哈希
            keyArr = md5(keyArr);
        }

        for (int i = 0; i < keyArr.length; i++) { //填充密钥
            actualKey[i] = keyArr[i];
        }
        if(keyArr.length<64){
            for (int i = keyArr.length; i < actualKey.length; i++) { //添充剩余字节0
                actualKey[i] = 0;
            }
        }
        //密钥与内层填充进行异或
        byte[] innerKey = new byte[64];
        for (int i = 0; i < innerKey.length; i++) {
            innerKey[i] = (byte) (actualKey[i] ^ ipad[i]);
        }
        //异或结果后接原始数据
        byte[] innerData = new byte[innerKey.length+data.length];
        // innerData is 64 + data.length bytes: 10 bytes of data give 74, and empty data still
        // gives a 64-byte input.
        for (int i = 0; i < innerKey.length; i++) {
            innerData[i] = innerKey[i];
        }
        for (int i = 0; i < data.length; i++) {
            // Offset 64 equals innerKey.length, so the data lands right after the padded key.
            innerData[actualKey.length+i] = data[i];
        }
        //对上一步结果进行MD5哈希
        byte[] innerHash = md5(innerData);
        //外部填充结果
        byte[] outerKey = new byte[64];
        for (int i = 0; i < outerKey.length; i++) {
            //异或
            outerKey[i] = (byte) (actualKey[i] ^ opad[i]);
        }
        // Always 80 bytes: the 64-byte outer key followed by the 16-byte inner digest.
        byte[] outerData = new byte[outerKey.length+innerHash.length];
        for (int i = 0; i < outerKey.length; i++) {
            outerData[i] = outerKey[i];
        }
        for (int i = 0; i < innerHash.length; i++) {
            outerData[actualKey.length+i] = innerHash[i];
        }
        // The result is 16 bytes regardless of key or data length.
        bytes = md5(outerData);
        return bytes;
    }

    /**
     * Runs the same steps as getHmacMd5Bytes; only the final digest goes through md5Copy, whose
     * body matches md5, so both give equal bytes.
     */
    public static byte[] getHmacMd5Bytes1(byte[] key, byte[] data)
            throws NoSuchAlgorithmException {
        byte[] bytes = null;

        //首先初始化ipad和opad,需要填充到64字节
        byte[] ipad = new byte[64];//内层填充
        byte[] opad = new byte[64];//外层填充
        for (int i = 0; i < 64; i++) {
            ipad[i] = 0x36;
            opad[i] = 0x5C;
        }

        byte[] actualKey = new byte[64]; //实际的Key
        byte[] keyArr = key; //保留Key副本
        if(keyArr.length > 64){
            //如果密钥的字节超过64，将密钥进行MD5哈希
            keyArr = md5(keyArr);
        }

        for (int i = 0; i < keyArr.length; i++) { //填充密钥
            actualKey[i] = keyArr[i];
        }
        if(keyArr.length<64){
            for (int i = keyArr.length; i < actualKey.length; i++) { //添充剩余字节0
                actualKey[i] = 0;
            }
        }
        //密钥与内层填充进行异或
        byte[] innerKey = new byte[64];
        for (int i = 0; i < innerKey.length; i++) {
            innerKey[i] = (byte) (actualKey[i] ^ ipad[i]);
        }
        //异或结果后接原始数据
        byte[] innerData = new byte[innerKey.length+data.length];
        for (int i = 0; i < innerKey.length; i++) {
            innerData[i] = innerKey[i];
        }
        for (int i = 0; i < data.length; i++) {
            innerData[actualKey.length+i] = data[i];
        }
        //对上一步结果进行MD5哈希
        byte[] innerHash = md5(innerData);
        //外部填充结果
        byte[] outerKey = new byte[64];
        for (int i = 0; i < outerKey.length; i++) {
            //异或
            outerKey[i] = (byte) (actualKey[i] ^ opad[i]);
        }
        byte[] outerData = new byte[outerKey.length+innerHash.length];
        for (int i = 0; i < outerKey.length; i++) {
            outerData[i] = outerKey[i];
        }
        for (int i = 0; i < innerHash.length; i++) {
            outerData[actualKey.length+i] = innerHash[i];
        }
        bytes = md5Copy(outerData);
        return bytes;
    }
    /**
     * 计算HMAC-MD5并返回大写十六进制字符串，出错时返回空串
     */
    public static String getHmacMd5Str(String key, String data) {
        try {
            byte[] arrOut;
            // A null key or data raises NullPointerException here, which the catch below turns
            // into the empty result.
            arrOut = getHmacMd5Bytes(key.getBytes("UTF-8"),data.getBytes("UTF-8"));
            StringBuffer sBuffer = new StringBuffer();
            for (int i = 0; i < arrOut.length; i++) {
                // 将每个字节转为两位十六进制追加到StringBuffer中
                String bt = "";
                // toHexString drops leading zeros, so byte 0x0A gives "a" and gets a "0" in front;
                // 16 bytes always give 32 characters, uppercased at the end.
                if (Integer.toHexString(0xFF & arrOut[i]).length() == 1){
                    sBuffer.append("0");
                    bt = Integer.toHexString(0xFF & arrOut[i]);
                }else{
                    bt = Integer.toHexString(0xFF & arrOut[i]);
                }
                sBuffer.append(bt);
            }
            return sBuffer.toString().toUpperCase();
        } catch (Exception e) {
            System.out.println("error getHmacMd5Str()" + e);
            return "";
        }
    }

    private void initMac(byte[] key) throws InvalidKeyException,
            NoSuchAlgorithmException {
        // SecretKeySpec throws IllegalArgumentException for a null or empty key, before Mac.init
        // is reached.
        keySpec = new SecretKeySpec(key, algorithm);
        mac = Mac.getInstance(algorithm);
        mac.init(keySpec);
    }

    /**
     * MD5哈希
     *@throws NoSuchAlgorithmException
     */
    private static byte[] md5(byte[] data) throws NoSuchAlgorithmException{

        // A fresh MessageDigest per call keeps the static methods free of shared state between
        // calls.
        MessageDigest   digest = MessageDigest.getInstance("MD5");
        digest.update(data);
        byte[] retValue = digest.digest();
        return retValue;
    }

    /**
     * MD5哈希
     *@throws NoSuchAlgorithmException
     */
    private static byte[] md5Copy(byte[] data) throws NoSuchAlgorithmException{

        MessageDigest   digest = MessageDigest.getInstance("MD5");
        digest.update(data);
        byte[] retValue = digest.digest();
        return retValue;

    }

    /**
     * 按指定编码转换输入字符串后计算HMAC-MD5
     *@throws UnsupportedEncodingException
     */
    public byte[] ComputeHash(String input, String charEncoding)
            throws UnsupportedEncodingException {
        return ComputeHash(input.getBytes(charEncoding));
    }

    /**
     * 计算HMAC-MD5
     */
    public byte[] ComputeHash(byte[] rawData) {
        // doFinal resets the Mac after each call, so successive calls on one instance hash
        // independently with the same key.
        return mac.doFinal(rawData);
    }
}
