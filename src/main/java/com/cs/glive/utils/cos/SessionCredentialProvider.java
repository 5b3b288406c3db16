/*
 * Supplies fixed session credentials to the COS SDK's lifecycle credential provider.
 */
package com.cs.glive.utils.cos;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

public class SessionCredentialProvider extends BasicLifecycleCredentialProvider {

    private String secretId;
    private String secretKey;
    private String token;
    private long expiredTime;

    public SessionCredentialProvider(String secretId, String secretKey, String token, long expiredTime) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
        this.expiredTime = expiredTime;
    }

    /**
     * Each fetch builds a fresh credentials object from the same id, key, token and expiry given
     * to the constructor, so a refresh after expiry yields the same token.
     */
    @Override
    public QCloudLifecycleCredentials fetchNewCredentials() throws CosXmlClientException {

        return new SessionQCloudCredentials(secretId, secretKey,
                token, expiredTime);
    }
}
