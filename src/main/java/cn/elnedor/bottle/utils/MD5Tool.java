/*
 * Hashes a string's UTF-8 bytes with MD5 and returns two lowercase hex digits per digest byte.
 */
package cn.elnedor.bottle.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Tool {

    private MD5Tool() {

    }

    /**
     * 字符串的MD5, 32位小写十六进制
     */
    public static String encrypt(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff makes the byte unsigned, so -1 prints as ff.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // Any failure becomes an unchecked exception, so callers never get null.
            throw new IllegalStateException(e);
        }
    }
}
