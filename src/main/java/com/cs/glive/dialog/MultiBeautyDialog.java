/*
 * Shows a bottom sheet with a live camera preview and beauty sliders, so the user can tune effects
 * and then save them. Building the views starts a TXLivePusher preview, and each texture the
 * pusher passes to the process callback goes through a BeautyController. Slider and filter
 * callbacks from BeautyLayout write values into that same controller, and the preview renders
 * them. Apply saves the controller's settings, closes the sheet and notifies the ApplyListener.
 * Dismissing stops the camera preview and unhooks the texture callback, and destroying the
 * fragment releases the controller.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.FilterItem;
import com.cs.glive.app.live.view.BeautyLayout;
import com.cs.glive.app.multiunion.common.b.BeautyController;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.gau.go.gostaticsdk.util.ScreenUtil;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class MultiBeautyDialog extends BaseDialogFragment implements View.OnClickListener, BeautyLayout.BeautyCallBack {
    public static final String TAG = "t";
    private TXLivePusher pusher;
    private TXCloudVideoView videoView;
    private BeautyLayout beautyLayout;

    private ApplyListener listener;

    private BeautyController beautyProcessor;

    /**
     * Builds the dialog and attaches the listener before showing it under TAG, so an Apply tap can
     * reach the listener.
     */
    public static MultiBeautyDialog showDialog(FragmentManager manager, ApplyListener listener) {
        MultiBeautyDialog dialog = new MultiBeautyDialog();
        dialog.setApplyListener(listener);
        dialog.show(manager, TAG);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If the base class already holds a dialog, that dialog is returned instead of inflating a
        // second one.
        if (dialog != null) {
            return dialog;
        }
        // Bottom-anchored sheet that closes on an outside tap and wraps its content in height. Its
        // width is the screen height when isValidState() is true and the screen width otherwise.
        return createDialog(R.layout.dialog_multi_beauty_adjust, new BaseDialogFragment.DialogConfig()
                .setTheme(R.style.LiveBottomDialog)
                .setCancelOnTouchOutside(true)
                .setGravity(Gravity.BOTTOM)
                .setWidth(isValidState() ? ScreenUtil.screenHeight : ScreenUtil.screenWidth)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setupViews() {
        videoView = (TXCloudVideoView) findView(R.id.adjust_video_view);
        beautyLayout = (BeautyLayout) findView(R.id.live_beauty_layout);
        // The preview must start before the sliders are filled, because startPreview creates the
        // BeautyController. Until the controller exists, getProgress returns 0 for every type, so
        // the sliders would open at zero.
        startPreview();
        // Type 2 and 3 values go to the whitening control, type 1 to face slim and type 0 to eye
        // zoom.
        beautyLayout.setBeautyWhiteProgress(getProgress(2), getProgress(3));
        beautyLayout.setFaceSlimProgress(getProgress(1));
        beautyLayout.setEyeZoomProgress(getProgress(0));
        beautyLayout.setBeautyCallBack(this);

        View applyButton = findView(R.id.adjust_apply);
        // The apply view is optional in the layout. Without it the sheet can still be closed by an
        // outside touch, but saveSettings is never called.
        if (applyButton != null) {
            applyButton.setOnClickListener(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stopping the preview also clears the process listener, so the pusher no longer calls
        // into this fragment's controller.
        stopPreview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller is only created in startPreview, so it is null if the views were never
        // set up.
        if (beautyProcessor != null) {
            beautyProcessor.release();
        }
        if (beautyLayout != null) {
            beautyLayout.reportClose();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.adjust_apply) {
            // Settings are saved before the sheet is closed and before the listener is told, so
            // onApply runs after the save call.
            if (beautyProcessor != null) {
                beautyProcessor.saveSettings();
            }
            dismiss();
            if (listener != null) {
                listener.onApply();
            }

            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_multi_brauty_apply"));
        }
    }

    @Override
    public void onFilterChanged(FilterItem filterItem) {
        if (beautyProcessor != null) {
            beautyProcessor.applyEffect(filterItem);
        }
    }

    @Override
    public void onStartTracking(int type) {

    }

    @Override
    public void onProgressChanged(int type, int progress) {
        if (beautyProcessor != null) {
            beautyProcessor.setBeautyValue(type, progress);
        }
    }

    @Override
    public int getProgress(int type) {
        if (beautyProcessor != null) {
            return beautyProcessor.getBeautyValue(type);
        }
        return 0;
    }

    private void startPreview() {
        // The pusher and its controller are built once per fragment. A later call only re-attaches
        // the callback and restarts the preview.
        if (pusher == null) {
            createPusher();
            beautyProcessor = new BeautyController(pusher);
        }
        pusher.setVideoProcessListener(new TXLivePusher.VideoCustomProcessListener() {
            @Override
            public int onTextureCustomProcess(int i, int i1, int i2) {
                if (beautyProcessor != null) {
                    return beautyProcessor.process(i, i1, i2);
                }
                return i;
            }

            @Override
            public void onDetectFacePoints(float[] floats) {

            }

            @Override
            public void onTextureDestoryed() {
                // When the pusher reports its texture destroyed, the controller's start is called
                // again.
                if (beautyProcessor != null) {
                    beautyProcessor.start();
                }
            }
        });

        pusher.startCameraPreview(videoView);
    }

    private void stopPreview() {
        if (pusher != null) {
            pusher.stopCameraPreview(false);
            pusher.setVideoProcessListener(null);
        }
    }

    private void createPusher() {
        // Sets up a pusher used for the preview. The quality preset is set on the pusher;
        // resolution, bitrate, nearest-IP selection and touch focus are set on its config, which
        // is then written back with setConfig.
        pusher = new TXLivePusher(getActivity());
        pusher.setVideoQuality(5, false, false);
        TXLivePushConfig mPushConfig = pusher.getConfig();
        mPushConfig.setVideoResolution(19);

        mPushConfig.setVideoBitrate(150);

        mPushConfig.enableNearestIP(false);
        mPushConfig.setTouchFocus(false);
        pusher.setConfig(mPushConfig);
    }

    public void setApplyListener(ApplyListener listener) {
        this.listener = listener;
    }

    /**
     * Notified after the user taps Apply, once the settings have been saved and dismiss has been
     * requested.
     */
    public interface ApplyListener {
        void onApply();
    }
}
