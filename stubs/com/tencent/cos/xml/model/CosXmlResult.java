/*
 * Stand-in: Tencent COS (object storage) result, which no registry serves.
 */
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public int httpCode;
    public String accessUrl;
}
