/*
 * Reads and writes the custom badge settings. A GET parses the whole reply with Gson into
 * CustomBadgeSettings, and a signed PUT sends the chosen badge name and id together with device
 * details. Both methods report through weakly held callbacks, so replies for a caller that has
 * been collected are dropped.
 */
package com.cs.glive.api;

import com.android.volley.Request;
import com.cs.glive.LiveApplication;
import com.cs.glive.app.guardianteam.bean.CustomBadgeSettings;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.utils.GsonUtils;
import com.tortetix.liveaccountsdk.device.DeviceInfo;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomBadgeApi {

    public interface BadgeSettingsCallback {

        void onBadgeSettingsError(int errCode, String errMsg);

        void onBadgeSettingsLoaded(CustomBadgeSettings bean);
    }

    public static void getBadgeSettings(final BadgeSettingsCallback callback) {
        final WeakReference<BadgeSettingsCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestGet("/v1/custom_badge/settings", true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                // A null parse result becomes onBadgeSettingsError with code -1 and the message
                // "bean == null", so a still-reachable caller gets a reply either way.
                CustomBadgeSettings bean = GsonUtils.fromJson(obj.toString(), CustomBadgeSettings.class);

                BadgeSettingsCallback callback = callbackRef.get();
                if (callback != null) {
                    if (bean != null) {
                        callback.onBadgeSettingsLoaded(bean);
                    } else {
                        callback.onBadgeSettingsError(-1, "bean == null");
                    }
                }
            }

            @Override
            public void onError(int errCode, String message, Object... args) {
                BadgeSettingsCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onBadgeSettingsError(errCode, message);
                }
            }
        });
    }

    public interface BadgeSaveCallback {

        void onError(int errCode, String errMsg);

        void onSaved();
    }

    /**
     * The body carries the device JSON built by DeviceInfo from the application context, then
     * badge_name and id. A failing put is only logged and skips the keys after it.
     */
    public static void saveBadgeSettings(String id, String badgeName, final BadgeSaveCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("device", DeviceInfo.getDeviceJson(LiveApplication.getInstance().getApplicationContext()));
            params.put("badge_name", badgeName);
            params.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<BadgeSaveCallback> callbackRef = new WeakReference<>(callback);
        // The body is passed as a JSON string with an empty third argument. Success carries no
        // data and only triggers onSaved.
        NetworkManager.getInstance().getMainApi().sendSignedRequest(Request.Method.PUT, "/v1/custom_badge/settings", "", params.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                BadgeSaveCallback callback = callbackRef.get();

                if (callback != null) {
                    callback.onSaved();
                }
            }

            @Override
            public void onError(int errCode, String message, Object... args) {
                BadgeSaveCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(errCode, message);
                }
            }
        });
    }
}
