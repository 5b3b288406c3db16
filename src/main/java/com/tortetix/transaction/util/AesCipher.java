/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text.
 */
package com.tortetix.transaction.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static String decrypt(String content, String keyStr) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Mode 2 is Cipher.DECRYPT_MODE. The key is the string's default-charset bytes, so it must
        // be 16, 24 or 32 bytes long or init throws.
        cipher.init(2, new SecretKeySpec(keyStr.getBytes(), "AES"));
        return new String(cipher.doFinal(Base64.decode(content, 0)), "UTF-8");
    }

    public static String encrypt(String content, String keyStr) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Mode 1 is Cipher.ENCRYPT_MODE. Base64 flag 0 is DEFAULT, whose output wraps lines, and
        // decrypt accepts that.
        cipher.init(1, new SecretKeySpec(keyStr.getBytes(), "AES"));
        return new String(Base64.encode(cipher.doFinal(content.getBytes()), 0), "UTF-8");
    }
}
