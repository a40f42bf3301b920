/*
 * Turns a format string and its arguments into a thrown IllegalArgumentException; for example,
 * fail("bad %s", 3) throws with the message "bad 3".
 */
package com.sydedex.dongying.infrastructuredevops.net.util;

/**
 * 参数检查工具类
 */
public final class Preconditions {
    /**
     * 以格式化的消息抛出 IllegalArgumentException
     */
    public static void fail(String message, Object... obj) {
        throw new IllegalArgumentException(String.format(message, obj));
    }
}
