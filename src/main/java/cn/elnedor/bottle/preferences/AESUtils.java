/*
 * Offers two unrelated ways to scramble strings: a byte-wise XOR with a fixed constant, and
 * AES-GCM with a key derived from a passphrase. For AES, the public encrypt hashes the passphrase
 * into a 16-byte key, encrypts with a fresh 12-byte IV, and hex-encodes the IV plus the
 * ciphertext. decrypt reverses this by hex-decoding, splitting off the IV and verifying the
 * 128-bit tag. Both directions use the platform default charset for getBytes and new String.
 */
package cn.elnedor.bottle.preferences;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    private final static String HEX = "0123456789ABCDEF";

    /**
     * 异或 加密
     */
    public static String encrypt(String input){
        // Null and empty input come back unchanged. Applying this method twice restores the
        // original bytes, because XOR with the same value cancels out.
        if(TextUtils.isEmpty(input)){
            return input;
        }
        byte[] bytes = input.getBytes();
        for(int i=0;i<bytes.length;i++){
            bytes[i] ^=0x12;
        }
        return new String(bytes);
    }
    /**
     * 加密
     */
    public static String encrypt(String key, String input) throws Exception {
        // The hex output is 2 × (12 + n + 16) characters for n plaintext bytes. For example, 5
        // bytes give 33 bytes, which is 66 hex characters.
        return toHex(encrypt(getRawKey(key.getBytes()), input.getBytes()));
    }
    /**
     * 解密
     */
    public static String decrypt(String key, String input) throws Exception {
        return new String(decrypt(getRawKey(key.getBytes()), toByte(input)));
    }


    private static byte[] getRawKey(byte[] seed) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // SHA-256 yields 32 bytes, and keeping the first 16 makes an AES-128 key. The same
        // passphrase always yields the same key.
        return Arrays.copyOf(digest.digest(seed), 16);
    }

    private static byte[] encrypt(byte[] raw, byte[] input) throws Exception {
        SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Decrypt must use this same transformation or the result will not match. A fresh random
        // IV goes in front of the ciphertext, where decrypt reads it back.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(input);
        byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return result;
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The first 12 bytes are read as the IV. doFinal throws if the tag does not verify, for
        // example with a wrong key or altered data.
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new GCMParameterSpec(128, encrypted, 0, 12));
        return cipher.doFinal(encrypted, 12, encrypted.length - 12);
    }

    private static byte[] toByte(String hexString) {
        // Two hex characters make one byte. A trailing odd character is ignored, and a non-hex
        // pair throws NumberFormatException.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    public static String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // The mask after the shift discards sign extension. Byte 0xA3 gives indexes 10 and 3 and
        // appends "A3", so output is always uppercase.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
}
