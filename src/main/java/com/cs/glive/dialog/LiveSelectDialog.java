/*
 * Bottom sheet with two choices: start a live broadcast or record a short video. onStart fades the
 * content in and slides both option layouts up with staggered delays and a small overshoot.
 * Tapping either icon requests camera, audio and storage permissions through RxPermissions; when
 * granted it opens MultiUnionPushActivity after filling LiveSessionState, or the short-video
 * recorder, and then dismisses. When denied it builds a dialog whose confirm button opens the
 * app's system settings page and whose dismissal also closes this sheet.
 */
package com.cs.glive.dialog;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.multiunion.anchor.MultiUnionPushActivity;
import com.cs.glive.app.shortvideo.record.activity.ShortVideoRecordActivity;
import com.cs.glive.common.analytics2.AfEvents;
import com.cs.glive.common.level.LiveSessionState;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.anim.Interpolators;
import com.cs.glive.view.dialog.CustomDialog;
import com.gau.go.gostaticsdk.util.ScreenUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class LiveSelectDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Computed once at class load: the pixel distance for 60 dp that both layouts start below
     * their resting place.
     */
    private static final int slideDistance = ScreenUtil.dp2px(60.0F);

    private View liveLayout;
    private View videoLayout;
    private CustomDialog permissionDialog;

    /**
     * Shows the dialog at once under a fixed tag and returns the shown instance.
     */
    public static LiveSelectDialog newInstance(FragmentManager fm, Bundle param) {
        LiveSelectDialog liveSelectDialog = new LiveSelectDialog();

        liveSelectDialog.setArguments(param);
        liveSelectDialog.show(fm, "LiveSelectDialogFragment");
        return liveSelectDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Resources resources = LiveApplication.getInstance().getResources();
        return createDialog(R.layout.dialog_live_select_layout, new DialogConfig()
                .setTheme(R.style.SimpleDialog)
                .setCancelOnTouchOutside(true)
                .setGravity(Gravity.BOTTOM)
                .setHeight(resources.getDimensionPixelSize(R.dimen.live_select_dialog_height))
                .setWidth(LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setupViews() {
        liveLayout = contentView.findViewById(R.id.layout_live);
        videoLayout = contentView.findViewById(R.id.layout_video);

        findView(R.id.icon_live).setOnClickListener(this);
        findView(R.id.icon_video).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Alpha is set to 0 before the animator starts so the content does not flash at full
        // opacity first.
        contentView.setAlpha(0);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(contentView, "alpha", 0, 1);
        alphaAnim.setDuration(250);
        alphaAnim.start();

        liveLayout.setTranslationY(slideDistance);
        // Keyframes: start slideDistance below, rise to rest, overshoot upward by a quarter,
        // settle. With slideDistance 150 px the overshoot is -37 px, because 150 / 4 is integer
        // division.
        ObjectAnimator slideUpLive = ObjectAnimator.ofFloat(liveLayout, "translationY",
                slideDistance,
                0,
                -slideDistance / 4,
                0);
        slideUpLive.setDuration(500);
        slideUpLive.setInterpolator(Interpolators.create(5, 0));
        // The video layout starts 71 ms after the live layout (142 vs 71), so the two options rise
        // one after the other.
        slideUpLive.setStartDelay(71);
        slideUpLive.start();

        videoLayout.setTranslationY(slideDistance);
        ObjectAnimator slideUpVideo = ObjectAnimator.ofFloat(videoLayout, "translationY",
                slideDistance,
                0,
                -slideDistance / 4,
                0);
        slideUpVideo.setDuration(500);
        slideUpVideo.setInterpolator(Interpolators.create(5, 0));
        slideUpVideo.setStartDelay(142);
        slideUpVideo.start();
    }

    @Override
    public void onClick(View view) {
        // Type codes: 1 opens video recording and 2 opens the live room; checkPermissionAndOpen
        // maps them back.
        switch (view.getId()) {
            case R.id.icon_video:
                checkPermissionAndOpen(1);
                break;
            case R.id.icon_live:
                checkPermissionAndOpen(2);
                break;
        }
    }

    @SuppressLint("CheckResult")
    protected void checkPermissionAndOpen(final int type) {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        // RxPermissions emits a single true only when all three permissions are granted, otherwise
        // false.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // A granted result with any type other than 1 or 2 does nothing.
                        if (!granted) {
                            showPermissionDeniedDialog();
                        } else if (type == 2) {
                            openLiveRoom();
                        } else if (type == 1) {
                            openVideoRecord();
                        }
                    }
                });
    }

    /**
     * Any way of dismissing this dialog also dismisses the bottom sheet through the listener set
     * below.
     */
    private void showPermissionDeniedDialog() {
        permissionDialog = new CustomDialog(getActivity());
        permissionDialog.addTitleAndMessage("", "");
        permissionDialog.addTitleAndMessage(getString(R.string.live_remind), getString(R.string.tip_permission_miss));

        permissionDialog.setCanceledOnTouchOutside(true);
        permissionDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system details screen for this app's package, where permissions can be
                // granted by hand.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                startActivity(intent);
            }
        });

        permissionDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
            }
        });

        permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismiss();
            }
        });
    }

    private void openLiveRoom() {
        // On an unsupported device a toast is shown and the sheet stays open.
        if (!DeviceInfo.isSupportedForBroadcast()) {
            ToastUtils.showToastRes(R.string.toast_not_support_live);
            return;
        }
        // The user id is written as room id first, then overwritten by the room number, so the
        // room number is what remains set.
        AfEvents.trackPublish(UserProfile.getInstance().getUserId());
        LiveSessionState.setRoomId(UserProfile.getInstance().getUserId());
        LiveSessionState.setRoomTitle(UserProfile.getInstance().getUserId());
        LiveSessionState.setRoomCover("");
        LiveSessionState.setRoomId(String.valueOf(UserProfile.getInstance().getRoomNumber()));

        Intent intent = new Intent(getActivity(), MultiUnionPushActivity.class);
        startActivity(intent);
        dismiss();
    }

    private void openVideoRecord() {
        ShortVideoRecordActivity.start(getActivity(), "17", -1);
        dismiss();
    }
}
