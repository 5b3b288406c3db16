/*
 * Bottom panel hosting an ExposureLayout. A reused instance returns its existing dialog, and
 * setupViews passes a BeautyCallBack host to the layout as its seek bar callback. onDestroy
 * reports the close through the layout.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;

import com.cs.glive.R;
import com.cs.glive.app.live.view.BeautyLayout;
import com.cs.glive.app.live.view.ExposureLayout;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class LiveExposureDialog extends BaseDialogFragment {
    private ExposureLayout exposureLayout;

    public void showExposureDialog(FragmentManager fm) {
        show(fm, "LiveExposureDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the dialog built earlier, so showing the same instance again keeps its views.
        if (dialog != null) {
            return dialog;
        }
        return createDialog(R.layout.live_exposure_layout, new DialogConfig()
                .setTheme(R.style.LiveBottomDialog)
                .setCancelOnTouchOutside(true)
                .setGravity(Gravity.BOTTOM)
                .setWidth(isValidState() ? ScreenUtil.screenHeight : ScreenUtil.screenWidth)
                .setHeight(ScreenUtil.dp(80f))
        );
    }

    @Override
    public void setupViews() {
        // If the root view is not an ExposureLayout, no callback is set and onDestroy reports
        // nothing.
        if(contentView == null || !(contentView instanceof ExposureLayout)) {
            return;
        }
        exposureLayout = (ExposureLayout) contentView;
        if (getActivity() != null && getActivity() instanceof BeautyLayout.BeautyCallBack) {
            exposureLayout.setSeekBarCallback((BeautyLayout.BeautyCallBack) getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exposureLayout != null) {
            // Runs only if setupViews assigned the layout.
            exposureLayout.reportCloseLight();
        }
    }
}
