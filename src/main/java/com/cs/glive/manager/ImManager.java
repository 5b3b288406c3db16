/*
 * Static gateway to the Tencent IM SDK. init2 configures and initialises the SDK in the main
 * process and registers connection and user-status listeners. These listeners keep the connected
 * flag, sync chat history, report events and send the user to login when forced offline. Every
 * other method first calls checkSdkInit, which retries a non-forced init when the SDK is not
 * marked initialised, then forwards to TIMManager.
 */
package com.cs.glive.manager;

import android.content.Context;
import android.content.Intent;

import com.cs.glive.AppManager;
import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.login.LoginActivity;
import com.cs.glive.app.login.LoginManager;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.ChannelUtils;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.LogUtils;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupSettings;
import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.TIMMessageListener;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;
import com.tencent.qalsdk.QALConnListener;
import com.tencent.qalsdk.QALSDKManager;

import java.util.List;

public class ImManager {
    /**
     * Set from the SDK's init result, so a failed init leaves it false and the next wrapper call
     * retries.
     */
    private static boolean initialized;
    /**
     * Set true right after init, before any connection event, and then tracked by the connection
     * listener.
     */
    private static boolean connected;

    public static boolean isConnected() {
        return connected;
    }

    public static void init2(final Context context, boolean forceInit) {
        LogUtils.logDebug("ImProxy", "init: " + initialized);

        // Other processes return here, so initialized stays false in them.
        if (!LiveApplication.isMainProcess(context)) {
            return;
        }

        // forceInit re-runs the whole setup, including registering the listeners again.
        if (initialized && !forceInit) {
            return;
        }

        LogUtils.logDebug("IMInitManager","Current IM SDK Version = " + TIMManager.getInstance().getVersion());
        // Reporting and logging are configured before init is called.
        TIMManager.getInstance().disableAutoReport();
        TIMManager.getInstance().setLogLevel(TIMLogLevel.DEBUG);
        TIMManager.getInstance().setLogPrintEnable(false);
        initialized = TIMManager.getInstance().init(context);
        TIMManager.getInstance().initGroupSettings(new TIMGroupSettings());
        connected = true;

        QALSDKManager.getInstance().setConnectionListener(new QALConnListener() {
            @Override
            public void onConnected() {
                connected = true;
                // On reconnect the local chat history is synced before the event is reported with
                // the current room and group.
                ChatRoomManager.getInstance().syncLocalHistory();
                FirehoseReporter.reportImcodeDefault(
                        0,
                        "im onConnected",
                        LiveHelper.defaultRoomId,
                        "im_connection",
                        ChatRoomManager.getInstance().getGroupId(),
                        ChatRoomManager.getInstance().hasMessageListener()
                );
                LogUtils.logWarn("ImProxy", "onConnected");
            }

            @Override
            public void onDisconnected(int i, String s) {
                connected = false;
                FirehoseReporter.reportImcodeDefault(
                        i,
                        "im onDisconnected " + s,
                        LiveHelper.defaultRoomId,
                        "im_connection",
                        ChatRoomManager.getInstance().getGroupId(),
                        ChatRoomManager.getInstance().hasMessageListener()
                );
                LogUtils.logDebug("ImProxy", "onDisconnected");
            }

            @Override
            public void onWifiNeedAuth(String s) {
            }
        });
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                ChannelUtils.writeLog("W", "initmamager", "clearCache-onForceOffline", null);
                // Login data and the app's managed state are cleared before the login screen
                // opens.
                LoginManager.getInstance().clearLoginData();
                AppManager.getInstance().clearAll();

                // NEW_TASK is needed because context need not be an activity; CLEAR_TOP removes
                // activities above an existing login screen, and the extra marks the cause as
                // conflict.
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("EXTRA_FLAG", "conflict");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }

            @Override
            public void onUserSigExpired() {
                // An expired signature only shows a toast; login state is left as is.
                ErrorHandler.showToast(R.string.error_token_expired);
            }
        });
    }

    public static void addMessageListener2(TIMMessageListener l2) {
        checkSdkInit("addMessageListener");
        TIMManager.getInstance().addMessageListener(l2);
    }

    public static void removeMessageListener2(TIMMessageListener l2) {
        checkSdkInit("removeMessageListener");
        TIMManager.getInstance().removeMessageListener(l2);
    }

    public static String getLoginUser2() {
        checkSdkInit("getLoginUser()");
        return TIMManager.getInstance().getLoginUser();
    }

    public static void login2(int appidAt3rd, TIMUser loginUser, String needDomainCheckUserSig, TIMCallBack timCallback) {
        checkSdkInit("login");
        TIMManager.getInstance().login(appidAt3rd, loginUser, needDomainCheckUserSig, timCallback);
    }

    public static void logout2(TIMCallBack timCallBack) {
        checkSdkInit("logout");
        TIMManager.getInstance().logout(timCallBack);
    }

    public static TIMConversation getConversation2(TIMConversationType type, String identify) {
        checkSdkInit("getConversation");
        return TIMManager.getInstance().getConversation(type, identify);
    }

    /**
     * Returns the SDK's conversation list as it comes.
     */
    public static List<TIMConversation> getConversationList(){
        checkSdkInit("getConversionList");
        List<TIMConversation> list = TIMManager.getInstance().getConversionList();
        return list;
    }

    public static boolean deleteConversationAndLocalMsgs2(TIMConversationType type, String identifier) {
        checkSdkInit("deleteConversationAndLocalMsgs");
        return TIMManager.getInstance().deleteConversationAndLocalMsgs(type, identifier);
    }

    public static boolean deleteConversation2(TIMConversationType type, String identifier) {
        checkSdkInit("deleteConversation");
        return TIMManager.getInstance().deleteConversation(type, identifier);
    }

    /**
     * Logs an exception to capture the call site and reports the call name, then tries a
     * non-forced init; the caller's SDK call runs either way.
     */
    private static void checkSdkInit(String msg) {
        if (!initialized) {
            LogUtils.logDebug("ImProxy", new Object[]{"checkSdkInit false ", new Exception()});
            FirehoseReporter.reportLoginMsg(3, "sdk not init " + msg);
            init2(LiveApplication.getInstance(), false);
        }

    }
}
