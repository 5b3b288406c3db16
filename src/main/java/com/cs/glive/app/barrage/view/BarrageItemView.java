/*
 * Draws one barrage: sender name, level, message text and avatar, styled by the barrage type code.
 * Child views are bound in onFinishInflate, so setBarrage and setType must only run after
 * inflation; AdvancedBarrageView reuses one instance for every message it shows.
 */
package com.cs.glive.app.barrage.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.barrage.model.BarrageMessage;
import com.cs.glive.app.live.view.AvatarLayout;
import com.cs.glive.view.LevelTextView;

public class BarrageItemView extends RelativeLayout {
    private TextView senderName, contentText;
    private AvatarLayout avatar;
    private LevelTextView levelText;
    private Context context;
    private View contentBackground;

    public BarrageItemView(Context context) {
        this(context, null);
    }

    public BarrageItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context is kept for loading drawables in setType.
     */
    public BarrageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        senderName = (TextView) findViewById(R.id.danmu_sender_name);
        contentText = (TextView) findViewById(R.id.danmu_content);
        avatar = (AvatarLayout) findViewById(R.id.iv_host_avatar);
        levelText = (LevelTextView) findViewById(R.id.ltv_viewer_level);
        contentBackground = findViewById(R.id.rl_danmu_content);
    }

    /**
     * Rejects null with IllegalArgumentException, then applies the type styling before filling the
     * text fields.
     */
    public void setBarrage(BarrageMessage message) {
        if (message == null) {
            throw new IllegalArgumentException("info can't be null");
        }
        setType(message.getDanmuType());
        senderName.setText(message.getUserName());
        levelText.setLevel(message.getUserLevel());
        contentText.setText(message.getMessage());
        // A pre-loaded bitmap wins; otherwise the avatar is loaded from the user info. If neither
        // branch runs, the avatar keeps whatever the previous message set.
        if (message.getHeadPicBitmap() != null) {
            avatar.setGuestData(message.getUserInfo(), message.getHeadPicBitmap());
        } else if (message.getUserAvatar() != null) {
            avatar.setData(message.getUserInfo());
        }
    }

    // 0 = simple, 1 = advanced, 2 = level barrage
    public void setType(int type) {
        // Unknown codes change nothing, so a reused view keeps the previous message's colors and
        // background.
        switch (type) {
            case 0:
                contentText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                contentBackground.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_barrage_simple));
                avatar.setBorderColor(ContextCompat.getColor(getContext(), R.color.white));
                break;

            case 1:
                contentText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_danmu_text));
                contentBackground.setBackgroundDrawable(contentText.getResources().getDrawable(R.drawable.bg_barrage_advanced));
                avatar.setBorderColor(ContextCompat.getColor(getContext(), R.color.color_danmu_text));
                break;

            // Level barrages reuse the simple background and white border but take the advanced
            // text color.
            case 2:
                contentText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_danmu_text));
                contentBackground.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_barrage_simple));
                avatar.setBorderColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
        }
    }
}
