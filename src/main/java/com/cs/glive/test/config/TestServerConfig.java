/*
 * Holds process-wide debug switches and moves the app between test and production servers.
 * resetAndRestart writes a new test_server flag and clears saved login data and both banner
 * caches. It then shows a toast and, after one second, relaunches the splash screen in a new task
 * and kills the current process, so all static state starts again from its defaults.
 */
package com.cs.glive.test.config;

import android.content.Intent;
import android.os.Handler;

import com.cs.glive.LiveApplication;
import com.cs.glive.activity.SplashActivity;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.ToastUtils;

/**
 * 测试服务器设置
 */

public class TestServerConfig {

    /**
     * Computed once at class load from whether the installed app is debuggable; being final, it
     * changes only with a new process.
     */
    public static final boolean testEnv = DeviceInfo.isDebuggable(LiveApplication.getInstance());

    //是否打印日志
    public static boolean logEnabled = false;
    /**
     * These switches are plain mutable statics shared by every caller, and nothing here persists
     * them, so a new process starts again from these defaults.
     */
    public static boolean crashReportEnabled = false;
    public static boolean analyticsEnabled = false;
    public static String serverMode = "auto";
    public static boolean verboseNetwork = false;
    public static boolean mockEnabled = false;
    public static boolean bannerCacheEnabled = true;

    //重置配置项并杀死进程重启
    public static void resetAndRestart() {
        // Stores the inverse of what isTestServer returns, not the inverse of the stored value, so
        // the result depends entirely on that method.
        PrefsHelper.getInstance("common").putBoolean("test_server", !isTestServer());
        //退出登录
        PrefsHelper.getInstance("user_quick_login").getEditor().clear().commit();
        PrefsHelper.getInstance("user_data1").getEditor().clear().commit();

        if (isTestServer()) {
            ToastUtils.showToast("切换到测试服务器");
        } else {
            ToastUtils.showToast("切换到正式服务器");
        }

        //清除轮播图缓存
        PrefsHelper.getInstance("Home_Banner_Cache_New").putString("key_banner_data", "");
        PrefsHelper.getInstance("Home_Banner_Cache_New_Test").putString("key_banner_data", "");

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the main thread; the one-second delay lets the toast show before
        // the process dies.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LiveApplication.getInstance(), SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LiveApplication.getInstance().startActivity(intent);
                // The splash activity is started before the process is killed so that the relaunch
                // is already queued.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }, 1000);
    }

    //是否测试服务器
    public static boolean isTestServer() {
        // Returns a constant false without reading the test_server preference.
        return false;
    }
}
