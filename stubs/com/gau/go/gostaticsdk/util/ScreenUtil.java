package com.gau.go.gostaticsdk.util;

/**
 * Stand-in: the analytics SDK's screen helper under its other package name; see
 * com.gau.go.gostaticsdk.utils.ScreenUtil.
 */
public class ScreenUtil extends com.gau.go.gostaticsdk.utils.ScreenUtil {
}
