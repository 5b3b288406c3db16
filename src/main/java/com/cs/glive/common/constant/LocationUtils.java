/*
 * Wraps LocationManager.isProviderEnabled so callers get an int status instead of a boolean or an
 * exception. Any exception, e.g. from a null manager, is printed and reported as 3.
 */
package com.cs.glive.common.constant;

import android.location.LocationManager;

/**
 * @desc:鉴定系统和硬件GPS,网络是否对程序可用
 * <p>
 * 1:可用
 * <p>
 * 2:不可用
 * <p>
 * 3:出现异常
 */

public class LocationUtils {

    public static int getProviderStatus(LocationManager lm, String type) {
        boolean bool;
        try {
            bool = lm.isProviderEnabled(type);
        } catch (Exception pe) {
            pe.printStackTrace();
            return 3;
        }
        return bool ? 1 : 2;
    }

}
