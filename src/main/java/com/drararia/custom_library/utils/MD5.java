/*
 * Hashes a string by forwarding to the push module's MD5.
 */
package com.drararia.custom_library.utils;

/**
 * 转交给 com.drararia.push.utils.MD5：UTF-8 字节的 MD5，小写十六进制。
 */
public class MD5 {

    public static String md5(String string) {
        return com.drararia.push.utils.MD5.md5(string);
    }
}
