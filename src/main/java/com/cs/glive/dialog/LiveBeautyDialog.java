/*
 * Bottom panel hosting a BeautyLayout for live beauty settings. onCreateDialog returns the
 * existing dialog when there is one, so a reused instance keeps its views. setupViews wires the
 * hosting activity as the BeautyCallBack and copies its current progress values into the sliders.
 * onDestroy reports the close through the layout.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

import com.cs.glive.R;
import com.cs.glive.app.live.view.BeautyLayout;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class LiveBeautyDialog extends BaseDialogFragment {
    private BeautyLayout beautyLayout;

    public void showBeautyDialog(FragmentManager fm) {
        show(fm, "LiveBeautyDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The same instance can be shown again through showBeautyDialog, so the dialog built the
        // first time is reused.
        if (dialog != null) {
            return dialog;
        }
        return createDialog(R.layout.live_beauty_layout, new DialogConfig()
                .setTheme(R.style.LiveBottomDialog)
                .setCancelOnTouchOutside(true)
                .setGravity(Gravity.BOTTOM)
                .setWidth(isValidState() ? ScreenUtil.screenHeight : ScreenUtil.screenWidth)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        );
    }

    @Override
    public void setupViews() {
        // If the inflated root is not a BeautyLayout, nothing is wired.
        if (contentView == null || !(contentView instanceof BeautyLayout)) {
            return;
        }
        beautyLayout = (BeautyLayout) contentView;
        boolean show_tab = false;
        if (getArguments() != null) {
            // The result is the inverse of the stored flag. If there are arguments and
            // "args_show_tab" is false or missing, the tabs get hidden. Without arguments they
            // stay.
            show_tab = !getArguments().getBoolean("args_show_tab");
        }
        if (show_tab) {
            beautyLayout.hideTabsAndLock();
        }
        if (getActivity() != null && getActivity() instanceof BeautyLayout.BeautyCallBack) {
            BeautyLayout.BeautyCallBack callBack = (BeautyLayout.BeautyCallBack) getActivity();
            beautyLayout.setBeautyCallBack(callBack);
            // Callback progress indices map to sliders as follows: 2 and 3 go to whitening, 0 to
            // eye zoom and 1 to face slim.
            beautyLayout.setBeautyWhiteProgress(callBack.getProgress(2), callBack.getProgress(3));
            beautyLayout.setEyeZoomProgress(callBack.getProgress(0));
            beautyLayout.setFaceSlimProgress(callBack.getProgress(1));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (beautyLayout != null) {
            // Runs only if setupViews got as far as assigning the layout.
            beautyLayout.reportClose();
        }
    }
}
