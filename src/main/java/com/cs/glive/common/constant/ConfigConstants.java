/*
 * Republishes AppConfig.defaultValue as the constant ConfigValues.DEFAULT_VALUE, which is fixed
 * once ConfigValues initializes.
 */
package com.cs.glive.common.constant;

import com.cs.glive.utils.buildprop.AppConfig;

public class ConfigConstants {

    public static final class ConfigValues {

        public static final String DEFAULT_VALUE = AppConfig.defaultValue;
    }
}
