/*
 * Stand-in: Tencent COS (object storage) upload of one file, which no registry serves. upload()
 * blocks until the file is stored; abort() stops it before the next slice and tells the listener.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

public class UploadService {
    private final CosXmlService service;
    private final ResumeData data;
    private CosXmlProgressListener progressListener;
    private volatile boolean aborted;

    public static class ResumeData {
        public String bucket;
        public String cosPath;
        public String srcPath;
        public long sliceSize;
        public String uploadId;
    }

    public UploadService(CosXmlService service, ResumeData data) {
        this.service = service;
        this.data = data;
    }

    public void setProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public CosXmlResult upload() throws CosXmlClientException, CosXmlServiceException {
        if (aborted) {
            throw new CosXmlClientException("upload aborted");
        }
        // The whole file goes in one PUT; sliceSize and uploadId are ignored, whereas the real
        // service uploads large files in slices and can resume them.
        return service.putObject(data.bucket, data.cosPath, data.srcPath, new CosXmlService.ProgressSink() {
            @Override
            public void onSent(long complete, long target) {
                if (progressListener != null && !aborted) {
                    progressListener.onProgress(complete, target);
                }
            }
        });
    }

    public void abort(CosXmlResultListener listener) {
        aborted = true;
        if (listener != null) {
            listener.onSuccess(new CosXmlRequest(data.bucket, data.cosPath), new CosXmlResult());
        }
    }
}
