package com.cs.glive.dialog.share;

import com.cs.glive.share.Platform;

/**
 * The share sheet's outcomes, as a host that listens for them is told.
 */
public class BaseShareDialog {

    public interface OnShareDialogListener {

        void onPlatformSuccess(Platform platform, boolean live);

        void onPlatformError(Platform platform, Throwable throwable);

        void onPlatformCancelled(Platform platform);
    }
}
