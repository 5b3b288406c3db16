/*
 * Shares to WhatsApp by sending an ACTION_SEND intent to its package, with the payload chosen in
 * order: local image file, local video file, then plain text. A missing app gives
 * WhatsAppClientNotExistException on the listener. Otherwise success is reported before the intent
 * is built, and an intent that doesn't resolve later adds a plain Exception.
 */
package com.cs.glive.share.whatsapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cs.glive.share.Platform;
import com.cs.glive.share.PlatformListener;
import com.cs.glive.share.util.AppInstallChecker;

import java.io.File;

public class WhatsAppPlatform extends Platform {

    @Override
    public void share(Context context, ShareParams shareParams) {
        PlatformListener listener = getListener();

        if (!AppInstallChecker.isWhatsAppInstalled(context)) {
            if (listener != null) {
                listener.onError(this, new WhatsAppClientNotExistException());
            }
            return;
        }
        if (listener != null) {
            listener.onSuccess(this);
        }
        Intent whatsapp = new Intent();
        whatsapp.setAction(Intent.ACTION_SEND);
        // The image path takes priority over the video path; text is sent only when both are
        // empty.
        if (!TextUtils.isEmpty(shareParams.getImagePath())) {
            whatsapp.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareParams.getImagePath())));
            whatsapp.setType("image/*");
        } else if (!TextUtils.isEmpty(shareParams.getVideoPath())) {
            whatsapp.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareParams.getVideoPath())));
            whatsapp.setType("video/*");
        } else {
            whatsapp.putExtra(Intent.EXTRA_TEXT, shareParams.getText());
            whatsapp.setType("text/plain");
        }
        whatsapp.setPackage("com.whatsapp");
        // NEW_TASK lets a non-Activity context start the target activity.
        whatsapp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity is null when nothing in that package accepts the send.
        if (whatsapp.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(whatsapp);
        } else {
            if (listener != null) {
                listener.onError(this, new Exception());
            }
        }
    }

    @Override
    public String getName() {
        return "WhatsApp";
    }

}
