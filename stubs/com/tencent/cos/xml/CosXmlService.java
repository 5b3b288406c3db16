/*
 * Stand-in: Tencent COS (object storage) client, which no registry serves. It puts a file under
 * bucket/key with the session token of its credential provider, on the server stand-in when one
 * runs, else on the region's COS host; the object's URL is its access URL.
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Takes Context but never uses it.
 */
public class CosXmlService {
    private final CosXmlServiceConfig config;
    private final BasicLifecycleCredentialProvider credentials;

    public CosXmlService(Context context, CosXmlServiceConfig config, BasicLifecycleCredentialProvider credentials) {
        this.config = config;
        this.credentials = credentials;
    }

    String objectUrl(String bucket, String key) {
        stubserver.StubServer server = stubserver.StubServer.get();
        String base = server != null ? server.baseUrl() + "/cos/" + bucket
                : "https://" + bucket + "-" + config.appid + ".cos." + config.region + ".myqcloud.com";
        return base + (key.startsWith("/") ? key : "/" + key);
    }

    /** Sends the file; progress goes to listener as bytes sent of the file's length. */
    public CosXmlResult putObject(String bucket, String key, String srcPath, ProgressSink listener)
            throws CosXmlClientException, CosXmlServiceException {
        File file = new File(srcPath == null ? "" : srcPath);
        if (!file.isFile()) {
            throw new CosXmlClientException("no such file: " + srcPath);
        }
        SessionQCloudCredentials session;
        try {
            // The provider must return SessionQCloudCredentials; any other type fails the cast
            // here and ends as a "no credentials" client error.
            session = (SessionQCloudCredentials) credentials.fetchNewCredentials();
        } catch (Exception e) {
            throw new CosXmlClientException("no credentials: " + e);
        }
        if (session.isExpired()) {
            throw new CosXmlClientException("credentials expired");
        }
        String url = objectUrl(bucket, key);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("x-cos-security-token", session.token);
            // The secret id itself goes out as Authorization and secretKey is never used, whereas
            // real COS requests carry a signature computed with the secret key.
            connection.setRequestProperty("Authorization", session.secretId);
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    sent += n;
                    if (listener != null) {
                        listener.onSent(sent, file.length());
                    }
                }
            }
            int code = connection.getResponseCode();
            if (code != 200) {
                throw new CosXmlServiceException("upload refused: HTTP " + code);
            }
            CosXmlResult result = new CosXmlResult();
            result.httpCode = code;
            result.accessUrl = url;
            return result;
        } catch (java.io.IOException e) {
            throw new CosXmlClientException("upload failed: " + e);
        }
    }

    public interface ProgressSink {
        void onSent(long complete, long target);
    }
}
