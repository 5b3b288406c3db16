/*
 * Reads a raw resource of the app into a byte array, with the application instance as context when
 * none is passed; any failure while reading comes back as null, not as an exception.
 */
package com.megvii.beautify.sdk;

import android.content.Context;

import com.cs.glive.LiveApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** The beautify SDK's file helper: reads a raw resource (the models) whole. */
public class ConUtil {

    public static byte[] getFileContent(int rawId) {
        return getFileContent(LiveApplication.getInstance(), rawId);
    }

    /** Null when the resource can't be read. */
    public static byte[] getFileContent(Context context, int rawId) {
        // A null context, as the one-argument overload may pass, gives null.
        if (context == null) {
            return null;
        }
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught too, so an unknown resource id also yields null.
            return null;
        }
    }
}
