package com.cs.glive.app.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The background-music panel of the push screen: the music list and the playback buttons, one
 * of which shows at a time.
 */
public class AudioControlLayout extends FrameLayout {

    public View musicListSelectLayout;
    public View btnCtrllerLayout;

    public AudioControlLayout(Context context) {
        super(context);
    }

    public AudioControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One track of the music list; state 1 means playing.
     */
    public static class MediaEntity {
        public String title;
        public String artist;
        public int state;
    }
}
