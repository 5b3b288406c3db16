/*
 * Stand-in: Tencent Cloud credential provider, which no registry serves.
 */
package com.tencent.qcloud.core.auth;

public abstract class BasicLifecycleCredentialProvider {
    public abstract QCloudLifecycleCredentials fetchNewCredentials() throws Exception;
}
