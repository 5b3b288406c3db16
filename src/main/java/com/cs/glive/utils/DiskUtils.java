package com.cs.glive.utils;

import android.os.Environment;

/**
 * The size of the data partition, in bytes.
 */
public class DiskUtils {

    public static long getTotalSpace() {
        return Environment.getDataDirectory().getTotalSpace();
    }

    public static long getFreeSpace() {
        return Environment.getDataDirectory().getFreeSpace();
    }
}
