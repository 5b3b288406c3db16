/*
 * Decrypts Base64 text by passing the decoded bytes, a key and the application context to a native
 * routine in the SecurityUtil library, which is loaded when the class is first initialized.
 * decrypt returns null whenever any step throws an Exception.
 */
package com.cs.glive.utils;

import android.content.Context;
import android.util.Base64;

import com.cs.glive.LiveApplication;

public class SecurityUtil {
    static {
        System.loadLibrary("SecurityUtil");
    }

    public static String decrypt(String key, String data) {
        String result = null;
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            byte[] decodeBytes = decryptData(LiveApplication.getInstance(), key, bytes);
            // new String uses the platform default charset to turn the native result into text.
            result = new String(decodeBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static native byte[] decryptData(Context context, String key, byte[] data);
}
