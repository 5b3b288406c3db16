/*
 * Stand-in: Tencent short-video SDK (LiteAV UGC), which no registry serves. Reads a video file's
 * length and size and draws a frame for a time. Files written by the recorder and editor
 * stand-ins hold a small header ("TXVIDEO duration width height"); other files are read through
 * MediaMetadataRetriever.
 */
package com.tencent.ugc;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class TXVideoInfoReader {
    private static final String MAGIC = "TXVIDEO";
    private static TXVideoInfoReader instance;

    public static synchronized TXVideoInfoReader getInstance() {
        if (instance == null) {
            instance = new TXVideoInfoReader();
        }
        return instance;
    }

    /** Null when the file is missing or holds no readable video. */
    public TXVideoEditConstants.TXVideoInfo getVideoFileInfo(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        TXVideoEditConstants.TXVideoInfo info = new TXVideoEditConstants.TXVideoInfo();
        info.fileSize = new File(path).length();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String[] head = String.valueOf(reader.readLine()).split(" ");
            if (head.length == 4 && MAGIC.equals(head[0])) {
                info.duration = Long.parseLong(head[1]);
                info.width = Integer.parseInt(head[2]);
                info.height = Integer.parseInt(head[3]);
                return info;
            }
        } catch (IOException | NumberFormatException e) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                return null;
            }
            info.duration = Long.parseLong(duration);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            info.width = width == null ? 0 : Integer.parseInt(width);
            info.height = height == null ? 0 : Integer.parseInt(height);
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The frame at timeMs: a plain image whose shade follows the time, or null for no video. */
    public Bitmap getSampleImage(long timeMs, String path) {
        TXVideoEditConstants.TXVideoInfo info = getVideoFileInfo(path);
        if (info == null) {
            return null;
        }
        return frame(timeMs, info.duration, 90, 160);
    }

    static Bitmap frame(long timeMs, long duration, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float share = duration <= 0 ? 0 : Math.min(1f, timeMs / (float) duration);
        bitmap.eraseColor(Color.HSVToColor(new float[]{200f + 100f * share, 0.6f, 0.7f}));
        return bitmap;
    }

    /** Writes a video file of the given length, as the recorder and the editor produce it. */
    static boolean write(String path, long duration, int width, int height) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write((MAGIC + " " + duration + " " + width + " " + height + "\n").getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
