package com.cs.glive.utils;

import com.cs.glive.common.constant.AppConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Local logs kept for crash reports.
 */
public class StorageUtils {

    /**
     * Appends one line about an IM message's result code to imcode.log in the records folder.
     */
    public static synchronized void recordImcodeLog(String groupId, String imRoomId, int msgType, String msgId,
                                                    int code, String msgContent) {
        File dir = new File(AppConstants.PathConstants.RECORDS_PATH);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try {
            FileWriter writer = new FileWriter(new File(dir, "imcode.log"), true);
            writer.write(System.currentTimeMillis() + " group=" + groupId + " room=" + imRoomId + " type=" + msgType
                    + " msg=" + msgId + " code=" + code + " content=" + msgContent + "\n");
            writer.close();
        } catch (IOException e) {
            LogUtils.logError("StorageUtils", "recordImcodeLog", e);
        }
    }
}
