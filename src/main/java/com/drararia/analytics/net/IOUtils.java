/*
 * Copies and writes stream data. The close helpers accept null and swallow close errors, so
 * finally blocks can call them without hiding an earlier exception.
 */
package com.drararia.analytics.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    public static void closeInStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    public static void closeOutStream(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 把输入流全部写到输出流，读完后关闭输入流
     */
    public static void write(InputStream in, OutputStream out) throws IOException {
        // Only the input is closed here; the caller still owns out and must close it. Data is
        // copied in chunks of up to 4096 bytes until read returns -1.
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            closeInStream(in);
        }
    }

    /**
     * 写出全部字节后关闭输出流
     */
    public static void writeByte(byte[] data, OutputStream out) throws IOException {
        try {
            out.write(data);
            out.flush();
        } finally {
            closeOutStream(out);
        }
    }
}
