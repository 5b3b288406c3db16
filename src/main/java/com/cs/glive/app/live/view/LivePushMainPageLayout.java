package com.cs.glive.app.live.view;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import com.cs.glive.R;
import com.cs.glive.app.live.LiveCommonPresenter;
import com.cs.glive.view.sticker.StickerView;

/**
 * The anchor's page of a live room, over the camera preview: the common room views, the
 * publisher's bottom bar (message, beauty, united live, sound effects, share, more), the stickers
 * and the stub of the sticker text input. Its clicks go to the activity.
 */
public class LivePushMainPageLayout extends BaseLiveMainPageLayout {

    public ViewStub inputStub;
    private StickerView stickerView;

    public LivePushMainPageLayout(Context context, LiveCommonPresenter presenter, LiveCommonPresenter.LiveType liveType) {
        super(context, presenter, liveType);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bottomLayout = liveDifferentLayout.findViewById(R.id.bottom);
        inputStub = (ViewStub) liveDifferentLayout.findViewById(R.id.vs_sticker_input);
        int[] buttons = {R.id.btn_message_input, R.id.btn_effect, R.id.btn_united_live, R.id.btn_sound_effect,
                R.id.btn_share, R.id.btn_more};
        for (int id : buttons) {
            View button = liveDifferentLayout.findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
    }

    /**
     * The stickers lie over the room views and under the bottom bar; controlView (the header) is
     * hidden while a sticker is dragged.
     */
    public StickerView createStickerView(View controlView) {
        if (stickerView == null) {
            stickerView = new StickerView(context, this, controlView);
            addView(stickerView, indexOfChild(liveDifferentLayout),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return stickerView;
    }

    /** Back to the state of a live that has just begun: the bottom bar shown, no guide. */
    public void resetViews() {
        setBottomLayoutVisibility(View.VISIBLE);
        if (guideView != null) {
            guideView.setVisibility(View.GONE);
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
}
