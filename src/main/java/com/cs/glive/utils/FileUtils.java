/*
 * Reads whole files, opens output files with their parent directories made, and turns a user id
 * into a cache key. It also encrypts and decrypts strings under a text key. The cipher's key is
 * cut from a SHA-256 hash of that text, and encrypt and decrypt must receive the same text, for
 * example the result of deriveKey, for a value to read back.
 */
package com.cs.glive.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Files as bytes, and the at-rest encryption of cached values: AES under a key taken from a text,
 * the result in Base64.
 */
public class FileUtils {

    /**
     * Returns null for a path that is not a regular file, and for any IOException.
     */
    public static byte[] readBytes(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                // The buffer is sized from file.length() cast to int.
                byte[] data = new byte[(int) file.length()];
                int read = 0;
                while (read < data.length) {
                    // read() can return fewer bytes than asked for, so the loop continues until
                    // the buffer is full or the stream ends.
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                return data;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Parent directories are created first, so a path in a new folder can be opened.
     */
    public static OutputStream openOutputStream(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return new FileOutputStream(file);
    }

    /**
     * The hex of the first 8 bytes of the SHA-256 of the text's UTF-8 bytes: always 16 lowercase
     * characters. A null text is hashed as "null".
     */
    public static String hashKey(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(String.valueOf(text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                // %02x on a signed byte prints its two low hex digits, e.g. -1 gives "ff".
                hex.append(String.format("%02x", hash[i]));
            }
            return hex.toString();
        } catch (Exception e) {
            // If hashing fails, the text itself is used as the key part.
            return String.valueOf(text);
        }
    }

    public static String joinKey(String name, String hash) {
        return name + "_" + hash;
    }

    /**
     * The key that a user's cached secrets are kept under.
     */
    public static String deriveKey(String userId) {
        // "glive-user_" followed by 16 hex characters, so the same user id always gives the same
        // key.
        return joinKey("glive-user", hashKey(userId));
    }

    /**
     * The text encrypted under key; an empty text stays as it is.
     */
    public static String encrypt(String text, String key) {
        // TextUtils.isEmpty is true for null too, so null comes back as null without being
        // encrypted.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
            // NO_WRAP keeps the output on one line, in standard Base64 and not url-safe.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.logError("FileUtils", "encrypt", e);
            // Failures are logged and return null, so callers cannot tell a failed encrypt from a
            // null input by the result alone.
            return null;
        }
    }

    /**
     * The text that encrypt gave; null when it was not encrypted under key.
     */
    public static String decrypt(String text, String key) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        try {
            // Any exception, including bad Base64 or a padding check failing under another key,
            // ends in the null below.
            byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(data, "UTF-8");
        } catch (Exception e) {
            LogUtils.logError("FileUtils", "decrypt", e);
            return null;
        }
    }

    /**
     * encode and decode are just other names for encrypt and decrypt.
     */
    public static String encode(String text, String key) {
        return encrypt(text, key);
    }

    public static String decode(String text, String key) {
        return decrypt(text, key);
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException, IOException {
        // The first 16 bytes of SHA-256 over the key text make an AES-128 key, so any key text, of
        // any length, gives a valid key.
        byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
        // ECB mode uses no IV, so the same text under the same key always gives the same output,
        // which is why decrypt needs only the key.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }
}
