package com.galnelia.util;

import java.io.UnsupportedEncodingException;

/*******************
 * 类型转换工具类
 */
public class TypeUtils {

    /******************
     * String转换成int值
     * @param s: 待转换的String字符串
     * @param defVal: 若转换错误返回的默认值
     * @return: 转换后的int值
     */
    public static int str2Int(String s, int defVal){

        // Only strings that pass StrUtils.allNumber reach parseInt; anything else, or a value out of range, returns defVal.
        if (StrUtils.isEmpty(s) || !StrUtils.allNumber(s)){
            return defVal;
        }

        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException x) {
            // Too many digits for an int.
            return defVal;
        }
    }

    /****************
     * String转成long值
     * @param s: 待转换的String字符串
     * @param defVal: 若转换错误返回的默认值
     * @return: 转换后的long值
     */
    public static long str2Long(String s, long defVal){

        if (StrUtils.isEmpty(s) || !StrUtils.allNumber(s)){
            return defVal;
        }

        try {
            return Long.parseLong(s);
        } catch (NumberFormatException x) {
            // Too many digits for a long.
            return defVal;
        }
    }

    /**************
     * String转成float值
     * @param s: 待转换的String字符串
     * @param defVal: 若转换错误返回的默认值
     * @return: 转换后的float值
     */
    public static float str2Float(String s, float defVal){

        if (StrUtils.isEmpty(s) || !StrUtils.isNumeric(s)){
            return defVal;
        }

        return Float.parseFloat(s);
    }

    /*****************
     * String转成double值
     * @param s: 待转换的String字符串
     * @param defVal: 若转换错误返回的默认值
     * @return: 转换后的double值
     */
    public static double str2Double(String s, double defVal){

        if (StrUtils.isEmpty(s) || !StrUtils.isNumeric(s)){
            return defVal;
        }

        return Double.parseDouble(s);
    }

    /**
     * byte数组转String
     * @param bytes:
     * @param charset
     * @return: 若byte数组为null或空返回空字符串, 否则返回转换后的String字符串
     * @throws UnsupportedEncodingException:
     */
    public static String bytes2Str(byte[] bytes, String charset) throws UnsupportedEncodingException {

        if (bytes == null || bytes.length <= 0){
            return "";
        }

        String val = new String(bytes, charset);
        // NUL characters are removed, so a zero-padded fixed-size buffer decodes without trailing
        // '\0' characters.
        val = val.replace("\0", "");
        return val;
    }

    /*****************
     * 将byte数组转换成字符串,使用默认UTF-8字符集
     * @param bytes: 待转换的byte数组
     * @return: 转换后的实例
     */
    public static String bytes2Str(byte[] bytes){
        String val;
        try {
            val = bytes2Str(bytes, "UTF-8");
        }catch (UnsupportedEncodingException x){
            //不可能发生
            val = "";
            x.printStackTrace();
        }

        return val;
    }

    /*****************
     * 将byte数组转换成Hex字符串
     * @param bytes: 待转换的byte数组
     * @return: 若byte数组为空或长度不大于0返回空字符串, 否则返回对应的Hex字符串
     */
    public static String bytes2HexStr(byte[] bytes){

        if (bytes == null || bytes.length <= 0){
            return "";
        }

        // 32 is only the starting capacity; the builder grows for longer input.
        StringBuilder hexStrBuilder = new StringBuilder(32);
        String hexString;
        for (byte aByte : bytes) {
            // Masking with 0xFF maps the signed byte to 0..255, so -1 gives "ff" rather than
            // "ffffffff".
            hexString = Integer.toHexString(0xFF & aByte);
            // Values below 0x10 get a leading zero, e.g. 0x0A becomes "0a", keeping two characters
            // per byte so hexStr2Bytes can split the string into pairs.
            if (hexString.length() == 1) {
                hexStrBuilder.append("0");
            }

            hexStrBuilder.append(hexString);
        }

        return hexStrBuilder.toString();
    }

    /*****************
     * 将Hex字符串转换成byte数组
     * @param hexStr: 待转换的Hex字符串
     * @return: 若字符串为空或长度小于2, 返回null，否则返回字符串转换后的byte数组(奇数长度时忽略最后一个字符)
     */
    public static byte[] hexStr2Bytes(String hexStr){

        if (StrUtils.isEmpty(hexStr)){
            return null;
        }

        int hexStrLength = hexStr.length();
        // Integer division drops an odd trailing character: "abc" gives 1 byte, and a single
        // character gives 0 and returns null.
        int retLength = hexStrLength / 2;
        if (retLength <= 0){
            return null;
        }

        byte[] ret = new byte[retLength];
        int charOffset;
        for (int i = 0; i < retLength; i++){
            charOffset = i * 2;
            ret[i] = uniteBytes(hexStr.charAt(charOffset), hexStr.charAt(charOffset + 1));
        }

        return ret;
    }

    /*****************
     * 将两个字符合并转换成字节
     * @param h4Bit: 高位字符
     * @param l4Bit: 低位字符
     * @return: 合并后的byte实例
     */
    private static byte uniteBytes(char h4Bit, char l4Bit){

        // Byte.decode on "0x" plus one character yields 0..15 for a hex digit and throws
        // NumberFormatException for any other character.
        byte h = Byte.decode("0x" + h4Bit);
        byte l = Byte.decode("0x" + l4Bit);

        // The high digit is shifted into the upper nibble: 'a' and '5' give 0xa0 | 0x5 = 0xa5,
        // which is -91 as a byte.
        return (byte) ((h << 4) | l);
    }
}
