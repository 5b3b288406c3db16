package com.cs.glive.utils;

/**
 * GsonUtils under the name the guardian team api uses.
 */
public class JsonUtils extends GsonUtils {
}
