package com.gau.go.gostaticsdk.utils;

/**
 * Stand-in: the analytics SDK's density helper, the same conversions as ScreenUtil.
 */
public class DensityUtils extends ScreenUtil {
}
