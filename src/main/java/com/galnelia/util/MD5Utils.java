/*
 * Computes MD5 digests of UTF-8 strings as hex text, either the full 32-character form or 16
 * characters cut from its middle. Empty input or a digest failure gives an empty string.
 */
package com.galnelia.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    private static final String MD5_CHARSET = "UTF-8";

    /**
     * 获取32位的MD5摘要
     *
     * @param value
     * @return
     */
    public static String encrypt32(String value) {
        return encrypt(value, MD5_CHARSET);
    }

    /**
     * 获取16位的MD5摘要
     *
     * @param value
     * @return
     */
    public static String encrypt16(String value) {
        String md5Str = encrypt(value, MD5_CHARSET);
        // Characters 8 to 24 are kept, which are the middle 16 of the 32 hex characters and cover
        // digest bytes 4 to 11. A result of any length other than 32 gives an empty string.
        return !StrUtils.isEmpty(md5Str) && md5Str.length() == 32 ? encrypt(value, MD5_CHARSET).substring(8, 24) : "";
    }

    /**
     * 计算MD5摘要
     *
     * @param value   待加密编码值
     * @param charset 字符集
     * @return
     */
    private static String encrypt(String value, String charset) {
        if (StrUtils.isEmpty(value)) {
            return "";
        }

        String md5Str;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] strTemp = value.getBytes(charset);
            md5.update(strTemp);
            byte[] digest = md5.digest();
            md5Str = TypeUtils.bytes2HexStr(digest);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
            md5Str = "";
        }
        return md5Str;
    }
}
