/*
 * Wraps the music bar view and loads a music item into it. Each bind clears the old bars, then
 * applies the item's duration, the selection range and a play time of zero. The progress callback
 * is handed straight through to the inner view.
 */
package com.cs.glive.app.shortvideo.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cs.glive.R;
import com.cs.glive.app.shortvideo.editor.bean.MusicBean;
import com.cs.glive.utils.ToastUtils;

public class VideoBgmEditViewGroup extends LinearLayout {

    private static final String TAG = "VideoBgmEditViewGroup";
    private VideoBgmEditView bgmEditView;

    public VideoBgmEditViewGroup(Context context) {
        this(context, null);
    }

    public VideoBgmEditViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoBgmEditViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The child with id bgm_edit_view must exist in the inflated layout; bindMusic and
        // setProgressCallback use it directly, so they must run after inflation.
        bgmEditView = (VideoBgmEditView) findViewById(R.id.bgm_edit_view);
    }


    public void bindMusic(MusicBean bean, int rangeDuration) {

        // A null item shows the generic failure toast and leaves the current bars and settings as
        // they were.
        if (bean == null) {
            ToastUtils.showToastRes(R.string.fail);
            return;
        }

        // reset runs first so the next draw regenerates bars with the new values; the music
        // duration is truncated to int.
        bgmEditView.reset();
        bgmEditView.setDuration((int) bean.getDuration());
        bgmEditView.setRangeDuration(rangeDuration);
        bgmEditView.setCurrentPlayTime(0);
    }

    public void setProgressCallback(VideoBgmEditView.ProgressCallback callback) {
        bgmEditView.setProgressCallback(callback);
    }
}
