/*
 * Bottom panel hosting a StickerLayout. A reused instance returns its existing dialog, and
 * setupViews passes a BeautyCallBack host to the layout. The size depends on isValidState(), and
 * onDestroy reports the close through the layout.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;

import com.cs.glive.R;
import com.cs.glive.app.live.view.BeautyLayout;
import com.cs.glive.app.live.view.StickerLayout;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class LiveStickerDialog extends BaseDialogFragment {
    private StickerLayout stickerLayout;

    public void showStickerDialog(FragmentManager fm) {
        show(fm, "LiveFaceStickerDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the dialog built earlier, so showing the same instance again keeps its views.
        if (dialog != null) {
            return dialog;
        }
        return createDialog(R.layout.live_sticker_layout, new DialogConfig()
                .setTheme(R.style.LiveBottomDialog)
                .setCancelOnTouchOutside(true)
                .setGravity(Gravity.BOTTOM)
                .setWidth(isValidState() ? ScreenUtil.screenHeight : ScreenUtil.screenWidth)
                .setHeight(ScreenUtil.dp(isValidState() ? 120f : 92f))
        );
    }

    @Override
    public void setupViews() {
        // If the root view is not a StickerLayout, no callback is set and onDestroy reports
        // nothing.
        if(contentView == null || !(contentView instanceof StickerLayout)) {
            return;
        }
        stickerLayout = (StickerLayout) contentView;
        if (getActivity() != null && getActivity() instanceof BeautyLayout.BeautyCallBack) {
            stickerLayout.setBeautyCallBack((BeautyLayout.BeautyCallBack) getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stickerLayout != null) {
            // Runs only if setupViews assigned the layout.
            stickerLayout.reportClose();
        }
    }
}
