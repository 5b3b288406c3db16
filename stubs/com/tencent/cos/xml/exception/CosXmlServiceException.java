/*
 * Stand-in: Tencent COS (object storage) failure answered by the service, which no registry serves.
 */
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}
