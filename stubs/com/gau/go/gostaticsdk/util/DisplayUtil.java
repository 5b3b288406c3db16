package com.gau.go.gostaticsdk.util;

/**
 * Stand-in: the analytics SDK's display helper, the same conversions as
 * com.gau.go.gostaticsdk.utils.ScreenUtil.
 */
public class DisplayUtil extends com.gau.go.gostaticsdk.utils.ScreenUtil {
}
