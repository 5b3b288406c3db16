/*
 * Stand-in: Tencent Cloud credentials with a lifetime, which no registry serves.
 */
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {
    boolean isExpired();
}
