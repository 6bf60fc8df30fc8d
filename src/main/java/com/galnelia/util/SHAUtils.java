package com.galnelia.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*******************
 * SHA单向哈希加密工具类: 生成SHA1, SHA224, SHA256, SHA512摘要
 */
public class SHAUtils {
    private static final String SHA_CHARSET = "UTF-8";

    /******************
     * 使用SHA1算法对字符串进行摘要
     * @param inputStr: 待摘要的字符串
     * @return: 若字符串为空或进行过程失败则返回空字符串，否则返回摘要值的Hex字符串
     */
    public static String sha1(String inputStr){
        return sha(inputStr, "SHA1", SHA_CHARSET);
    }

    /*******************
     * 使用SHA224算法对字符串进行摘要
     * @param inputStr: 待摘要的字符串
     * @return: 若字符串为空或进行过程失败则返回空字符串，否则返回摘要值的Hex字符串
     */
    public static String sha224(String inputStr){
        return sha(inputStr, "SHA224", SHA_CHARSET);
    }

    /*****************
     * 使用SHA256算法对字符串进行摘要
     * @param inputStr: 待摘要的字符串
     * @return: 若字符串为空或进行过程失败则返回空字符串， 否则返回摘要值的Hex字符串
     */
    public static String sha256(String inputStr){
        return sha(inputStr, "SHA-256", SHA_CHARSET);
    }

    /****************
     * 使用SHA512算法对字符串进行摘要
     * @param inputStr: 待摘要的字符串
     * @return: 若字符串为空或进行过程失败则返回空字符串， 否则返回摘要值的Hex字符串
     */
    public static String sha512(String inputStr){
        return sha(inputStr, "SHA-512", SHA_CHARSET);
    }

    /****************
     * 摘要方法具体实现
     * @param inputStr: 待摘要的字符串
     * @param algorithm: 使用的具体摘要算法
     * @param charset: 字符编码
     * @return: 若字符串为空或进行过程失败则返回空字符串，否则返回摘要值的Hex字符串
     */
    private static String sha(String inputStr, String algorithm, String charset){
        // Empty input returns "" instead of the digest of an empty string, so callers cannot tell
        // empty input from a failed digest.
        if (StrUtils.isEmpty(inputStr)){
            return "";
        }

        // This stays "" when the algorithm or charset is unavailable, since the catch only logs.
        String sha = "";
        try{
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            // Fixed UTF-8 encoding makes the same text give the same digest whatever the platform
            // default charset is.
            byte[] original = inputStr.getBytes(charset);
            messageDigest.update(original);
            byte[] shaBytes = messageDigest.digest();
            // Each byte becomes two hex characters, so SHA-256 yields 64 characters and SHA-512
            // yields 128.
            sha = TypeUtils.bytes2HexStr(shaBytes);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sha;
    }
}
