/*
 * Shows a video's thumbnails in a horizontal RecyclerView that fills the width of this layout. The
 * view width must be set with setViewWidth before setThumbnailData, because the width is passed to
 * the adapter when it is created.
 */
package com.cs.glive.app.shortvideo.editor.view.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * The horizontal strip of a video's thumbnails. Views laid over it, such as the range slider, are
 * added as children above the strip.
 */
public class VideoProgressView extends RelativeLayout {
    private RecyclerView recyclerView;
    private int viewWidth;

    public VideoProgressView(Context context) {
        this(context, null);
    }

    public VideoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The strip is added as the first child, so views added later are drawn on top of it.
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setViewWidth(int width) {
        viewWidth = width;
    }

    public void setThumbnailData(List<Bitmap> thumbnails) {
        // Each call builds a new adapter from the current viewWidth. A width set afterwards only
        // takes effect on the next call here.
        recyclerView.setAdapter(new VideoProgressThumbnailAdapter(viewWidth, thumbnails));
    }
}
