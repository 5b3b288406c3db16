/*
 * Uploads a local file to a Tencent COS bucket in 1 MB slices, using session credentials passed to
 * the constructor. The constructor builds one CosXmlService per uploader. uploadFile wraps that
 * service in an UploadService, runs the blocking upload on the application's worker thread and
 * relays progress, success or failure to an optional UploadListener. The UploadService is returned
 * before the upload completes.
 */
package com.cs.glive.utils.cos;

import com.cs.glive.LiveApplication;
import com.cs.glive.utils.LogUtils;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.common.Region;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.UploadService;

public class CosUploader {
    private CosXmlService cosService;
    private String region = Region.AP_Singapore.getRegion();
    private static final String logTag = "a";

    /**
     * The region argument, not the field, goes into the service config; SessionCredentialProvider
     * holds the credentials and hands back the same values whenever the SDK asks for them.
     */
    public CosUploader(String secretId, String secretKey, String token, long expireTime, String region) {

        // 注意密钥是敏感信息，请勿直接分发客户端
        CosXmlServiceConfig config = new CosXmlServiceConfig.Builder()
                .setAppidAndRegion("YOUR_COS_APP_ID", region)
                .setDebuggable(false)
                .builder();

        // 注意密钥是敏感信息，请勿直接分发客户端
        SessionCredentialProvider qCloudCredentials = new SessionCredentialProvider(secretId,
                secretKey,
                token,
                expireTime);
        cosService = new CosXmlService(LiveApplication.getInstance().getApplicationContext(),
                config,
                qCloudCredentials);
    }

    /**
     * Callbacks implemented by the caller; onProgress2 receives bytes completed and bytes total.
     */
    public interface UploadListener {
        void onSuccess(CosXmlResult cosXmlResult);
        void onFailure(String errorMsg);
        void onProgress2(long progress, long max);
    }

    public UploadService uploadFile(String srcPath, String cosPath, final UploadListener listener) {
        UploadService.ResumeData data = new UploadService.ResumeData();
        data.bucket = "video-bucket";
        data.cosPath = cosPath;
        data.srcPath = srcPath;
        data.sliceSize = 1024 * 1024; //分块大小1MB
        data.uploadId = null;

        final UploadService uploadService = new UploadService(cosService, data);
        uploadService.setProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                // The percentage only feeds the log: 512 of 1024 bytes gives 50.0, logged as
                // "50%", while the listener gets the raw byte counts.
                float progress = (float) (complete * 100.0 / target);
                LogUtils.logVerbose(logTag, "progress =" + (long) progress + "%");
                if (listener != null) {
                    listener.onProgress2(complete, target);
                }
            }
        });
        // upload() blocks until it finishes, so it runs off the caller's thread; the success and
        // failure callbacks therefore fire on the worker thread.
        LiveApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    CosXmlResult cosXmlResult = uploadService.upload();//注意，这是同步调用方法
                    LogUtils.logWarn(logTag, "success: " + cosXmlResult.accessUrl);
                    if (listener != null) {
                        listener.onSuccess(cosXmlResult);
                    }
                } catch (CosXmlClientException clientException) {
                    LogUtils.logWarn(logTag, "CosXmlClientException =" + clientException.toString());
                    if (listener != null) {
                        listener.onFailure(clientException.toString());
                    }
                } catch (CosXmlServiceException serviceException) {
                    LogUtils.logWarn(logTag, "CosXmlServiceException =" + serviceException.toString());
                    if (listener != null) {
                        listener.onFailure(serviceException.toString());
                    }
                }
            }
        });
        return uploadService;
    }

}
