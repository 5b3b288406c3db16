/*
 * Shares to Twitter by first checking that its app is installed: if it is missing, a
 * TwitterClientNotExistException goes to any listener and the call stops; otherwise the params are
 * handed to TransparentActivity.startTwitter.
 */
package com.cs.glive.share.twitter;

import android.content.Context;

import com.cs.glive.share.Platform;
import com.cs.glive.share.PlatformListener;
import com.cs.glive.share.TransparentActivity;
import com.cs.glive.share.util.AppInstallChecker;

public class TwitterPlatform extends Platform {

    @Override
    public void share(Context context, ShareParams shareParams) {
        if (!AppInstallChecker.isTwitterInstalled(context)) {
            PlatformListener listener = getListener();
            if (listener != null) {
                listener.onError(this, new TwitterClientNotExistException());
            }
            return;
        }
        // No success or cancel callback is fired here; TwitterShareReceiver reports those from
        // broadcasts.
        TransparentActivity.startTwitter(context, shareParams);
    }

    @Override
    public String getName() {
        return "Twitter";
    }

}
