/*
 * Offers four time effects as a row of equal-width text choices. A click stores the choice's index
 * and recolours the row. It then applies the effect through the shared editor at the last time
 * given by seekTo, and tells VideoEditorManager whether playback runs up to that time. When the
 * host is VideoEditorActivity, it restarts the preview there, and finally it reports the time to
 * the TimeChangeListener.
 */
package com.cs.glive.app.shortvideo.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.shortvideo.editor.activity.VideoEditorActivity;
import com.cs.glive.app.shortvideo.editor.listener.TimeChangeListener;
import com.cs.glive.app.shortvideo.editor.tools.VideoEditorManager;
import com.tencent.ugc.TXVideoEditer;

/**
 * The time effect page of the editor: none, reverse, repeat or slow motion, applied from the
 * current preview time. Reverse plays the clip up to the previewed frame.
 */
public class VideoTimeEffectView extends LinearLayout implements View.OnClickListener {
    /**
     * Each array index becomes the choice's tag and is passed unchanged to setTimeEffect. This
     * order must therefore match the editor's effect values, with reverse at the index of
     * TIME_EFFECT_REVERSE.
     */
    private static final int[] NAMES = {R.string.video_time_effect_none, R.string.video_time_effect_reverse,
            R.string.video_time_effect_repeat, R.string.video_time_effect_slow};
    private TimeChangeListener timeChangedCallback;
    private long currentTimeMs;
    /**
     * An index into NAMES. It starts at 0, the no-effect choice.
     */
    private int selected;

    public VideoTimeEffectView(Context context) {
        this(context, null);
    }

    public VideoTimeEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < NAMES.length; i++) {
            TextView choice = new TextView(context);
            choice.setText(NAMES[i]);
            choice.setTag(i);
            choice.setGravity(Gravity.CENTER);
            choice.setOnClickListener(this);
            addView(choice, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Colours the row once at creation so that choice 0 shows as selected.
        showSelected();
    }

    @Override
    public void onClick(View v) {
        selected = (Integer) v.getTag();
        showSelected();
        TXVideoEditer editor = VideoEditorManager.getInstance().getEditor();
        if (editor != null) {
            // Skipped when VideoEditorManager has no editor, but the steps below still run.
            editor.setTimeEffect(selected, currentTimeMs);
        }
        // Only the reverse choice sets the flag, and every other choice clears it.
        VideoEditorManager.getInstance().setPlayToPreviewTime(selected == TXVideoEditer.TIME_EFFECT_REVERSE);
        // Only a VideoEditorActivity host is told to seek and play.
        if (getContext() instanceof VideoEditorActivity) {
            ((VideoEditorActivity) getContext()).previewAt(currentTimeMs);
            ((VideoEditorActivity) getContext()).togglePlayback(true);
        }
        if (timeChangedCallback != null) {
            timeChangedCallback.onFilterTimeChanged(currentTimeMs);
        }
    }

    private void showSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == selected);
            ((TextView) getChildAt(i)).setTextColor(i == selected ? 0xFFFF4081 : 0xFF212121);
        }
    }

    public void setTimeChangedCallback(TimeChangeListener callback) {
        timeChangedCallback = callback;
    }

    public void seekTo(long timeMs, boolean fromSelf) {
        // Only stores the time. Nothing changes until the next click applies an effect from it.
        currentTimeMs = timeMs;
    }

    public void release() {
        // After this, clicks still apply effects but report the time to no one.
        timeChangedCallback = null;
    }
}
