/*
 * Logs info and error lines through the push module's LogUtil and its tag.
 */
package com.drararia.custom_library.utils;

/**
 * 日志，转交给 com.drararia.push.utils.LogUtil。
 */
public class LogUtil {

    public static void i(String msg) {
        com.drararia.push.utils.LogUtil.i(msg);
    }

    public static void e(String msg) {
        com.drararia.push.utils.LogUtil.e(msg);
    }
}
