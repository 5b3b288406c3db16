/*
 * Shows a plain row of optional icon, name and content read from its own LineInstructionView
 * attributes, with setters that update a field and its child view together.
 */
package com.cs.glive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;

public class LineInstructionView extends RelativeLayout {

    private int iconResId;
    private String name;
    private String content;

    public LineInstructionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_line_instruction, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineInstructionView, 0, 0);
        // A missing icon attribute gives 0, which hides the icon.
        iconResId = a.getResourceId(1, 0);
        name = a.getString(2);
        content = a.getString(0);
        initViews();
        a.recycle();
    }

    /**
     * No margins, colors or shortening are applied here: name and content are shown as given.
     */
    private void initViews() {
        if (iconResId == 0) {
            findViewById(R.id.icon).setVisibility(GONE);
        } else {
            ImageView icon = (ImageView) findViewById(R.id.icon);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconResId);
        }
        ((TextView) findViewById(R.id.name)).setText(name);
        ((TextView) findViewById(R.id.content)).setText(content);
    }

    public void setIconId(int id) {
        iconResId = id;
        if (iconResId == 0) {
            findViewById(R.id.icon).setVisibility(GONE);
        } else {
            ImageView icon = (ImageView) findViewById(R.id.icon);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconResId);
        }
    }

    public void setName(String name) {
        this.name = name;
        ((TextView) findViewById(R.id.name)).setText(this.name);
    }

    /**
     * Unlike LineControllerView.setContent, null or empty text is applied here and clears the row.
     */
    public void setContent(String content) {
        this.content = content;
        ((TextView) findViewById(R.id.content)).setText(content);
    }

    /**
     * Reads back the displayed text rather than the stored field.
     */
    public String getContent() {
        return ((TextView) findViewById(R.id.content)).getText().toString();
    }
}
