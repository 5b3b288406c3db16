/*
 * Supplies file paths and placeholders for short-video work: a rotating default background
 * drawable, new timestamped .mp4 paths in the recording and editing directories, and the list of
 * saved drafts. The path helpers create their directory when it is missing but only build names;
 * they do not create the files. loadDraftList scans the draft directory newest first and pairs
 * each .mp4 with a title kept in preferences.
 */
package com.cs.glive.app.shortvideo.common.file;

import android.text.TextUtils;

import com.cs.glive.R;
import com.cs.glive.app.shortvideo.common.bean.DraftVideo;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.utils.PrefsHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class VideoFileHelper {

    /**
     * Cycles through three backgrounds: position 4 gives 4 % 3 = 1 and so bg2. A negative position
     * gives a negative remainder, e.g. -1, which matches no case and falls back to bg1.
     */
    public static int getDefaultBackgroundRes(int position) {
        switch (position % 3) {
            case 0:
                return R.drawable.video_topic_item_default_bg1;
            case 1:
                return R.drawable.video_topic_item_default_bg2;
            case 2:
                return R.drawable.video_topic_item_default_bg3;
        }
        return R.drawable.video_topic_item_default_bg1;
    }

    public static String createVideoPath() {
        File externalDir = new File(AppConstants.PathConstants.VIDEO_DIR);
        if (!externalDir.exists())
            externalDir.mkdirs();

        // The name has one-second resolution, so two calls within the same second return the same
        // path. The format uses the default locale and time zone.
        String timeString = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date(System.currentTimeMillis()));
        String imageFileName = "video_" + timeString + ".mp4";
        return externalDir + "/" + imageFileName;
    }

    public static String createEditVideoPath() {
        File externalDir = new File(AppConstants.PathConstants.EDIT_VIDEO_DIR);
        if (!externalDir.exists())
            externalDir.mkdirs();

        String timeString = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date(System.currentTimeMillis()));
        String imageFileName = "edit_" + timeString + ".mp4";
        return externalDir + "/" + imageFileName;
    }


    /**
     * Returns an empty list when the directory is missing, is not a directory or cannot be listed.
     * Any exception is printed and swallowed, so the caller gets whatever drafts were added before
     * it.
     */
    public static List<DraftVideo> loadDraftList() {
        List<DraftVideo> drafts = new ArrayList<>();

        try {
            File directory = new File(AppConstants.PathConstants.DRAFT_DIR);
            if (!directory.exists() || !directory.isDirectory())
                return drafts;

            File[] childFiles = directory.listFiles();
            if (childFiles == null)
                return drafts;

            // newest files first
            Arrays.sort(childFiles, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareFiles((File) o1, (File) o2);
                }

                public int compareFiles(File f1, File f2) {
                    // A positive difference means f1 was modified later, and returning -1 sorts it
                    // ahead, giving newest-to-oldest order.
                    long diff = f1.lastModified() - f2.lastModified();
                    if (diff > 0)
                        return -1;
                    else if (diff == 0)
                        return 0;
                    else
                        return 1;
                }

                @Override
                public boolean equals(Object obj) {
                    return true;
                }
            });

            for (int i = 0; i < childFiles.length; i++) {
                if (childFiles[i].isFile()
                        && !TextUtils.isEmpty(childFiles[i].getName())
                        && childFiles[i].getName().endsWith(".mp4")) {
                    String filepath = childFiles[i].getAbsolutePath();
                    // Titles live in the "video_draft" preferences under "video_title" followed by
                    // the bare file name, so renaming a draft file loses its title.
                    String title = PrefsHelper.getInstance("video_draft").getString("video_title" + childFiles[i].getName());
                    long createTime = childFiles[i].lastModified();
                    drafts.add(new DraftVideo(filepath, title, createTime));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drafts;
    }
}
