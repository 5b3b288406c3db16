/*
 * Lists mp4 videos from the device's external media store as VideoFileInfo objects. A singleton,
 * created on the first getInstance call, keeps the ContentResolver of that context's application
 * context. getAllVideos runs one query, skips files that cannot be read or are empty, fills in the
 * name, a duration clamped at zero and the size, and keeps only items whose display name ends in
 * ".mp4".
 */
package com.cs.glive.app.shortvideo.editor.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.cs.glive.app.shortvideo.select.VideoFileInfo;
import com.cs.glive.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;

public class LocalVideoManager {

    private static final String TAG = "b";

    private static LocalVideoManager instance;

    private final ContentResolver resolver;

    /**
     * Only the context from the first call is used; contexts passed later are ignored.
     */
    public static synchronized LocalVideoManager getInstance(Context context) {
        if (instance == null)
            instance = new LocalVideoManager(context);
        return instance;
    }

    private LocalVideoManager(Context context) {
        resolver = context.getApplicationContext().getContentResolver();
    }

    public ArrayList<VideoFileInfo> getAllVideos() {
        ArrayList<VideoFileInfo> infoData = new ArrayList<>();
        String[] arrayOfString = new String[]{
                MediaStore.Video.Media._ID
                , MediaStore.Video.Media.DATA
                , MediaStore.Video.Media.DISPLAY_NAME
                , MediaStore.Video.Media.DURATION
                , MediaStore.Video.Media.SIZE
        };
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                , arrayOfString, null, null, null);
        // A null cursor yields an empty list, and so does an empty result, since moveToFirst then
        // returns false.
        if (cursor == null) return infoData;
        if (cursor.moveToFirst()) {
            do {
                VideoFileInfo fileItem = new VideoFileInfo();
                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                fileItem.setFilePath(data);
                File file = new File(fileItem.getFilePath());
                boolean canRead = file.canRead();
                long length = file.length();
                // Missing files report length 0, so they are skipped along with unreadable and
                // empty ones before any other column is read.
                if (canRead && length != 0) {
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    fileItem.setFileName(title);
                    long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    // Negative provider durations are stored as 0, e.g. -1 becomes 0.
                    duration = duration < 0 ? 0 : duration;
                    fileItem.setDuration(duration);
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    fileItem.setSize(size);
                    // The filter uses the display name, not the path, and is case-sensitive, so
                    // "clip.MP4" is excluded.
                    if (fileItem.getFileName() != null && fileItem.getFileName().endsWith(".mp4")) {
                        infoData.add(fileItem);
                    }
                    // Runs for every readable item, including those the extension check did not
                    // add.
                    LogUtils.logDebug(TAG, "fileItem = " + fileItem.toString());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return infoData;
    }
}
