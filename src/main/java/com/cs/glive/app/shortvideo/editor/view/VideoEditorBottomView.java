/*
 * Bottom toolbar of the video editor that turns taps on its four buttons (effect, music, filter
 * and sticker) into calls on a single listener. Click handlers are attached once the layout has
 * been inflated, and taps made while no listener is set are dropped.
 */
package com.cs.glive.app.shortvideo.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cs.glive.R;

public class VideoEditorBottomView extends LinearLayout implements View.OnClickListener {


    private OnBottomClickListener listener;

    public VideoEditorBottomView(Context context) {
        this(context, null);
    }

    public VideoEditorBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoEditorBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bindClickListeners();
    }

    private void bindClickListeners() {
        // All four ids must be among the inflated children, because each view found here has a
        // click listener set on it directly.
        View effect = findViewById(R.id.video_editor_bottom_effect);
        View music = findViewById(R.id.video_editor_bottom_music);
        View filter = findViewById(R.id.video_editor_bottom_filter);
        View sticker = findViewById(R.id.video_editor_bottom_sticker);

        effect.setOnClickListener(this);
        filter.setOnClickListener(this);
        music.setOnClickListener(this);
        sticker.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button id maps to exactly one listener method, and clicks from any other view are
        // ignored.
        switch (v.getId()) {
            case R.id.video_editor_bottom_effect:
                if (listener != null) {
                    listener.onEffectClick();
                }
                break;
            case R.id.video_editor_bottom_filter:
                if (listener != null) {
                    listener.onFilterClick();
                }
                break;

            case R.id.video_editor_bottom_music:
                if (listener != null) {
                    listener.onMusicClick();
                }
                break;

            case R.id.video_editor_bottom_sticker:
                if (listener != null) {
                    listener.onStickerClick();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Replaces any earlier listener; passing null makes all four buttons do nothing.
     */
    public void setOnItemClickListener(OnBottomClickListener bottomListener) {
        this.listener = bottomListener;
    }

    public interface OnBottomClickListener {

        void onMusicClick();

        void onFilterClick();

        void onEffectClick();

        void onStickerClick();
    }
}
