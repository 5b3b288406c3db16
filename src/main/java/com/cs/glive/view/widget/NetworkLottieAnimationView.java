/*
 * Plays a Lottie animation whose files sit on disk in a folder named cacheRoot + animName, and
 * downloads them when they are missing. setResource must be called first to supply the four
 * parameters. isResourceReady checks that data.json can be opened, and queues a download when it
 * can't. loadAnimation parses data.json, serves images from the sibling images folder, and plays
 * the result. If the file is absent, it instead registers a dispatcher listener that retries
 * loading once a matching download task reports pending; that listener is dropped when the
 * resource changes or the view detaches.
 */
package com.cs.glive.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.cs.glive.R;
import com.cs.glive.app.live.bean.DownloadBean;
import com.cs.glive.app.live.view.LiveLottieAnimationView;
import com.cs.glive.common.download.DownloadDispatcher;
import com.cs.glive.common.download.DownloadListener2;
import com.cs.glive.manager.DownloadManager;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class NetworkLottieAnimationView extends LiveLottieAnimationView {
    private String resourceId;
    private String url;
    /**
     * Joined directly to animName with no separator added, so it must end with a path separator;
     * e.g. root "cache/" and name "heart" give folder "cache/heart", which holds data.json and
     * images/.
     */
    private String cacheRoot;
    private String animName;
    private DownloadListener2 downloadListener;
    /**
     * Set once the download listener has been registered and the download started; nothing in this
     * class clears it, so loadAnimation's download branch runs at most once per view.
     */
    private boolean downloadListenerAdded;

    public NetworkLottieAnimationView(Context context) {
        super(context);
    }

    public NetworkLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stops any running view animation and drops the previous resource's download listener before
     * switching, so events for the old resource no longer reach this view. Nothing is loaded here;
     * isResourceReady or loadAnimation must be called afterwards.
     */
    public void setResource(String resourceId, String url, String cacheRoot, String animName) {
        clearAnimation();
        unregisterDownloadListener();
        this.resourceId = resourceId;
        this.url = url;
        this.cacheRoot = cacheRoot;
        this.animName = animName;
    }

    /**
     * All four parameters must be non-empty; otherwise an error is logged and both public callers
     * return false.
     */
    private boolean isParamsValid() {
        if (TextUtils.isEmpty(animName) || TextUtils.isEmpty(cacheRoot) || TextUtils.isEmpty(resourceId) || TextUtils.isEmpty(url)) {
            LogUtils.logError("NetworkLottieAnimationView", "param error!");
            return false;
        }

        return true;
    }

    /**
     * Opens data.json only as a readability probe and closes it straight away. When it can't be
     * opened, a download of the resource is queued and false is returned, so callers can poll this
     * while waiting.
     */
    public boolean isResourceReady() {
        if (!isParamsValid()) {
            return false;
        }

        File file = new File(cacheRoot + animName);
        File animFile = new File(file, "data.json");

        FileInputStream in = null;

        if (animFile.exists()) {
            try {
                in = new FileInputStream(animFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        boolean opened = in != null;
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!opened || !file.exists()) {
            DownloadManager.getInstance().startDownload(new DownloadBean(url, animName, resourceId, cacheRoot));
            return false;
        }

        return true;
    }

    public boolean loadAnimation() {
        // The context is cast to Activity, so the view must be created with an Activity context; a
        // finished or destroyed activity makes this return false without loading.
        if (!SystemHelper.isActivityAlive((android.app.Activity) getContext())) {
            return false;
        }

        if (!isParamsValid()) {
            return false;
        }

        // Resets progress to the start before the new composition is applied.
        setProgress(0.0f);

        File file = new File(cacheRoot + animName);
        File animFile = new File(file, "data.json");

        FileInputStream in = null;

        if (animFile.exists()) {
            try {
                in = new FileInputStream(animFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (in != null && file.exists()) {
            final String imagesDir = file.getAbsolutePath() + "/images";

            // Lottie asks this delegate for each image asset; files are looked up by the asset's
            // file name inside the images folder next to data.json.
            setImageAssetDelegate(new ImageAssetDelegate() {
                @Override
                public Bitmap fetchBitmap(LottieImageAsset lottieImageAsset) {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inScaled = true;
                    //noinspection MagicNumber
                    opt.inDensity = 160;
                    try {
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(imagesDir + File.separator + lottieImageAsset.getFileName() + File.separator, opt);
                            if (bitmap != null) {
                                return bitmap;
                            }
                        } catch (Error error) {
                            error.printStackTrace();
                        }
                    } catch (Throwable throwable) {
                        BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
                        throw throwable;
                    }
                    // fall back to a transparent image when the asset can't be decoded
                    return BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
                }
            });

            // Parsing runs asynchronously, so true means loading has started. The callback later
            // applies the composition and starts playback, swallowing any exception.
            LottieComposition.Factory.fromInputStream(in, new OnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(final LottieComposition composition) {
                    try {
                        setComposition(composition);
                        playAnimation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            return true;
        } else {
            // No readable data.json yet: register a single listener with the dispatcher, queue the
            // download, and report false.
            if (!downloadListenerAdded) {
                if (downloadListener == null) {
                    downloadListener = new DownloadListener2(url) {
                        @Override
                        public void onPending(BaseDownloadTask task) {
                            // Treats each task's tag as the DownloadBean it was started with; only
                            // tasks whose resource id matches this view's current resourceId
                            // trigger a reload. The retry is posted to the view's queue and
                            // removes the listener first, so it fires once.
                            DownloadBean downloadBean = (DownloadBean) task.getTag();
                            if (downloadBean != null && !TextUtils.isEmpty(NetworkLottieAnimationView.this.resourceId)
                                    && NetworkLottieAnimationView.this.resourceId.equals(downloadBean.getResourceId())) {
                                NetworkLottieAnimationView.this.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        unregisterDownloadListener();
                                        loadAnimation();
                                    }
                                });
                            }
                        }
                    };
                    DownloadDispatcher.getInstance().addListener(downloadListener);
                }

                downloadListenerAdded = true;

                DownloadManager.getInstance().startDownload(new DownloadBean(url, animName, resourceId, cacheRoot));
            }

            return false;
        }
    }

    /**
     * Repeated calls are no-ops once the listener has been removed and nulled.
     */
    public void unregisterDownloadListener() {
        if (downloadListener != null) {
            DownloadDispatcher.getInstance().removeListener(downloadListener);
            downloadListener = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener on detach stops the dispatcher from reaching a view that is no
        // longer on screen.
        unregisterDownloadListener();
        super.onDetachedFromWindow();
    }
}
