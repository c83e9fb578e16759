/*
 * Guesses a file's charset from at most its first 64 KiB. A UTF-8 byte-order mark or a valid UTF-8
 * byte stream gives "UTF-8"; anything else, including a read error, gives "GBK".
 */
package com.drararia.reader.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 判断文本文件的编码：先看 UTF-8 的 BOM，再看是否是合法的 UTF-8，否则当作 GBK。
 */
public class DetectEncoding {
    private static final int MAX_READ = 64 * 1024;

    public String detectEncoding(File file) {
        byte[] buf = new byte[MAX_READ];
        int len = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int n;
            // read may return fewer bytes than asked for, so this loops until the buffer fills or
            // the stream ends.
            while (len < buf.length && (n = in.read(buf, len, buf.length - len)) > 0)
                len += n;
        } catch (IOException e) {
            return "GBK";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        if (len >= 3 && buf[0] == (byte) 0xEF && buf[1] == (byte) 0xBB && buf[2] == (byte) 0xBF)
            return "UTF-8";
        // A full buffer means the file may continue past it, so a split last character is
        // tolerated.
        return isUtf8(buf, len, len == buf.length) ? "UTF-8" : "GBK";
    }

    /**
     * @param cut 读到的只是文件开头时，末尾被截断的多字节字符不算错
     */
    private boolean isUtf8(byte[] buf, int len, boolean cut) {
        int i = 0;
        while (i < len) {
            int b = buf[i] & 0xFF;
            int follow;
            if (b < 0x80)
                follow = 0;
            else if (b >= 0xC2 && b <= 0xDF)
                follow = 1;
            else if (b >= 0xE0 && b <= 0xEF)
                follow = 2;
            else if (b >= 0xF0 && b <= 0xF4)
                follow = 3;
            else
                return false;
            // This catches a sequence that runs past the bytes read: with len 65536 and lead byte
            // 0xE4 at 65535, follow is 2, and the result is cut.
            if (i + follow >= len)
                return cut;
            for (int k = 1; k <= follow; k++) {
                // Each continuation byte must have the form 10xxxxxx.
                if ((buf[i + k] & 0xC0) != 0x80)
                    return false;
            }
            i += follow + 1;
        }
        return true;
    }
}
