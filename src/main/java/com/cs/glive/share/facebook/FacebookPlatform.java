/*
 * Shares to Facebook by first checking that its app is installed: if it is missing, a
 * FacebookClientNotExistException goes to any registered listener and the call stops; otherwise
 * the params are handed to TransparentActivity.startFacebook.
 */
package com.cs.glive.share.facebook;

import android.content.Context;

import com.cs.glive.share.Platform;
import com.cs.glive.share.PlatformListener;
import com.cs.glive.share.TransparentActivity;
import com.cs.glive.share.util.AppInstallChecker;

public class FacebookPlatform extends Platform {

    @Override
    public void share(Context context, ShareParams shareParams) {
        PlatformListener listener = getListener();
        if (!AppInstallChecker.isFacebookInstalled(context)) {
            if (listener != null) {
                listener.onError(this, new FacebookClientNotExistException());
            }
            return;
        }
        // This method fires no success callback itself.
        TransparentActivity.startFacebook(context, shareParams);
    }

    @Override
    public String getName() {
        return "Facebook";
    }

}
