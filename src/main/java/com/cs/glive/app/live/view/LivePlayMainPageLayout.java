package com.cs.glive.app.live.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.cs.glive.R;
import com.cs.glive.app.live.LiveCommonPresenter;

/**
 * The viewer's page of a room, over the video: the common room views and the player's bottom bar
 * (message, gift, share, more). Its clicks go to the activity.
 */
public class LivePlayMainPageLayout extends BaseLiveMainPageLayout {

    private View shareTip;
    private PopupWindow popup;

    public LivePlayMainPageLayout(Context context, LiveCommonPresenter presenter, LiveCommonPresenter.LiveType liveType) {
        super(context, presenter, liveType);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bottomLayout = liveDifferentLayout.findViewById(R.id.bottom);
        shareTip = liveDifferentLayout.findViewById(R.id.share_tip);
        int[] buttons = {R.id.btn_message_input, R.id.btn_gift, R.id.btn_share, R.id.btn_more};
        for (int id : buttons) {
            View button = liveDifferentLayout.findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
    }

    /**
     * value runs from 0 (the page in place) to 1 (scrolled away): the bar fades out with it.
     */
    @Override
    public void setViewByValue(float value) {
        if (bottomLayout != null) {
            bottomLayout.setAlpha(1f - value);
        }
    }

    @Override
    public View getBottomLayout() {
        return bottomLayout;
    }

    public void setShareTipVisibility(int visibility) {
        if (shareTip != null) {
            shareTip.setVisibility(visibility);
        }
    }

    public boolean isPopupShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismissPopup() {
        if (isPopupShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void release() {
        dismissPopup();
    }
}
