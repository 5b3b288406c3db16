/*
 * Shares to Line by sending an ACTION_SEND intent to its package, carrying the local image file
 * when an image path is set and the plain text otherwise. A missing app ends with
 * LineClientNotExistException on the listener. Otherwise success is reported before the intent is
 * built, and an intent that doesn't resolve is reported afterwards as a plain Exception.
 */
package com.cs.glive.share.line;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cs.glive.share.Platform;
import com.cs.glive.share.PlatformListener;
import com.cs.glive.share.util.AppInstallChecker;

import java.io.File;

public class LinePlatform extends Platform {

    @Override
    public void share(Context context, ShareParams shareParams) {
        PlatformListener listener = getListener();

        if (!AppInstallChecker.isLineInstalled(context)) {
            if (listener != null) {
                listener.onError(this, new LineClientNotExistException());
            }
            return;
        }
        if (listener != null) {
            listener.onSuccess(this);
        }
        Intent line = new Intent();
        line.setAction(Intent.ACTION_SEND);
        // Only an image path or text is sent; a video path is not used here.
        if (!TextUtils.isEmpty(shareParams.getImagePath())) {
            line.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareParams.getImagePath())));
            line.setType("image/*");
        } else {
            line.putExtra(Intent.EXTRA_TEXT, shareParams.getText());
            line.setType("text/plain");
        }
        line.setPackage("jp.naver.line.android");
        // NEW_TASK lets a non-Activity context start the target activity.
        line.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (line.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(line);
        } else {
            if (listener != null) {
                listener.onError(this, new Exception());
            }
        }
    }

    @Override
    public String getName() {
        return "Line";
    }

}
