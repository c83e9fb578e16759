/*
 * Helpers that percent-encode URLs and guess a text file's charset. encodingURL splits the URL at
 * the first "?", turns backslashes in the path into "/", and UTF-8-escapes every character outside
 * the path or parameter whitelist. It then turns "+" into "%20". getTxtEncode checks a stream's
 * byte-order mark, and getFileCode delegates to DetectEncoding.
 */
package com.drararia.reader.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringCoder {
    public static final String URIEXCLUDESTR = "$-_.!*'(),&/:;=?@[]~%+";//URI部分无需编码的字符
    public static final String PARAMETEREXCLUDESTR = "$-_.!*'(),\\&/:;=?@[]{}|^`~%+";//参数部分无需编码的字符，其他字符全转换成utf-8
    private static final String TAG = "StringCoder";

    public static String encodingURL(String url) {
        StringBuffer buff = new StringBuffer();
        String encodeUrl = "";
        try {
            if (!TextUtils.isEmpty(url)) {
                //（以首个"?"分为左右两部分来处理）
                int position = url.indexOf("?");
                //左侧为URI部分，不包含问号（encode使用白名单方式，不在URIEXCLUDESTR中的字符都会被编码）
                String uri = -1 == position ? url : url.substring(0, position);
                //将uri中反斜杠替换成斜杠
                uri = uri.replaceAll("\\\\", "/");
                // The match is case-sensitive, so only these lowercase escapes become "/".
                uri = uri.replaceAll("%5c", "/");
                uri = uri.replaceAll("%2f", "/");
                // "%" is whitelisted, so escapes already present pass through unchanged. "+" is
                // also whitelisted and is later turned into "%20".
                encodeCharacter(URIEXCLUDESTR, buff, uri);//仅在URI中起分隔作用的除外，其余转成utf-8

                //首个"?"之后的内容
                if (-1 != position) {
                    String paramters = url.substring(position);
                    encodeCharacter(PARAMETEREXCLUDESTR, buff, paramters);//除标识字符外，将其他字符全转换成utf-8
                }
                //将"+"替换成"%20"
                encodeUrl = buff.toString().replaceAll("\\+", "%20");
            }
        } catch (UnsupportedEncodingException e) {
        } catch (Exception e) {
        }
        // Returns "" for null or empty input or when any exception is thrown. Example: "a b?q=c d"
        // becomes "a%20b?q=c%20d", because "?" and "=" are whitelisted and each space becomes
        // "%20".
        return encodeUrl;
    }

    /**
     * Encodes one char at a time; a surrogate pair is encoded as one character.
     */
    private static void encodeCharacter(String ExcludeStr, StringBuffer buff, String uri) throws UnsupportedEncodingException {
        for (int i = 0; i < uri.length(); ++i) {
            char c = uri.charAt(i);
            //找出需要utf-8编码部分，并进行编码
            if (-1 != ExcludeStr.indexOf(c)) {
                buff.append(c);
            } else {
                //将内容转为utf-8
                int n = Character.charCount(uri.codePointAt(i));
                buff.append(encode2utf8(uri.substring(i, i + n)));
                i += n - 1;
            }
        }
    }

    public static String encode2utf8(String str) {
        // A null input yields null. The replacements turn URLEncoder's form-style "+" for space
        // into "%20" and escape "*" as "%2A".
        String result = null;
        try {
            if (str != null)
                result = URLEncoder.encode(str, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("~", "%7E");
        } catch (UnsupportedEncodingException e) {

        }
        return result;
    }

    public static void testUrlEncode(String url) {
        String content = "acb d asd-_ ";
        try {
            URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
    }

    public static String getTxtEncode(FileInputStream is) throws IOException {
        // This reads up to three bytes and advances the stream past them. Byte values are signed:
        // FF FE maps to UTF-16, FE FF ("Unicode") also maps to UTF-16, and EF BB BF maps to UTF-8.
        // Anything else, including a short file whose unread bytes stay 0, gives GBK.
        byte[] head = new byte[3];
        is.read(head);
        String code = "GBK";
        if (head[0] == -1 && head[1] == -2)
            code = "UTF-16";
        if (head[0] == -2 && head[1] == -1)
            code = "Unicode";
        if (head[0] == -17 && head[1] == -69 && head[2] == -65)
            code = "UTF-8";
        if ("Unicode".equals(code))
            code = "UTF-16";
        return code;
    }

    public static String getFileCode(File file) {
        DetectEncoding de = new DetectEncoding();
        return de.detectEncoding(file);
    }

}
