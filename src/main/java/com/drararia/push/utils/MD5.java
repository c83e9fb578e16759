/*
 * Computes MD5 digests of a file's bytes or of a string's UTF-8 bytes and renders them through
 * toHexString as 32 lowercase hex characters.
 */
package com.drararia.push.utils;

import com.drararia.analytics.net.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {
    /**
     * Lowercase lookup table indexed by a 4-bit value from 0 to 15.
     */
    private static final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
    };

    private MD5() {
    }

    public static String toHexString(byte[] bytes) {
        // A null array gives "".
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte byteIn : bytes) {
            // The mask is needed because the byte is sign-extended: (byte)0xA5 is -91, -91 >> 4 is
            // -6, and -6 & 0x0f is 10, giving 'a'; the low nibble gives '5', so the pair is "a5".
            sb.append(hexDigits[(byteIn >> 4) & 0x0f]);
            sb.append(hexDigits[byteIn & 0x0F]);
        }
        return sb.toString();
    }

    public static String md5(File file) throws IOException {
        FileInputStream inputStream = null;
        MappedByteBuffer byteBuffer = null;
        FileChannel fileChannel = null;
        byte[] digest;
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            inputStream = new FileInputStream(file);
            fileChannel = inputStream.getChannel();
            // The whole file is mapped read-only and fed to the digest in one update.
            byteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            messagedigest.update(byteBuffer);
            digest = messagedigest.digest();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this is rethrown unchecked.
            throw new RuntimeException(e);
        } finally {
            // Both the stream and the channel are closed even if mapping or hashing fails.
            IOUtils.closeInStream(inputStream);
            if (fileChannel != null) {
                fileChannel.close();
            }
        }
        return toHexString(digest);
    }

    public static String md5(String string) {
        byte[] bytes;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // UTF-8 is named explicitly so the same text hashes the same whatever the platform's
            // default charset.
            bytes = digest.digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return toHexString(bytes);
    }

}
