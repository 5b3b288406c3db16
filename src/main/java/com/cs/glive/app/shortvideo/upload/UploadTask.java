/*
 * Uploads a short video and then its cover image to COS storage, one after the other, and reports
 * both resulting URLs through a single callback. start() begins the video upload, and that
 * upload's listener forwards progress. When the video succeeds, the listener stores its URL and
 * starts the cover upload, whose listener delivers the final result with code 0. A failure in
 * either step reports code 1 with no result, and a video failure means the cover is never
 * uploaded. uploadService holds whichever transfer is current, so cancel() aborts that one.
 */
package com.cs.glive.app.shortvideo.upload;

import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.cos.CosUploader;
import com.cs.glive.utils.reporting.S3Uploader;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.UploadService;

/**
 * DESC      :发布短视频任务
 */
public class UploadTask implements CosXmlResultListener {
    private static final String TAG = "b";

    /**
     * Built once in the constructor from the temporary credentials, validity period and region;
     * both uploads go through it.
     */
    private CosUploader cosClient;
    private UploadParams params;

    private String uploadedVideoUrl;
    private String uploadedCoverUrl;

    /**
     * Replaced by each upload step, so once the video succeeds it points to the cover transfer
     * instead.
     */
    private UploadService uploadService;

    /**
     * Both buckets are read from params when each upload starts, not here.
     */
    public UploadTask(UploadParams params, String secretId, String secretKey, String sessionToken,
                      long validPeriod, String region) {
        this.params = params;
        cosClient = new CosUploader(secretId, secretKey, sessionToken, validPeriod, region);
    }

    public void start() {
        uploadVideo();
    }

    private void uploadVideo() {
        // The object key is a leading slash, then a name from S3Uploader.buildUniqueFileName for
        // the video bucket, then an .mp4 suffix.
        uploadService = cosClient.uploadFile(params.videoBucket,
                "/" + S3Uploader.buildUniqueFileName(params.videoBucket, 4) + ".mp4",
                videoListener);
    }

    private void uploadCover() {
        uploadService = cosClient.uploadFile(params.coverBucket,
                "/" + S3Uploader.buildUniqueFileName(params.coverBucket, 2) + ".jpg",
                coverListener);
    }

    /**
     * Does nothing before start(). Abort results arrive at this task's own onSuccess/onFail, which
     * only log, so the UploadCallback is not told about the cancel from here.
     */
    public void cancel() {
        if (uploadService != null) {
            uploadService.abort(this);
        }
    }

    @Override
    public void onSuccess(CosXmlRequest request, CosXmlResult result) {
        LogUtils.logDebug(TAG, "abort onSuccess");
    }

    @Override
    public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
        LogUtils.logDebug(TAG, "abort onFail");
    }

    //上传结果回调监听
    private CosUploader.UploadListener videoListener = new CosUploader.UploadListener() {
        @Override
        public void onProgress2(long complete, long target) {
            //上传进度
            if (callback != null) {
                callback.onProgress(complete, target);
            }
        }

        @Override
        public void onSuccess(CosXmlResult cosXmlResult) {
            // The video URL is kept until the cover finishes, and the cover starts only after the
            // video has succeeded.
            uploadedVideoUrl = cosXmlResult.accessUrl;
            uploadCover();
        }

        @Override
        public void onFailure(String errorMsg) {
            if (callback != null) {
                callback.onResult(1, errorMsg, null);
            }
        }
    };
    private CosUploader.UploadListener coverListener = new CosUploader.UploadListener() {
        @Override
        public void onProgress2(long complete, long target) {
        }

        @Override
        public void onSuccess(CosXmlResult cosXmlResult) {
            LogUtils.logError(TAG, " startUploadCover onSuccess", cosXmlResult.accessUrl);
            uploadedCoverUrl = cosXmlResult.accessUrl;
            if (callback != null) {
                // Both URLs are available only here, because the video URL was stored before the
                // cover upload started.
                callback.onResult(0, "uoload success", new UploadResult(uploadedVideoUrl,uploadedCoverUrl));
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            LogUtils.logError(TAG, " startUploadCover onFail", errorMsg);
            if (callback != null) {
                callback.onResult(1, errorMsg, null);
            }
        }
    };

    /**
     * Events come from the upload listeners, which read the callback field at each event, so a
     * null callback silently drops them.
     */
    public interface UploadCallback {
        //上传结果，0：成功；1:任务失败
        void onResult(int code, String msg, UploadResult result);

        //进度，progress：当前进度，total:总量
        void onProgress(long progress, long total);
    }

    public static class UploadResult {
        private String videoUrl;
        private String coverUrl;

        public UploadResult(String videoUrl, String coverUrl) {
            this.videoUrl = videoUrl;
            this.coverUrl = coverUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getCoverUrl() {
            return coverUrl;
        }
    }

    public static class UploadParams {
        private String videoBucket;
        private String coverBucket;

        public void setCoverBucket(String coverBucket) {
            this.coverBucket = coverBucket;
        }

        public void setVideoBucket(String videoBucket) {
            this.videoBucket = videoBucket;
        }
    }

    //结果回调
    private UploadCallback callback;

    /**
     * Can be set after construction; it takes effect for any event delivered after the call.
     */
    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }
}
