/*
 * Shows a preview of either a screenshot image or a looping recorded video, and lets the user
 * share it to a chosen platform. One of the two static show methods passes the path and preview
 * size as arguments. onAfterInit reads them, sizes the preview and picks image or video mode, with
 * the screenshot path taking precedence. Platform clicks set platformTag and hand the path to
 * ShareHelper, whose callbacks arrive on shareListener; it tracks the outcome and marks a
 * successful share. Closing an unshared recording asks for confirmation first, and onDismiss
 * clears the static isShowing flag so another preview can open.
 */
package com.cs.glive.app.capture.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.api.UserApi;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.app.live.view.SimpleVideoView;
import com.cs.glive.app.share.ShareHelper;
import com.cs.glive.app.share.bean.ShareBean;
import com.cs.glive.common.constant.ExperienceType;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.manager.ChatRoomManager;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.share.Platform;
import com.cs.glive.share.PlatformListener;
import com.cs.glive.share.ins.InsClientNotExistException;
import com.cs.glive.share.line.LineClientNotExistException;
import com.cs.glive.share.whatsapp.WhatsAppClientNotExistException;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.dialog.CustomDialog;

/**
 * Acts as its own key and click listener.
 */
public class SharePreviewDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener {

    public static final String TAG = "b";
    private RelativeLayout previewLayout;
    private ImageView shotView;
    private SimpleVideoView videoView;

    private String shotPath;
    private String recordPath;
    /**
     * Platform key set by each platform click; shareListener reads it to tag tracked events with
     * ShareHelper's platform code.
     */
    private String platformTag;
    private Activity activity;
    /**
     * Set on the first successful share; once true, close and Back dismiss without the give-up
     * prompt.
     */
    private boolean shared;
    private LinearLayout container;
    private View lineButton;
    private View twitterButton;
    /**
     * Give-up confirmation dialog, kept so that onDismiss can close it if it is still showing.
     */
    private CustomDialog progressDialog;

    /**
     * Static across instances: set when a show method opens a dialog and cleared in onDismiss, so
     * the show methods ignore calls while a preview is open.
     */
    private static boolean isShowing;

