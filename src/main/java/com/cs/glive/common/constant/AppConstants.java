/*
 * Holds app-wide constants kept as static finals that are computed when the class loads. The
 * content uris share one authority. Every storage path builds on the app folder under external
 * storage. The rule for the trailing separator is in the PathConstants doc, and callers must
 * follow it when joining names.
 */
package com.cs.glive.common.constant;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * App-wide constants: the local store's uris, the storage paths, fonts and ids.
 */
public class AppConstants {

    // The IM app id the app signs in to the message service with.
    public static final int appId = 1;

    public static final Typeface typeface = Typeface.DEFAULT;
    /**
     * This is the same object as typeface, under a second name.
     */
    public static final Typeface TYPEFACE = typeface;
    /**
     * Uses a named system font family with the normal style.
     */
    public static final Typeface mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    public static final int LIVE_TAG_COLOR = Color.parseColor("#FF4E6A");
    public static final String CONTRIBUTION_SUFFIX = " ";

    /**
     * The content uris of LiveProvider (authority "com.cs.glive").
     */
    public static class LiveUris {
        public static final String AUTHORITY = "com.cs.glive";
        public static final Uri MESSAGE_URI = Uri.parse("content://" + AUTHORITY + "/message");
        public static final Uri TOPIC_URI = Uri.parse("content://" + AUTHORITY + "/firebase_topic");
        public static final Uri USER_INFO_URI = Uri.parse("content://" + AUTHORITY + "/user_info");
    }

    /**
     * Storage paths under the app's folder on the external storage. Names ending in DIR or PATH
     * that callers join with File.separator have none at their end; the others end with one.
     */
    public static class PathConstants {
        /**
         * Read once at class load from Environment. This is the only path here without a trailing
         * separator, and every other entry builds on ROOT_DIR, which adds the separator.
         */
        public static final String rootDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "GLive";
        public static final String ROOT_DIR = rootDir + File.separator;
        /**
         * The same string as ROOT_DIR.
         */
        public static final String BASE_PATH = ROOT_DIR;
        public static final String cachePath = ROOT_DIR + "cache" + File.separator;
        public static final String TEMP_IMAGE_DIR = ROOT_DIR + "temp" + File.separator + "image" + File.separator;

        public static final String GIFT_DIR = ROOT_DIR + "gift" + File.separator;
        /**
         * Has no trailing separator, and animationDir below is the same path with one added.
         */
        public static final String ANIMATION_PATH = ROOT_DIR + "animation";
        public static final String animationDir = ANIMATION_PATH + File.separator;
        /**
         * Unlike the general rule, ENTER_ANIM_DIR has no separator and ENTER_ANIM_PATH, which ends
         * in PATH, has one. Check which one a caller uses before joining.
         */
        public static final String ENTER_ANIM_DIR = ROOT_DIR + "enter_anim";
        public static final String ENTER_ANIM_PATH = ENTER_ANIM_DIR + File.separator;
        public static final String startupPicDir = ROOT_DIR + "startup";
        public static final String BANNER_DIR = ROOT_DIR + "banner";
        public static final String LANGUAGE_DIR = ROOT_DIR + "language";
        public static final String IM_MSG_DIR = ROOT_DIR + "immsg" + File.separator;

        public static final String ACTIVITY_DIR = ROOT_DIR + "activity";
        /**
         * The activity subfolders join ACTIVITY_DIR with an explicit separator, because
         * ACTIVITY_DIR does not end in one.
         */
        public static final String ACTIVITY_IMAGE_DIR = ACTIVITY_DIR + File.separator + "image" + File.separator;
        public static final String ACTIVITY_RES_DIR = ACTIVITY_DIR + File.separator + "res" + File.separator;
        public static final String ACTIVITY_ANIMATION_DIR = ACTIVITY_DIR + File.separator + "animation" + File.separator;
        public static final String ACT_TEMPLATE_PATH = ACTIVITY_DIR + File.separator + "template";

        public static final String STICKER_DIR = ROOT_DIR + "sticker";
        public static final String STICKER_RESOURCE_DIR = STICKER_DIR + File.separator + "resource";
        public static final String STICKER_CACHE_DIR = STICKER_DIR + File.separator + "cache";
        public static final String FILTER_DIR = ROOT_DIR + "filter" + File.separator;
        public static final String filterCoverBase = FILTER_DIR + "cover" + File.separator;
        public static final String resourceZipBase = ROOT_DIR + "resource" + File.separator;
        public static final String SOUND_EFFECT_DIR = ROOT_DIR + "sound_effect";

        public static final String VIDEO_DIR = ROOT_DIR + "video";
        /**
         * Only the short folder ends with a separator, while the sibling video folders below do
         * not.
         */
        public static final String SHORT_VIDEO_DIR = VIDEO_DIR + File.separator + "short" + File.separator;
        public static final String EDIT_VIDEO_DIR = VIDEO_DIR + File.separator + "edit";
        public static final String VIDEO_BGM_DIR = VIDEO_DIR + File.separator + "bgm";
        public static final String VIDEO_CACHE_PATH = VIDEO_DIR + File.separator + "cache";
        public static final String DRAFT_DIR = VIDEO_DIR + File.separator + "draft";
        /**
         * DRAFT_DIR with a trailing separator, for callers that append a file name directly.
         */
        public static final String draftDir = DRAFT_DIR + File.separator;
        public static final String coverDir = VIDEO_DIR + File.separator + "cover" + File.separator;
        public static final String RECORD_DIR = ROOT_DIR + "record";
        public static final String RECORDS_PATH = RECORD_DIR + File.separator + "records";
    }

    public static class Path {
        /**
         * Has no trailing separator.
         */
        public static final String RED_PACKET = PathConstants.ROOT_DIR + "red_packet";
    }
}
