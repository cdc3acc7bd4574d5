/*
 * Static front end over one shared Base64Impl instance, built once when the class loads, that
 * returns whole encoded or decoded byte arrays. Each call collects output in a fresh in-memory
 * stream. Any IOException from the coder becomes a RuntimeException, so callers need no
 * checked-exception handling.
 */
package com.as.ytb.downloader.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64 {
    private static final Base64Coder coder;

    static {
        coder = new Base64Impl();
    }

    public static byte[] encode(byte[] binaryData) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            // binaryData must be non-null; its whole length is encoded.
            coder.encode(binaryData, 0, binaryData.length, bout);
        } catch (IOException e) {
            throw new RuntimeException("exception encoding base64 string: " + e);
        }
        return bout.toByteArray();
    }

    // 只编码从 start 开始的 length 个字节
    public static byte[] encodeRange(byte[] binaryData,int start,int length) {

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            coder.encode(binaryData, start, length, bout);
        } catch (IOException e) {
            throw new RuntimeException("exception encoding base64 string: " + e);
        }
        return bout.toByteArray();
    }

    public static byte[] decode(String base64String) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            // A null string yields an empty array, because the coder writes nothing for null
            // input.
            coder.decode(base64String, bout);
        } catch (IOException e) {
            throw new RuntimeException(
                    "exception decoding base64 string: " + e);
        }
        return bout.toByteArray();
    }
}
