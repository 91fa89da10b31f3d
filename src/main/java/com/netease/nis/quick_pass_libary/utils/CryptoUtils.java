/*
 * Random alphanumeric strings, AES encryption and decryption of text with a key taken from a
 * string, and RSA encryption with a Base64 public key. Every method is static and builds a fresh
 * Cipher per call, so no state is shared, and ciphertext travels as Base64 without line breaks.
 */
package com.netease.nis.quick_pass_libary.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {


    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final String AES_TYPE = "AES";
    private static final String AES_ECB_PKCS5P = "AES/ECB/PKCS5Padding";
    private static final String RSA_ECB_PKCS1 = "RSA/ECB/PKCS1Padding";

    /**
     * 生成指定长度的随机字母数字字符串
     *
     * @param length 字符串长度
     * @return 随机字符串
     */
    public static String randomString(int length) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Math.random() * 61, rounded, gives an index from 0 to 61, so any of the 62
            // characters can appear. For example, 0.5 gives 30.5, which rounds to 31, the letter
            // F. A length of zero or less yields an empty string.
            sb.append(ALPHABET.charAt((int) Math.round(Math.random() * (ALPHABET.length() - 1))));
        }

        return sb.toString();
    }

    public static String aesEncrypt(String text, String key) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        // The key string's bytes in the platform default charset are the raw AES key, so there
        // must be 16, 24 or 32 of them or init throws InvalidKeyException.
        SecretKeySpec aes = new SecretKeySpec(key.getBytes(), AES_TYPE);
        Cipher cipher = Cipher.getInstance(AES_ECB_PKCS5P);
        cipher.init(Cipher.ENCRYPT_MODE, aes);

        byte[] encryptedBytes = cipher.doFinal(text.getBytes());

        return new String(Base64.encode(encryptedBytes, Base64.NO_WRAP));
    }

    /**
     * 从Base64字符串解析RSA公钥
     * @param strPublicKey Base64编码的公钥
     * @return 公钥
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    private static PublicKey parsePublicKey(String strPublicKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Expects the Base64 of a DER X.509 SubjectPublicKeyInfo; bad input surfaces as
        // IllegalArgumentException or InvalidKeySpecException.
        byte[] keyBytes = Base64.decode(strPublicKey, Base64.NO_WRAP);
        //使用publicKey字符串生成key
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(pubKeySpec);
    }

    /**
     * rsa加密
     */
    public static String rsaEncrypt(String text, String publicKeyStr) {
        try {
            PublicKey publicKey = parsePublicKey(publicKeyStr);
            Cipher cipher = Cipher.getInstance(RSA_ECB_PKCS1);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 v1.5 padding limits plaintext to the key size in bytes minus 11, for example
            // 245 bytes for a 2048-bit key. Any failure here or in key parsing is printed and ends
            // in a null return.
            byte[] encryptedBytes = cipher.doFinal(text.getBytes());

            return new String(Base64.encode(encryptedBytes, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String aesDecrypt(String text, String secretKey)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec aes = new SecretKeySpec(secretKey.getBytes(), AES_TYPE);
        // Only the algorithm name is given here, so the provider's default mode and padding for
        // AES apply.
        Cipher cipher = Cipher.getInstance(AES_TYPE);
        cipher.init(Cipher.DECRYPT_MODE, aes);

        byte[] plainBytes = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));

        return new String(plainBytes);
    }


}
