/*
 * Reads audio tracks from the device's external media store and turns the usable ones into
 * MusicBean objects, each with a formatted duration and a downsampled album-art bitmap. A lazily
 * created singleton keeps the application context and its ContentResolver. getAllMusic runs one
 * query, filters rows by duration and by file checks, and calls loadAlbumArt for each row it
 * keeps. All of this work, including file checks and bitmap decoding for every track, runs on the
 * calling thread.
 */
package com.cs.glive.app.shortvideo.editor.tools;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.cs.glive.LiveApplication;
import com.cs.glive.app.shortvideo.editor.bean.MusicBean;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.CommonUtils;
import com.cs.glive.utils.LogUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;

public class LocalMusicManager {

    /**
     * Base URI for album-level art; an album id is appended to it to reach one album's image.
     */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    private static LocalMusicManager instance;

    private final Context context;
    private final ContentResolver resolver;

    /**
     * Synchronized so that two threads making the first call at the same time still create a
     * single instance.
     */
    public static synchronized LocalMusicManager getInstance() {
        if (instance == null)
            instance = new LocalMusicManager();
        return instance;
    }

    private LocalMusicManager() {
        // The application context lives as long as the process, so the singleton never holds a
        // shorter-lived context.
        context = LiveApplication.getInstance().getApplicationContext();
        resolver = context.getContentResolver();
    }

    public ArrayList<MusicBean> getAllMusic() {
        ArrayList<MusicBean> infoData = new ArrayList<>();
        String[] arrayOfString = new String[]{MediaStore.Audio.Media._ID
                , MediaStore.Audio.Media.DATA
                , MediaStore.Audio.Media.TITLE
                , MediaStore.Audio.Media.ARTIST
                , MediaStore.Audio.Media.DURATION
                , MediaStore.Audio.Media.ALBUM
                , MediaStore.Audio.Media.ALBUM_ID
        };
        // No selection or sort order is given, so every external audio row is returned in the
        // provider's default order; a null cursor yields an empty list.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                , arrayOfString, null, null, null);
        if (cursor == null) return infoData;
        // moveToFirst is false for an empty result, which also yields an empty list.
        if (cursor.moveToFirst()) {
            do {
                MusicBean each = new MusicBean();
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow
                        (MediaStore.Audio.Media.DURATION));
                each.setDuration(duration);
                // Inside a do-while, continue jumps to the while condition, so moveToNext still
                // runs and rows with zero or negative duration are skipped.
                if (each.getDuration() <= 0) continue;
                String data = cursor.getString(cursor.getColumnIndexOrThrow
                        (MediaStore.Audio.Media.DATA));
                File file = new File(data);
                boolean canRead = file.canRead();
                long length = file.length();
                // Keeps only readable, non-empty files whose path ends in ".mp3" or ".m4a"; the
                // check is case-sensitive, so "song.MP3" is dropped. File.length returns 0 for a
                // missing file, so missing files are dropped too.
                if (!(canRead && length != 0 && (data.endsWith(".mp3") || data.endsWith(".m4a"))))
                    continue;
                long _id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                each.setId(_id);
                each.setPath(data);
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                each.setSongName(title);
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                each.setSingerName(artist);
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                each.setAlbum(album);
                int album_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                each.setAlbumId(album_id);
                String formatTime = CommonUtils.formatMillisDuration(each.getDuration());
                each.setFormatDuration(formatTime);
                // One art decode per kept track, so a large library means many decodes during a
                // single call.
                Bitmap bitmap = loadAlbumArt(LiveApplication.getInstance().getApplicationContext(), each.getId(), each.getAlbumId());
                each.setAlbumBitmap(bitmap);
                LogUtils.logVerbose("LocalMusicManager", "getAllMusic: info = " + each.toString());
                infoData.add(each);
            } while (cursor.moveToNext());
        }
        // Closed only after every row has been read, once the loop ends.
        cursor.close();
        return infoData;
    }

    private static Bitmap loadAlbumArt(Context context, long id, long albumId) {
        if (albumId < 0 && id < 0)
            return null;
        Bitmap bm = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            FileDescriptor fd = null;
            if (albumId < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/"
                        + id + "/albumart");
                ParcelFileDescriptor pfd = context.getContentResolver()
                        .openFileDescriptor(uri, "r");
                if (pfd != null) {
                    fd = pfd.getFileDescriptor();
                }
            } else {
                Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
                ParcelFileDescriptor pfd = context.getContentResolver()
                        .openFileDescriptor(uri, "r");
                if (pfd != null) {
                    fd = pfd.getFileDescriptor();
                }
            }
            options.inSampleSize = 1;
            //only gets boundaries of this image, does not create real image
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            // decode in small image
            options.inSampleSize = 4;
            // With a sample size of 4, each side is divided by 4, e.g. 800x800 art decodes to
            // 200x200, about a sixteenth of the pixels.
            options.inJustDecodeBounds = false;
            options.inDither = false;
            // ARGB_8888 uses 4 bytes per pixel, so a 200x200 result takes 160,000 bytes.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bm = BitmapFactory.decodeFileDescriptor(fd, null, options);
        } catch (Exception e) {
            // Any failure, such as a track with no art, ends here and the method returns null; the
            // stack trace prints only when logging is enabled.
            if (TestServerConfig.logEnabled)
                e.printStackTrace();
        }
        /// return bm can be either a valid bitmap, or null
        return bm;
    }
}
