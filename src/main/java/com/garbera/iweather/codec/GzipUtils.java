/*
 * Gzip-compresses strings and byte arrays in memory and inflates them back. The String compress
 * encodes the text as UTF-8 and passes it to the byte overload. The String uncompress maps each
 * char to one byte before passing the bytes to the byte inflater. Null or empty input returns
 * early: compress gives null, and uncompress gives back the input itself.
 */
package com.garbera.iweather.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

	public static byte[] compress(String src) throws IOException{
		if (src == null || src.length() == 0) {
			return null;
		}
		return compress(src.getBytes("utf-8"));
	}

	public static byte[] compress(byte[] src) throws IOException {
		if (src == null || src.length == 0) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(src);
		// Closing finishes the deflater and writes the gzip trailer into out, so out holds a
		// complete stream only after this call.
		gzip.close();
		return out.toByteArray();
	}

	/**
	 * src holds the compressed bytes one char each (ISO-8859-1), so they come back unchanged.
	 */
	public static String uncompress(String src) throws IOException{
		if (src == null || src.length() == 0) {
			return src;
		}
		
		byte[] bytes = uncompress(src.getBytes("ISO-8859-1"));
		return new String(bytes);
	}

	public static byte[] uncompress(byte[] src) throws IOException {
		if (src == null || src.length == 0) {
			return src;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		ByteArrayInputStream in = new ByteArrayInputStream(src);
		GZIPInputStream gunzip = new GZIPInputStream(in);
		byte[] buffer = new byte[256];
		int n;
		// read returns -1 once the gzip data ends; until then each chunk of at most 256 bytes is
		// copied into out.
		while ((n = gunzip.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
		gunzip.close();

		return out.toByteArray();
	}
}
