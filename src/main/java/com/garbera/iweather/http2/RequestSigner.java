/*
 * Builds a URL-encoded signature from an ApiConfig. The API key, content type and request date are
 * joined with CRLF. The result is hashed by HmacMd5 keyed with the secret's UTF-8 bytes, passed
 * through CryptoUtil.encrypt, and URL-encoded.
 */
package com.garbera.iweather.http2;

import org.apache.commons.lang3.StringUtils;

import com.garbera.iweather.lib.crypto.CryptoUtil;

import java.net.URLEncoder;

public class RequestSigner {

	public static String signature(ApiConfig config) {
		// Null is returned instead of a signature when the key, secret or content type is empty,
		// or when any later step throws.
		if(StringUtils.isEmpty(config.getApikey()) || StringUtils.isEmpty(config.getSecret())){
			return null;
		}
		if(StringUtils.isEmpty(config.getApiContentType())){
			return null;
		}
		String signString = buildSignString(config);
		try {
			byte[] secretBytes = config.getSecret().getBytes("UTF-8");
			// 执行最终HASH计算，并进行编码
			String sign = CryptoUtil.encrypt(new HmacMd5(secretBytes).ComputeHash(signString.getBytes("UTF-8")));
			return URLEncoder.encode(sign,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static String buildSignString(ApiConfig config){
		
		try {
			StringBuffer sb = new StringBuffer();
			// For example, key k, content type json and date D give "k\r\njson\r\nD", with no
			// trailing CRLF.
			sb.append(config.getApikey()).append(CRLF).append(config.getApiContentType()).append(CRLF)
			.append(config.getRequestDate());
			
				
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return null;
		
	}

	final static String CRLF = "\r\n";
}