    /**
     * Callback for platform shares. Each branch first resets ShareHelper's sharing state, and all
     * toast and UI work is posted to the main thread.
     */
    private PlatformListener shareListener = new PlatformListener() {
        @Override
        public void onSuccess(Platform platform) {
            ShareHelper.resetSharing();
            shared = true;
            // Reports SHARE experience through UserApi; expListener only logs the outcome.
            UserApi.reportExperience(ExperienceType.SHARE, expListener);
            LiveApplication.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(platform.getName() + activity.getString(R.string.share_success));
                    // Only hosts that implement LiveViewHost get their share counter incremented.
                    if (getActivity() instanceof LiveViewHost) {
                        ((LiveViewHost) getActivity()).getPresenter().incrementCount("LIVING_SHARE_COUNT");
                    }

                    // A recording share also sends a guest invite built from ShareBean(3). In both
                    // success and failure events, param1 is 3 for recordings and 2 for
                    // screenshots.
                    if (!TextUtils.isEmpty(recordPath)) {
                        ChatRoomManager.getInstance().sendGuestInvite(GsonUtils.toJson(new ShareBean(3)));
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_room_share_succ")
                                .setParam1("3").setParam2("2")
                                .setPlatform(ShareHelper.getPlatformCode(platformTag)));
                    } else {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_room_share_succ")
                                .setParam1("2").setParam2("2")
                                .setPlatform(ShareHelper.getPlatformCode(platformTag)));
                    }
                }
            });
        }

        @Override
        public void onError(Platform platform, final Throwable throwable) {
            LogUtils.logError(TAG, "share failed : " + throwable.toString());
            ShareHelper.resetSharing();
            if (!TextUtils.isEmpty(recordPath)) {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_room_share_fail")
                        .setParam1("3").setParam2("2")
                        .setPlatform(ShareHelper.getPlatformCode(platformTag)));
            } else {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_room_share_fail")
                        .setParam1("2").setParam2("2")
                        .setPlatform(ShareHelper.getPlatformCode(platformTag)));
            }

            LiveApplication.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (throwable instanceof InsClientNotExistException) {
                        ToastUtils.showToast(LiveApplication.getInstance().getString(R.string.share_ins_fail));
                    } else if (throwable instanceof LineClientNotExistException) {
                        ToastUtils.showToast(LiveApplication.getInstance().getString(R.string.share_line_fail));
                    } else if (throwable instanceof WhatsAppClientNotExistException) {
                        ToastUtils.showToast(LiveApplication.getInstance().getString(R.string.share_whatsapp_fail));
                    } else {
                        ToastUtils.showToast(platform.getName() + LiveApplication.getInstance().getString(R.string.share_fail));
                    }
                }
            });
        }

        @Override
        public void onCancel(Platform platform) {
            ShareHelper.resetSharing();
            LiveApplication.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastRes(R.string.share_cancel);
                }
            });
        }
    };
    /**
     * Only logs the result of the experience report.
     */
    private NetworkManager.ErrorCallback expListener = new NetworkManager.ErrorCallback() {

        @Override
        public void onComplete() {
            LogUtils.logDebug(TAG, "分享增加经验成功");
        }

        @Override
        public void onFailure(int status, String message) {
            LogUtils.logDebug(TAG, "分享增加经验错误 ：" + status);
        }
    };

    /**
     * Opens a screenshot preview unless one is already showing; a call made while a preview is
     * open is ignored and not tracked.
     */
    public static void showScreenshot(FragmentManager manager, String path, int previewWidth, int
            previewHeight) {
        if (!isShowing) {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_room_record_share"));
            SharePreviewDialog dialog = new SharePreviewDialog();
            Bundle bundle = new Bundle();
            bundle.putString("screen_shot_pic", path);
            bundle.putInt("preview_width", previewWidth);
            bundle.putInt("preview_height", previewHeight);
            dialog.setArguments(bundle);
            dialog.show(manager, TAG);
            isShowing = true;
        }
    }

    /**
     * Same as showScreenshot, but stores the path under screen_record, which switches onAfterInit
     * to video mode.
     */
    public static void showRecording(FragmentManager manager, String path, int previewWidth, int
            previewHeight) {
        if (!isShowing) {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_room_record_share"));
            SharePreviewDialog dialog = new SharePreviewDialog();
            Bundle bundle = new Bundle();
            bundle.putString("screen_record", path);
            bundle.putInt("preview_width", previewWidth);
            bundle.putInt("preview_height", previewHeight);
            dialog.setArguments(bundle);
            dialog.show(manager, TAG);
            isShowing = true;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Registers onKey so that Back goes through the give-up check.
        Dialog dialog = createDialog(R.layout.live_share_preview, new DialogConfig().setTheme(R.style.dialog));
        dialog.setOnKeyListener(this);
        return dialog;
    }

    @Override
    public void setupViews() {
        previewLayout = (RelativeLayout) contentView.findViewById(R.id.live_share_preview_layout);
        shotView = (ImageView) contentView.findViewById(R.id.live_shot_screen);
        videoView = (SimpleVideoView) contentView.findViewById(R.id.live_record_video);
        //设置分享面板
        contentView.findViewById(R.id.live_share_layout).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.share_preview_close).setOnClickListener(this);
        View view = contentView.findViewById(R.id.live_share_layout);
        view.findViewById(R.id.share_facebook).setOnClickListener(this);
        twitterButton = view.findViewById(R.id.share_twitter);
        twitterButton.setOnClickListener(this);
        findView(R.id.share_instagram).setOnClickListener(this);
        lineButton = view.findViewById(R.id.share_line);
        lineButton.setOnClickListener(this);
        view.findViewById(R.id.share_whatapp).setOnClickListener(this);
        view.findViewById(R.id.share_more).setOnClickListener(this);
        // The copy-link button is always hidden in this dialog.
        view.findViewById(R.id.share_copylink).setVisibility(View.GONE);

        container = (LinearLayout) findView(R.id.share_linearlayout);
        activity = getActivity();
    }

    @Override
    public void onAfterInit() {
        // Both show methods set preview_width and preview_height but only one of the two path
        // keys, so the other path reads as null.
        Bundle arg = getArguments();
        shotPath = arg.getString("screen_shot_pic");
        recordPath = arg.getString("screen_record");
        int previewWidth = arg.getInt("preview_width");
        int previewHeight = arg.getInt("preview_height");
        adjustPreviewSize(previewWidth, previewHeight);

        // Screenshot mode wins when both paths are set; with neither path set, both views keep
        // their layout visibility.
        if (!TextUtils.isEmpty(shotPath)) {
            shotView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            ImageLoader.loadFragmentImageNoCache(this, shotPath, shotView);
        } else if (!TextUtils.isEmpty(recordPath)) {
            videoView.setVisibility(View.VISIBLE);
            shotView.setVisibility(View.GONE);
            // Video mode hides Line, whose click handler shares only shotPath.
            lineButton.setVisibility(View.GONE);
            // Twitter is also hidden when the product of these two values exceeds 1024 * 1280 =
            // 1,310,720.
            if (com.gau.go.gostaticsdk.f.b.d * com.gau.go.gostaticsdk.f.b.c_3 > 1024 * 1280) {
                twitterButton.setVisibility(View.GONE);
            }
            videoView.setSource(recordPath);
            videoView.setIsLooping(true);
            // For video mode the share-button container is re-centered at wrap-content size.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                    .LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            container.setLayoutParams(params);
        }
    }

    /**
     * Sets the height from b.d minus a(134.0F) and b.g. The width is that height minus the a(8.0F)
     * padding, scaled by the preview's aspect ratio and truncated, with the padding then added
     * back. For example, 984 px at 720 x 1280 gives 984 * 720 / 1280 = 553.5, truncated to 553. A
     * previewHeight of 0 makes the float division infinite or NaN before the int cast.
     */
    private void adjustPreviewSize(int previewWidth, int previewHeight) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
        params.height = com.gau.go.gostaticsdk.f.b.d - com.gau.go.gostaticsdk.f.b.a(134.0F)
                - com.gau.go.gostaticsdk.f.b.g;
        params.width = params.height - com.gau.go.gostaticsdk.f.b.a(8.0F);
        params.width = (int) ((float) params.width * previewWidth / previewHeight) + com.gau.go.gostaticsdk.f.b.a(8.0F);
    }

    @Override
    public void onClick(View v) {
        // Drops clicks that the shared throttle rejects.
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }

        switch (v.getId()) {
            case R.id.share_facebook:
                // Each platform case stores platformTag before sharing so that the listener's
                // events carry it; image sharing is preferred whenever shotPath is set.
                platformTag = "SHARE_PLATFORM_FB";
                if (shotPath != null) {
                    ShareHelper.shareImageToPlatform(getActivity(), "Facebook", shotPath, shareListener);
                } else if (recordPath != null) {
                    ShareHelper.shareVideoToPlatform(getActivity(), "Facebook", recordPath, shareListener);
                }
                break;
            case R.id.share_instagram:
                platformTag = "SHARE_PLATFORM_INSTAGRAM";
                if (shotPath != null) {
                    ShareHelper.shareImageToPlatform(getActivity(),"Instagram", shotPath, shareListener);
                } else if (recordPath != null) {
                    ShareHelper.shareVideoToPlatform(getActivity(),"Instagram", recordPath, shareListener);
                }
                break;
            case R.id.share_twitter:
                platformTag = "SHARE_PLATFORM_TWITTER";
                if (shotPath != null) {
                    ShareHelper.shareImageToPlatform(getActivity(),"Twitter", shotPath, shareListener);
                } else if (recordPath != null) {
                    ShareHelper.shareVideoToPlatform(getActivity(),"Twitter", recordPath, shareListener);
                }
                break;
            case R.id.share_line:
                platformTag = "SHARE_PLATFORM_LINE";
                // Line shares the image path only; its button is hidden in video mode.
                ShareHelper.shareImageToPlatform(getActivity(),"Line", shotPath, shareListener);
                break;
            case R.id.share_whatapp:
                platformTag = "SHARE_PLATFORM_WHATAPP";
                if (shotPath != null) {
                    ShareHelper.shareImageToPlatform(getActivity(),"WhatsApp", shotPath, shareListener);
                } else if (recordPath != null) {
                    ShareHelper.shareVideoToPlatform(getActivity(),"WhatsApp", recordPath, shareListener);
                }
                break;
            case R.id.share_more:
                // Skipped while a platform share is still in progress. It calls ShareHelper
                // without shareListener, so it never sets shared.
                if (ShareHelper.isSharing()) {
                    return;
                }
                if (shotPath != null) {
                    ShareHelper.shareImage((Context) getActivity(), shotPath);
                } else if (recordPath != null) {
                    ShareHelper.shareAudio(getActivity(), recordPath);
                }
                break;
            case R.id.share_preview_close:
                // An unshared recording needs confirmation before closing; screenshots and
                // recordings that have been shared close at once.
                if (!TextUtils.isEmpty(recordPath) && !shared) {
                    showGiveUpConfirm();
                } else {
                    dismiss();
                }
                break;
        }
    }


    /**
     * Builds a new confirm dialog on each call. The positive button's handler does nothing here;
     * the negative one dismisses this preview, and onDismiss then closes the confirm dialog.
     */
    public void showGiveUpConfirm() {
        progressDialog = new CustomDialog(getActivity());
        progressDialog.show();
        progressDialog.addTitleAndMessage((CharSequence) LiveApplication.getInstance().getString(R.string.live_remind),
                (CharSequence) LiveApplication.getInstance().getString(R.string.screen_record_give_up));
        // Outside taps do not close the confirmation.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setPositiveButton(R.string.screen_record_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        progressDialog.setNegativeButton(R.string.screen_record_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // isShowing is cleared here, so it resets on every dismissal path.
        super.onDismiss(dialog);
        isShowing = false;
        if (activity instanceof LivePlayerActivity) {
            // From Lollipop on the activity restores its full controls; older versions only hide
            // them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((LivePlayerActivity) activity).restoreControlsFull();
            } else {
                ((LivePlayerActivity) activity).hideControls();
            }
        }
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // On the first Back release the key is always consumed: unshared recordings get the
        // prompt, and anything else is dismissed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
            if (!TextUtils.isEmpty(recordPath) && !shared) {
                showGiveUpConfirm();
            } else {
                dismiss();
            }
            return true;
        }
        return false;
    }
}
