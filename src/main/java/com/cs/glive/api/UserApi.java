/*
 * Wraps the user-profile endpoints: fetching one's own or another user's profile, updating profile
 * fields and reporting experience events. Profile fetches push the equipped items into
 * PrivilegeManager before the caller is notified. An update checks the name locally before
 * sending, and after the server accepts it stores a non-empty push token and resubscribes to
 * topics. Callers' callbacks are held only weakly, so a late reply for a collected caller is
 * dropped.
 */
package com.cs.glive.api;

import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.common.constant.ExperienceType;
import com.cs.glive.common.level.PaymentProduct;
import com.cs.glive.manager.PrivilegeManager;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.NetworkManager.ErrorCallback;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.TextLengthFilter;
import com.cs.glive.utils.ToastUtils;
import com.tortetix.liveaccountsdk.device.DeviceInfo;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields; its methods share no state here.
 */
public class UserApi {

    /**
     * Fetches the own profile. Equipped privileges are cleared before updateItems runs with both
     * flags true, so the two calls must keep this order.
     */
    public static void getMyInfo(final UserInfoCallback callback) {
        final WeakReference<UserInfoCallback> callbackWeakReference = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestGet("/v1/user/info/me", false, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                PrivilegeManager.getInstance().clearEquipped();
                UserProfile userProfile = UserProfile.parse(response);
                PrivilegeManager.getInstance().updateItems(userProfile.getEquippedItems(), true, true);
                UserInfoCallback callback = callbackWeakReference.get();
                if (callback != null) {
                    if (userProfile != null) {
                        callback.onLoaded(userProfile);
                    } else {
                        callback.onError9(105, "bean is null");
                    }
                }
            }

            @Override
            public void onError(int responseCode, String errorResponse, Object... extras) {
                UserInfoCallback callback = callbackWeakReference.get();
                if (callback != null) {
                    callback.onError9(responseCode, errorResponse);
                }
            }
        });
    }

    /**
     * A null userId returns at once and neither callback method is ever called. updateItems gets
     * true as its second argument only when the id equals NetworkManager's current user id.
     */
    public static void getUserInfo(final String userId, final UserInfoCallback callback) {
        if (userId == null) {
            return;
        }
        final WeakReference<UserInfoCallback> callbackWeakReference = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestGet("/v3/user/info/" + userId, false, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                UserProfile bean = UserProfile.parse(response);
                PrivilegeManager.getInstance().updateItems(bean.getEquippedItems(), userId.equals(NetworkManager.getInstance().getUserId()), false);
                UserInfoCallback callback = callbackWeakReference.get();
                if (callback != null) {
                    callback.onLoaded(bean);
                }
            }

            @Override
            public void onError(int responseCode, String errorResponse, Object... extras) {
                UserInfoCallback callback = callbackWeakReference.get();
                if (callback != null) {
                    callback.onError9(responseCode, errorResponse);
                }
            }
        });
    }

    /**
     * The profile travels in a PaymentProduct whose getters are read as profile fields: productId
     * is the name, name is the push token, currency the head picture, description the gender,
     * imageUrl the birthday, category the country, originalPrice and price latitude and longitude,
     * priceText the location, extra the resume and isAvailable hide_location.
     */
    public static void updateUserInfo(final PaymentProduct profile, UserUpdateCallback callback) {
        // Reject a blank name or one that is too short
        if (profile.getProductId() != null && (TextUtils.isEmpty(profile.getProductId().trim()) || profile.getProductId().length() +
                TextLengthFilter.getExtraLength(profile.getProductId()) < 2)) {
            // A rejected name sends no request: the callback gets -97 and a toast is shown. For
            // example, "a" with no extra length gives 1 + 0 < 2 and is rejected, while a null name
            // skips this check.
            if (callback != null) {
                callback.onError5(-97, "");
            }
            ToastUtils.showToastRes(R.string.error_update_profile_name);
            return;
        }
        // Only non-empty text fields go into the body; device, latitude, longitude and
        // hide_location are always sent.
        JSONObject object = new JSONObject();
        try {
            object.put("device", DeviceInfo.getDeviceJson(LiveApplication.getInstance().getApplicationContext()));
            String firebasePushToken = profile.getName();
            if (!TextUtils.isEmpty(firebasePushToken)) {
                object.put("firebase_push_token", firebasePushToken);
            }
            String name = profile.getProductId();
            if (!TextUtils.isEmpty(name)) {
                object.put("name", name);
            }
            String headpic = profile.getCurrency();
            if (!TextUtils.isEmpty(headpic)) {
                object.put("headpic", headpic);
            }
            String gender = profile.getDescription();
            if (!TextUtils.isEmpty(gender)) {
                object.put("gender", gender);
            }
            String birthday = profile.getImageUrl();
            if (!TextUtils.isEmpty(birthday)) {
                object.put("birthday", birthday);
            }
            String country = profile.getCategory();
            if (!TextUtils.isEmpty(country)) {
                // Country, location and resume are trimmed before sending, but the name is sent as
                // given.
                object.put("country", country.trim());
            }
            object.put("latitude", profile.getOriginalPrice());
            object.put("longitude", profile.getPrice());
            String location = profile.getPriceText();
            if (!TextUtils.isEmpty(location)) {
                object.put("location", location.trim());
            }
            String resume = profile.getExtra();
            if (!TextUtils.isEmpty(resume)) {
                object.put("resume", resume.trim());
            }
            boolean hideLoc = profile.isAvailable();
            object.put("hide_location", hideLoc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        object.toString();
        final WeakReference<UserUpdateCallback> callbackWeakReference = new WeakReference<>(callback);
        NetworkManager.getInstance()
                .getMainApi().requestPut("/v1/user/info", object, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The callback gets back the same profile object that was passed in, not data read
                // from the reply.
                UserUpdateCallback callback = callbackWeakReference.get();
                if (callback != null) {
                    callback.onUpdated(profile);
                }
                String token = profile.getName();
                // The token is saved under "user_info"/"firebase_token" and opening topics are
                // resubscribed only after the server has accepted it.
                if (!TextUtils.isEmpty(token)) {
                    LogUtils.logDebug("firebase", "Token发生变化 " + token);
                    PrefsHelper.getInstance("user_info").putString("firebase_token", token);
                    PushMessageApi.subscribeOpeningTopics();
                }
            }

            @Override
            public void onError(int responseCode, String errorResponse, Object... extras) {
                UserUpdateCallback callback = callbackWeakReference.get();
                if (callback != null) {
                    callback.onError5(responseCode, errorResponse);
                }
            }
        });
    }

    /**
     * Posts the value of type.getType() as experience_type; ErrorCallback.onComplete signals
     * success.
     */
    public static void reportExperience(ExperienceType type, ErrorCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("experience_type", type.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final WeakReference<ErrorCallback> callbackWeakReference = new WeakReference<>(callback);
        NetworkManager.getInstance()
                .getMainApi().requestPost("/v1/experience", object, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                ErrorCallback callback = callbackWeakReference.get();
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(int responseCode, String errorResponse, Object... extras) {
                ErrorCallback callback = callbackWeakReference.get();
                if (callback != null) {
                    callback.onError(responseCode, errorResponse);
                }
            }
        });
    }

    /**
     * onError9 receives the server's response code and message.
     */
    public interface UserInfoCallback {
        void onLoaded(UserProfile bean);

        void onError9(int errorCode, String errorMsg);
    }

    /**
     * onError5 gets -97 and an empty message for a name rejected locally, or the server's code and
     * message otherwise.
     */
    public interface UserUpdateCallback {
        void onUpdated(PaymentProduct profile);

        void onError5(int errorCode, String errorMsg);
    }
}
