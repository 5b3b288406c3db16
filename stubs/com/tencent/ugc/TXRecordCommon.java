/*
 * Stand-in: Tencent short-video SDK (LiteAV UGC), which no registry serves. Plain recorder types:
 * the record settings, the listener and the result that TXUGCRecord hands back.
 */
package com.tencent.ugc;

import android.os.Bundle;

public class TXRecordCommon {
    /** onRecordEvent codes: a part was closed (pause), the camera or the microphone failed. */
    public static final int EVT_ID_PAUSE = 1;
    public static final int EVT_CAMERA_CANNOT_USE = 3;
    public static final int EVT_MIC_CANNOT_USE = 4;

    public interface ITXVideoRecordListener {
        void onRecordEvent(int event, Bundle param);

        void onRecordProgress(long milliSecond);

        void onRecordComplete(TXRecordResult result);
    }

    public static class TXRecordResult {
        public int retCode;
        public String descMsg;
        public String videoPath;
        public String coverPath;
    }

    public static class TXUGCSimpleConfig {
        public int videoQuality;
        public int minDuration;
        public int maxDuration;
        public boolean isFront;
        public boolean needEdit;
    }

    public static class TXUGCCustomConfig {
        public int videoResolution;
        public int videoBitrate;
        public int videoGop;
        public int videoFps;
        public int minDuration;
        public int maxDuration;
        public boolean isFront;
        public boolean needEdit;
    }
}
