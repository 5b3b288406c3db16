package com.kevin.crop.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in: the crop library's stream helper (com.kevin.crop is not served).
 */
public class BitmapLoadUtils {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
