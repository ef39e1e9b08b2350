package com.zennomex.alt399.common.util;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * @return true for null or ""
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * @return true for null, "" or whitespace only
     */
    public static boolean isBlank(String str) {
        // trim() drops every character up to U+0020, so control characters count as blank too.
        return str == null || str.trim().length() == 0;
    }
}
