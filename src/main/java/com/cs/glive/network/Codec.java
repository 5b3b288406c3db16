package com.cs.glive.network;

import android.util.Base64;

/**
 * The encoding of bytes in request urls and signatures: url-safe Base64 on one line.
 */
public class Codec {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
