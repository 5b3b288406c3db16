/*
 * Stand-in: Tencent short-video SDK (LiteAV UGC), which no registry serves. The editor's plain
 * value types.
 */
package com.tencent.ugc;

import android.widget.FrameLayout;

public class TXVideoEditConstants {
    public static final int GENERATE_RESULT_OK = 0;
    public static final int GENERATE_RESULT_FAILED = -1;

    public static class TXVideoInfo {
        public long duration;
        public int width;
        public int height;
        public long fileSize;

        @Override
        public String toString() {
            // Only the four numeric fields are printed, so a fresh instance reads
            // TXVideoInfo{duration=0, width=0, height=0, fileSize=0}.
            return "TXVideoInfo{duration=" + duration + ", width=" + width + ", height=" + height
                    + ", fileSize=" + fileSize + "}";
        }
    }

    public static class TXPreviewParam {
        public FrameLayout videoView;
        public int renderMode;
    }

    public static class TXThumbnail {
        public int count;
        public int width;
        public int height;
    }

    public static class TXGenerateResult {
        public int retCode;
        public String descMsg;
    }
}
