/*
 * Stand-in: Tencent Cloud temporary session credentials, which no registry serves. expiredTime is
 * in seconds since 1970.
 */
package com.tencent.qcloud.core.auth;

public class SessionQCloudCredentials implements QCloudLifecycleCredentials {
    public final String secretId;
    public final String secretKey;
    public final String token;
    public final long expiredTime;

    public SessionQCloudCredentials(String secretId, String secretKey, String token, long expiredTime) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
        this.expiredTime = expiredTime;
    }

    @Override
    public boolean isExpired() {
        return expiredTime * 1000 < System.currentTimeMillis();
    }
}
