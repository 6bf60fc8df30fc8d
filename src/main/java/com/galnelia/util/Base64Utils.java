/*
 * Converts between text or bytes and Base64 strings with Android's Base64 codec, using UTF-8 for
 * text and NO_WRAP in all four methods, so the output has no line breaks. Input that
 * StrUtils.isEmpty flags returns early: decode and encode give an empty string and decodeBytes
 * gives null. encodeBytes returns an empty string only for null.
 */
package com.galnelia.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 
 * 类名称：Base64Utils
 */
public class Base64Utils {
	private static final String BASE64_CHARSET = "UTF-8";

	/**
	 * BASE64加密
	 * @param text 明文
	 * @return BASE64加密后的字符串
	 */
	public static String encode(String text) {
		String encodeText = "";
		if (StrUtils.isEmpty(text)) {
			return encodeText;
		} else {
			try {
				byte[] bytes = text.getBytes(BASE64_CHARSET);
				// For example, "abc" encodes to "YWJj".
				encodeText = Base64.encodeToString(bytes, Base64.NO_WRAP);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return encodeText;
		}
	}

	/**
	 * BASE64解密
	 * @param text BASE64加密后的字符串
	 * @return 解密后的明文
	 */
	public static String decode(String text) {
		String decodeText = "";
		if (StrUtils.isEmpty(text)) {
			return decodeText;
		} else {
			try {
				// Malformed Base64 is not caught here; Android's decoder throws
				// IllegalArgumentException, which reaches the caller.
				byte[] bytes = Base64.decode(text, Base64.NO_WRAP);
				decodeText = new String(bytes, BASE64_CHARSET);
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always available on Android, so this branch is not expected to run; if
				// it did, the empty default would be returned.
				e.printStackTrace();
			}
			return decodeText;
		}
	}
	
	/**
	 * 字节型转BASE64加密
	 * @param bytes
	 * @return
	 */
	public static String encodeBytes(byte[] bytes) {
		String encodeText = "";
		if (bytes == null) {
			return encodeText;
		} else {
			encodeText = Base64.encodeToString(bytes, Base64.NO_WRAP);
			return encodeText;
		}
	}
	
	/**
	 * BASE64解密转字节型
	 * @param text
	 * @return
	 */
	public static byte[] decodeBytes(String text) {
		byte[] bytes = null;
		if (StrUtils.isEmpty(text)) {
			return bytes;
		} else {
			bytes = Base64.decode(text, Base64.NO_WRAP);
			return bytes;
		}
	}
}
