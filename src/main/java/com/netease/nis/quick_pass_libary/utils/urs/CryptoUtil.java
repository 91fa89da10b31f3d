/*
 * Encrypts text into lowercase hex and decrypts hex back to UTF-8 text with AES. The key is passed
 * as a hex string and turned into bytes by hexToBytes, while toHex and appendHexByte handle the
 * reverse conversion. swapCase flips letter case and is independent of the cipher code.
 */
package com.netease.nis.quick_pass_libary.utils.urs;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    private static final String HEX_DIGITS = "0123456789abcdef";

    public static String swapCase(String data) {
        StringBuffer buffer = new StringBuffer();
        if (data != null) {
            int i = 0;
            while (i < data.length()) {
                char c = data.charAt(i);
                if (Character.isUpperCase(c)) {
                    buffer.append(Character.toLowerCase(c));
                } else if (Character.isLowerCase(c)) {
                    buffer.append(Character.toUpperCase(c));
                } else {
                    buffer.append(c);
                }
                i++;
            }
        }
        return buffer.toString();
    }

    public static String encrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The hex key must decode to a valid AES key length such as 16 bytes (32 hex chars).
            // Any other length fails in init and reaches the caller unchanged through
            // rethrowUnchecked.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hexToBytes(key), "AES"));
            byte[] encrypted = cipher.doFinal(data.getBytes());
            return toHex(encrypted);
        } catch (Exception e) {
            // rethrowUnchecked never returns. The throw keyword only satisfies the compiler, and
            // the original checked exception escapes undeclared.
            throw rethrowUnchecked(e);
        }
    }

    private static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            appendHexByte(buffer, bytes[i]);
        }
        return buffer.toString();
    }

    private static void appendHexByte(StringBuffer buffer, byte data) {
        // Shifting right by 4 and masking with 15 gives the high nibble, and masking alone gives
        // the low one. So the byte -1 becomes "ff" and 10 becomes "0a".
        buffer.append(HEX_DIGITS.charAt((data >> 4) & 15));
        buffer.append(HEX_DIGITS.charAt(data & 15));
    }

    public static String decrypt(String data, String key) throws Exception {
        try {
            byte[] byteMi = hexToBytes(data);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hexToBytes(key), "AES"));
            return new String(cipher.doFinal(byteMi), "UTF-8");
        } catch (Exception e) {
            // Every failure, whether bad hex, a wrong key or bad padding, is wrapped in a plain
            // Exception with the original as its cause.
            throw new Exception(e);
        }
    }

    public static byte[] hexToBytes(String hexString) {
        // Each pair of hex chars becomes one byte, and an odd trailing char is dropped: "0aff1"
        // gives {10, -1}. byteValue wraps 255 to -1, and a non-hex pair throws
        // NumberFormatException.
        int length = hexString.length() / 2;
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            int index = i * 2;
            data[i] = Integer.valueOf(hexString.substring(index, index + 2), 16).byteValue();
        }
        return data;
    }

    public static String emptyResult(String data, String key) {
        return new String();
    }

    // 不声明受检异常，直接抛出原异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so this unchecked cast lets a
        // checked exception through without a throws clause.
        throw (T) thrown;
    }
}
