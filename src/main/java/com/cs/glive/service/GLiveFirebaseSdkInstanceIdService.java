/*
 * Reacts to a new Firebase token by clearing every stored topic from LiveDataStore. When a user id
 * is present, it also sends the token to the server with UserApi. An empty token changes nothing.
 */
package com.cs.glive.service;

import android.text.TextUtils;

import com.cs.glive.api.UserApi;
import com.cs.glive.common.level.PaymentProduct;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.database.LiveDataStore;
import com.cs.glive.utils.LogUtils;
import com.tortetix.firebasesdk.firebase.FirebaseSdkInstanceIdService;

public class GLiveFirebaseSdkInstanceIdService extends FirebaseSdkInstanceIdService {

    /**
     * The tag is the base class's simple name, so these logs appear under
     * FirebaseSdkInstanceIdService.
     */
    private static final String TAG = FirebaseSdkInstanceIdService.class.getSimpleName();

    @Override
    public void onTokenUpdate(String token) {

        LogUtils.logDebug(TAG, "firebase onTokenUpdate: " + token);

        if(!TextUtils.isEmpty(token)) {
            //清除数据库中所有的主题
            LiveDataStore.getInstance().deleteAllTopics();

            //当用户已登陆时，需要将新的TOKEN同步到服务器
            if(!TextUtils.isEmpty(UserProfile.getInstance().getUserId())) {
                // The token travels as the name of a PaymentProduct, and no callback is passed, so
                // the outcome goes unseen here.
                UserApi.updateUserInfo(new PaymentProduct.Builder().setName(token).build(), null);
            }
        }
    }

}
