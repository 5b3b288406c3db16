/*
 * Stand-in: Tencent COS (object storage) progress listener, which no registry serves.
 */
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
