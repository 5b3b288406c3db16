/*
 * A single free barrage item showing the sender's name followed by a colon, and then the message
 * text. BarrageView inflates it from its layout and fills it with setContent.
 */
package com.cs.glive.app.barrage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;

public class FreeBarrageItemView extends RelativeLayout {

    private TextView nameView;
    private TextView contentView;

    public FreeBarrageItemView(Context context) {
        this(context, null);
    }

    public FreeBarrageItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreeBarrageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child lookups must wait until inflation has finished; before that, findViewById would
        // not find them.
        bindViews();
    }

    private void bindViews() {
        nameView = (TextView) findViewById(R.id.free_barrage_name);
        contentView = (TextView) findViewById(R.id.free_barrage_content);
    }

    /**
     * Works only after inflation has bound both text views; the fields stay null when the view is
     * built in code.
     */
    public void setContent(String name, String content) {
        nameView.setText(name + ":");
        contentView.setText(content);
    }
}
