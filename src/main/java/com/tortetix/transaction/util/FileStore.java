/*
 * Keeps a record log in an app-private file. writeFile appends an entry ending in "$", readFile
 * returns the whole file, and readAndClearFile returns the contents and then empties the file.
 * Every method is static synchronized on the class, so a read-then-clear cannot interleave with an
 * append from another thread in this process. Example: appending "a" and then "b" makes
 * readAndClearFile return "a$b$" and leave the file empty.
 */
package com.tortetix.transaction.util;

import android.content.Context;
import android.text.TextUtils;

import com.tortetix.http.ServicesLog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileStore {
    /** Appends the text to the private file, followed by a "$" separator. */
    public static synchronized void writeFile(Context context, String fileName, String fileText) throws Exception {
        FileOutputStream outputStream = null;
        try {
            // 32768 is Context.MODE_APPEND, so each call adds to the file; any failure is logged
            // and rethrown wrapped in Exception.
            outputStream = context.openFileOutput(fileName, 32768);
            // The text is encoded with the platform default charset, the same one readFile decodes
            // with.
            outputStream.write((fileText + "$").getBytes());
        } catch (Exception e) {
            ServicesLog.e(e.getMessage());
            throw new Exception(e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e2) {
                    ServicesLog.e(e2.getMessage());
                }
            }
        }
    }

    public static synchronized void clearFile(Context context, String fileName) {
        FileOutputStream outputStream = null;
        try {
            // Mode 0 is Context.MODE_PRIVATE, which truncates the file, so writing nothing leaves
            // it empty. Errors here are only logged, so a failed clear is not reported to the
            // caller.
            outputStream = context.openFileOutput(fileName, 0);
            outputStream.write("".getBytes());
        } catch (Exception e) {
            ServicesLog.e(e.getMessage());
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e2) {
                    ServicesLog.e(e2.getMessage());
                }
            }
        }
    }

    public static synchronized String readAndClearFile(Context context, String fileName) throws Exception {
        try {
            String content = readFile(context, fileName);
            // The clear is skipped when the content is empty. If the file is missing, readFile
            // throws, and the error arrives here wrapped twice.
            if (!TextUtils.isEmpty(content)) {
                clearFile(context, fileName);
            }
            return content;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        }
    }

    public static synchronized String readFile(Context context, String fileName) throws Exception {
        FileInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            // openFileInput throws FileNotFoundException for a file that was never written;
            // callers receive it wrapped in Exception.
            inputStream = context.openFileInput(fileName);
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int len = inputStream.read(buffer);
                if (len == -1) {
                    break;
                }
                outputStream.write(buffer, 0, len);
            }
            return new String(outputStream.toByteArray());
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e2) {
                ServicesLog.e(e2.getMessage());
            }
        }
    }
}
