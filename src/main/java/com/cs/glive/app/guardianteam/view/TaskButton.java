/*
 * Button with three looks for a daily task: not done, ready to claim, and already received. Each
 * setter sets clickability, a background and mask drawable, 12sp text, a color and a label, so
 * calling one fully replaces the previous state.
 */
package com.cs.glive.app.guardianteam.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.cs.glive.R;
import com.cs.glive.view.MediumTextView;

public class TaskButton extends MediumTextView {

    private Context context;

    public TaskButton(Context context) {
        this(context, null);
    }

    public TaskButton(Context context,
                      @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskButton(Context context,
                      @Nullable AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Starts in the not-done state; a later setOnClickListener call makes it clickable again
        // until the next setter runs.
        setUndone();
    }

    public void setUndone() {
        setClickable(false);
        setBackgroundResource(R.drawable.bg_guardian_team_task_btn_undo);
        setMask(R.drawable.bg_guardian_team_task_btn_undo);
        setTextSize(12f);
        setTextColor(ContextCompat.getColor(context, R.color.colorHighlight));
        setText(R.string.guardian_team_daily_task_undone);
    }

    /**
     * The only state that leaves the button clickable.
     */
    public void setDone() {
        setClickable(true);
        setBackgroundResource(R.drawable.bg_guardian_team_task_btn_done);
        setMask(R.drawable.bg_guardian_team_task_btn_done);
        setTextSize(12f);
        setTextColor(ContextCompat.getColor(context, R.color.white));
        setText(R.string.guardian_team_daily_task_get);
    }

    /**
     * Non-clickable, like setUndone, so a claimed reward cannot be tapped again.
     */
    public void setReceived() {
        setClickable(false);
        setBackgroundResource(R.drawable.bg_guardian_team_task_btn_received);
        setMask(R.drawable.bg_guardian_team_task_btn_received);
        setTextSize(12f);
        setTextColor(ContextCompat.getColor(context, R.color.color_bg_guardian_team_task));
        setText(R.string.guardian_team_daily_task_done);
    }
}
