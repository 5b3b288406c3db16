/*
 * Turns tweet composer result broadcasts into callbacks on the listener of the platform registered
 * as "Twitter" in PlatformFactory. An upload success maps to onSuccess, an upload failure to
 * onError with a plain Exception, and a compose cancel to onCancel.
 */
package com.cs.glive.share.twitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cs.glive.share.Platform;
import com.cs.glive.share.PlatformFactory;
import com.cs.glive.share.PlatformListener;

public class TwitterShareReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Platform twitter = PlatformFactory.getPlatform("Twitter");
        PlatformListener listener = twitter.getListener();
        // With no listener there is nobody to notify, so the broadcast is dropped; any other
        // action is ignored as well.
        if (listener == null) {
            return;
        }
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            listener.onSuccess(twitter);
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            listener.onError(twitter, new Exception());
        } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
            listener.onCancel(twitter);
        }
    }

}
