/*
 * Computes a file's MD5 as a lowercase hex string. A static initializer fetches one shared
 * MessageDigest when the class loads. fileMd5 maps the whole file read-only and feeds it to that
 * digest, and toHex turns the 16 result bytes into 32 characters.
 */
package com.df.mobilebattery.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    private final static char[] HEX_DIGITS =
            {'0',
                    '1',
                    '2',
                    '3',
                    '4',
                    '5',
                    '6',
                    '7',
                    '8',
                    '9',
                    'a',
                    'b',
                    'c',
                    'd',
                    'e',
                    'f'};
    private static MessageDigest digest = null;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsaex) {
            com.orhanobut.logger.Logger.d("未获取到md5 MessageDigest");
        }
    }

    public static String fileMd5(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            FileChannel ch = in.getChannel();
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            // digest() both returns the hash and resets the digest, so the next call starts from
            // an empty state.
            digest.update(byteBuffer);
            return toHex(digest.digest());
        } finally {
            // Closing the stream closes its channel too.
            in.close();
        }
    }

    private static String toHex(byte[] bytes) {
        return toHexRange(bytes, 0, bytes.length);
    }

    private static String toHexRange(byte[] bytes, int offset, int length) {
        StringBuffer stringBuffer = new StringBuffer(length * 2);
        int end = offset + length;
        for (int i = offset; i < end; i++) {
            appendHexByte(bytes[i], stringBuffer);
        }
        return stringBuffer.toString();
    }

    private static void appendHexByte(byte b, StringBuffer stringBuffer) {
        // The high nibble, (b & 0xf0) >> 4, picks the first digit and the low nibble picks the
        // second. For b = -1 (0xff) this gives 'f','f'. Masking first keeps the sign bit from
        // producing a negative index.
        char c0 = HEX_DIGITS[(b & 0xf0) >> 4];
        char c1 = HEX_DIGITS[b & 0xf];
        stringBuffer.append(c0);
        stringBuffer.append(c1);
    }
}
