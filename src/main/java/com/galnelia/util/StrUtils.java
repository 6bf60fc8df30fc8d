/*
 * Static string checks built on precompiled regular expressions and a strict date parser:
 * emptiness, dotted version comparison, date-time validation in compact or dashed form, and
 * digit-only or signed decimal tests. None of them trims before the empty check, so whitespace
 * counts as content, and null behaves like the empty string.
 */
package com.galnelia.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StrUtils {
    private static final Pattern SHORT_DATE = Pattern.compile("\\d{8}(\\d{4}(\\d{2})?)?");
    private static final Pattern LONG_DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}(:\\d{2})?)?");
    private static final Pattern NUMERIC = Pattern.compile("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");

    /**
     * 是否为空：null或长度为0（空白字符不算空）
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * 版本号比较，按"."分段逐段比较数值
     * @return 版本1高于版本2返回正值，相等返回0，低于返回负值
     */
    public static int cmpVersions(String version1, String version2) {
        String[] parts1 = isEmpty(version1) ? new String[0] : version1.trim().split("\\.");
        String[] parts2 = isEmpty(version2) ? new String[0] : version2.trim().split("\\.");
        // Parts are compared pairwise, and a side that runs out contributes 0. Each part is
        // converted with str2Int using 0 as its default. So "1.2" equals "1.2.0", and "1.9"
        // against "1.10" compares 9 with 10 and returns -1.
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int v1 = i < parts1.length ? TypeUtils.str2Int(parts1[i].trim(), 0) : 0;
            int v2 = i < parts2.length ? TypeUtils.str2Int(parts2[i].trim(), 0) : 0;
            if (v1 != v2) {
                return v1 > v2 ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * 是否为有效日期时间：yyyyMMdd、yyyyMMddHHmm、yyyyMMddHHmmss，
     * 或yyyy-MM-dd、yyyy-MM-dd HH:mm、yyyy-MM-dd HH:mm:ss
     */
    public static boolean isDateTime(String date) {
        if (isEmpty(date)) {
            return false;
        }
        date = date.trim();
        String pattern;
        if (SHORT_DATE.matcher(date).matches()) {
            // The pattern is cut to the input's length. Eight digits use yyyyMMdd, twelve use
            // yyyyMMddHHmm and fourteen use the full pattern; the regex lets only these lengths
            // through, and lengths 10, 16 and 19 map the same way for the dashed form.
            pattern = "yyyyMMddHHmmss".substring(0, date.length());
        } else if (LONG_DATE.matcher(date).matches()) {
            pattern = "yyyy-MM-dd HH:mm:ss".substring(0, date.length());
        } else {
            return false;
        }
        // Non-lenient parsing rejects values such as month 13 or day 32. Comparing the parse
        // position with the length confirms that the whole string was consumed.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        return format.parse(date, position) != null && position.getIndex() == date.length();
    }

    /**
     * 是否全部为数字字符
     */
    public static boolean allNumber(String s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否为数值（可带正负号和小数点）
     */
    public static boolean isNumeric(String s) {
        // Accepts forms like -3, +4.5, 7. and .5, but not a lone sign or a lone dot.
        return !isEmpty(s) && NUMERIC.matcher(s).matches();
    }
}
