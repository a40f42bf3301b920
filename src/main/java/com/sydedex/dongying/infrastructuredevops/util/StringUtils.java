/*
 * Provides null-tolerant trimming and blank checks. The blank checks also record the last
 * non-blank string they saw in a shared static field, which getLastValue returns.
 */
package com.sydedex.dongying.infrastructuredevops.util;

/**
 * 字符串工具类
 */
public final class StringUtils {

    /**
     * 转换成字符串之后再做处理
     */
    public static String toTrimmedString(Object obj) {
        // Null becomes an empty string instead of the text "null".
        return trimOrEmpty(obj == null ? "" : obj.toString());
    }

    /**
     * 去除前后空格
     */
    public static String trimOrEmpty(String src) {
        return src == null ? "" : src.trim();
    }

    /**
     * 去除前后空格
     */
    public static String sanitize(String src) {
        return src == null ? "" : src.trim();
    }

    /**
     * 字符串是否为空
     */
    public static boolean isBlank(String src) {
        // Always trims, so "  " counts as blank; a non-blank argument also replaces lastValue.
        return checkAndStore(src, true);
    }

    private static String lastValue = "";

    // 为空时返回true；不为空时记下该值并返回false
    private static boolean checkAndStore(String src, boolean needTrim) {
        if (src == null) {
            return true;
        }

        if (needTrim) {
            src = src.trim();
        }

        // Example: isNotBlank(" ab ", true) stores "ab" and returns true. With needTrim false, "
        // " has length 3 and is stored as it is.
        if (src.length() <= 0) {
            return true;
        }

        lastValue = src;
        return false;
    }

    public static String getLastValue() {
        return lastValue == null ? "" : lastValue;
    }

    /**
     * 字符串是否不为空
     */
    public static boolean isNotBlank(String src, boolean needTrim) {
        return !checkAndStore(src, needTrim);
    }


    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }


    /**
     * 货币符号
     */
    public static final String[] CURRENCY_UNITS = {"", "\uffe5", "\u5143", "\uffe5 ", " \u5143"};
}
