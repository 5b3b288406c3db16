package com.cs.glive.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The level tag of a game room's chat, the same tag as LevelTextView.
 */
public class LevelGameTextView extends LevelTextView {

    public LevelGameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
