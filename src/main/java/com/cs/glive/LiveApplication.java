/*
 * Holds the process-wide application instance, set in onCreate, and offers static posting helpers:
 * one handler on the main looper and one background HandlerThread, started lazily and shared by
 * every worker post. It also answers whether the build is debuggable and whether the caller runs
 * in the main process. The account, transaction and payment SDKs are not set up in onCreate;
 * initSdks runs them at most once, guarded by static flags under the class lock, and
 * initPostLaunch reaches it through its own one-time flag.
 */
package com.cs.glive;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.cs.glive.utils.PrefsHelper;
import com.liulishuo.filedownloader.FileDownloader;
import com.tortetix.gomopay.GomoPayApi;
import com.tortetix.liveaccountsdk.AccountSdk;
import com.tortetix.transaction.TransactionSdk;

/**
 * The application: holds the process-wide instance, a main-thread handler and one worker thread
 * that the app's classes post to.
 */
public class LiveApplication extends Application {

    private static LiveApplication instance;
    /**
     * Created at class load; the main looper exists for the life of the process, so this needs no
     * setup order.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Handler workerHandler;

    // Set from the debug settings: shows the push logs; held in memory only.
    public static boolean debugMode = false;
    public static boolean longPressed = false;

    private static boolean sdksInitialized = false;
    private static boolean postLaunchInitialized = false;

    public static LiveApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FileDownloader.setup(this);
    }

    /**
     * Synchronized so concurrent first posts start only one thread; runnables then run one after
     * another, in post order, on that thread.
     */
    private static synchronized Handler getWorkerHandler() {
        if (workerHandler == null) {
            HandlerThread thread = new HandlerThread("live-worker");
            thread.start();
            workerHandler = new Handler(thread.getLooper());
        }
        return workerHandler;
    }

    public static void postToWorker(Runnable runnable) {
        getWorkerHandler().post(runnable);
    }

    public static void postToWorkerDelayed(Runnable runnable, long delayMillis) {
        getWorkerHandler().postDelayed(runnable, delayMillis);
    }

    public static void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postToMainThreadDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void runOnUiThread(Runnable runnable) {
        // Already on the main thread, the runnable runs inline and finishes before this returns;
        // from any other thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static boolean isDebugBuild() {
        // False before onCreate has set the instance, which makes isReleaseBuild true during that
        // window.
        return instance != null && (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isReleaseBuild() {
        return !isDebugBuild();
    }

    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no process list to check, the caller counts as the main process; the same holds
        // when no entry matches this pid.
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return true;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                // Only the process whose name equals the package name is the main one; a secondary
                // process with its own name gets false.
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }

    /**
     * The device version last uploaded after a log-in (saved by LoginManager).
     */
    public static String getLastSavedDeviceVersion() {
        return PrefsHelper.getInstance("common").getStringWithDefault("last_save_device_version", "");
    }

    /**
     * The account, transaction and payment SDKs (LoginManager.init calls this).
     */
    public static synchronized void initSdks(Context context) {
        // Repeat calls return at once; the flag is set only after all three inits return, so an
        // init that throws leaves it false and a later call runs all three again.
        if (sdksInitialized) {
            return;
        }
        AccountSdk.init(context);
        TransactionSdk.init(context);
        GomoPayApi.init(context.getApplicationContext(), context.getPackageName());
        sdksInitialized = true;
    }

    /**
     * What starts only once the privacy policy is agreed.
     */
    public static synchronized void initPostLaunch() {
        if (postLaunchInitialized) {
            return;
        }
        postLaunchInitialized = true;
        // Passes the application instance as the context for the SDK setup.
        initSdks(instance);
    }
}
