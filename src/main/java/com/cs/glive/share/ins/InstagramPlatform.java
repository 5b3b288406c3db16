/*
 * Shares an image or video to Instagram through an ACTION_SEND intent aimed at its package. share
 * takes the first non-empty source in this order: local image path, local video path, image URL,
 * then the extra data as a video URL. Remote sources are downloaded by MediaDownloader, announced
 * to the media scanner, and then sent through the same shareImage or shareVideo path as local
 * files. Outcomes go to the listener from getListener, which may be null.
 */
package com.cs.glive.share.ins;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cs.glive.share.Platform;
import com.cs.glive.share.PlatformListener;
import com.cs.glive.share.util.AppInstallChecker;
import com.cs.glive.share.util.MediaDownloader;
import com.cs.glive.share.util.NetworkChecker;

import java.io.File;

public class InstagramPlatform extends Platform {

    @Override
    public void share(final Context context, ShareParams shareParams) {
        PlatformListener listener;

        // Checked before anything else, so a missing app is reported even when no source is set.
        if (!AppInstallChecker.isInstagramInstalled(context)) {
            listener = getListener();
            if (listener != null) {
                listener.onError(this, new InsClientNotExistException());
            }
            return;
        }

        String imagePath = shareParams.getImagePath();
        if (!TextUtils.isEmpty(imagePath)) {
            shareImage(context, imagePath);
            return;
        }

        // Reached only when the image path is empty, so an image path wins if both are set.
        String videoPath = shareParams.getVideoPath();
        if (!TextUtils.isEmpty(videoPath)) {
            shareVideo(context, videoPath);
            return;
        }

        String imageUrl = shareParams.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            listener = getListener();
            // With a listener present, an offline device gets NetworkErrorException and no
            // download is started.
            if (!NetworkChecker.isNetworkAvailable(context) && listener != null) {
                listener.onError(this, new NetworkErrorException());
                return;
            }
            downloadAndShareImage(context, imageUrl);
            return;
        }

        // The extra data field carries the remote video URL; if every source is empty, share
        // returns without calling the listener.
        String videoUrl = shareParams.getExtraData();
        if (!TextUtils.isEmpty(videoUrl)) {
            listener = getListener();
            if (!NetworkChecker.isNetworkAvailable(context) && listener != null) {
                listener.onError(this, new NetworkErrorException());
                return;
            }
            downloadAndShareVideo(context, videoUrl);
        }
    }

    /**
     * Success is reported right after startActivity returns, so it marks the launch of the share
     * screen, not its outcome.
     */
    private void shareImage(Context context, String imagePath) {
        PlatformListener listener = getListener();

        Intent instagram = new Intent(Intent.ACTION_SEND);
        instagram.setType("image/*");
        instagram.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        // Setting the package limits resolution to Instagram, so no chooser with other apps
        // appears.
        instagram.setPackage("com.instagram.android");
        // NEW_TASK is needed because the context may not be an Activity.
        instagram.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity returns null when nothing in that package accepts this send, which is
        // reported as a plain Exception.
        if (instagram.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(instagram);
            if (listener != null) {
                listener.onSuccess(this);
            }
        } else {
            if (listener != null) {
                listener.onError(this, new Exception());
            }
        }
    }

    /**
     * Same flow as shareImage, but with a video MIME type.
     */
    private void shareVideo(Context context, String videoPath) {
        PlatformListener listener = getListener();

        Intent instagram = new Intent(Intent.ACTION_SEND);
        instagram.setType("video/*");
        instagram.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
        instagram.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instagram.setPackage("com.instagram.android");
        if (instagram.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(instagram);
            if (listener != null) {
                listener.onSuccess(this);
            }
        } else {
            if (listener != null) {
                listener.onError(this, new Exception());
            }
        }
    }

    /**
     * The listener is captured now for the error path, while the success path goes through
     * shareImage, which reads getListener again.
     */
    private void downloadAndShareImage(final Context context, String imageUrl) {
        final PlatformListener listener = getListener();
        MediaDownloader.getInstance().downloadImage(imageUrl, new MediaDownloader.DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String path) {
                // The scan broadcast adds the downloaded file to the media store before it is
                // shared.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(path))));
                shareImage(context, path);
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    listener.onError(InstagramPlatform.this, e);
                }
            }
        });
    }

    /**
     * Video counterpart of downloadAndShareImage; the URL parameter is passed straight to
     * downloadVideo.
     */
    private void downloadAndShareVideo(final Context context, String imageUrl) {
        final PlatformListener listener = getListener();
        MediaDownloader.getInstance().downloadVideo(imageUrl, new MediaDownloader.DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String path) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(path))));
                shareVideo(context, path);
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    listener.onError(InstagramPlatform.this, e);
                }
            }
        });
    }

    @Override
    public String getName() {
        return "Instagram";
    }

}
