/*
 * Stand-in: Tencent COS (object storage) client-side failure, which no registry serves.
 */
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message) {
        super(message);
    }
}
