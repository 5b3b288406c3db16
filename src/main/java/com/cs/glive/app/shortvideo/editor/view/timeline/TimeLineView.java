/*
 * Draws a horizontal ruler of plain ticks and labelled marks in a RecyclerView that cannot be
 * dragged directly; TimelineSyncController moves it by briefly enabling scrolling around its own
 * scrollBy call. After inflation the recycler is found and given a horizontal
 * SlideLinearLayoutManager with scrolling off. setSpotCount then installs an adapter whose mark
 * widths come from b.c_3 minus twice EDGE_PADDING_PX, and setScrollable toggles the manager's
 * flag.
 */
package com.cs.glive.app.shortvideo.editor.view.timeline;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.shortvideo.common.SlideLinearLayoutManager;
import com.gau.go.gostaticsdk.f.b;

public class TimeLineView extends FrameLayout {
    /**
     * Computed once when the class loads; it is subtracted once per side from b.c_3 to get the
     * width base for the marks.
     */
    private static final int EDGE_PADDING_PX = b.a(26.0F);
    private RecyclerView recyclerView;
    private SlideLinearLayoutManager layoutManager;

    public TimeLineView(Context context) {
        this(context, null);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Forcing left to right keeps positive dx from TimelineSyncController moving the ruler the
        // same way in right-to-left locales.
        ViewCompat.setLayoutDirection(this, ViewCompat.LAYOUT_DIRECTION_LTR);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views exist only once inflation finishes, so the recycler lookup must happen here;
        // setSpotCount or setScrollable before this point would use a null field.
        setupRecycler();
    }

    private void setupRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_timeline);
        // 0 = horizontal orientation
        layoutManager = new SlideLinearLayoutManager(getContext(), 0, false);
        // Off by default so touches cannot drag the ruler; TimelineSyncController.scrollTimeLine
        // enables it only for its own scrollBy.
        layoutManager.setScrollEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setSpotCount(int count) {
        // Each call replaces the previous adapter; count is the total number of marks, and the
        // width base is b.c_3 minus EDGE_PADDING_PX on both sides.
        TimelineSpotAdapter adapter = new TimelineSpotAdapter(count, b.c_3 - EDGE_PADDING_PX * 2);
        recyclerView.setAdapter(adapter);
    }

    public void setScrollable(boolean scrollable) {
        layoutManager.setScrollEnabled(scrollable);
    }

    public RecyclerView getTimelineRecyclerView() {
        return recyclerView;
    }

    /**
     * Positions divisible by five become wider marks with a number label, and all others become
     * plain ticks; the widths are computed when each mark is bound, not when it is created.
     */
    private static class TimelineSpotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int spotCount;
        private int spotWidth;

        public TimelineSpotAdapter(int spotCount, int width) {
            this.spotCount = spotCount;
            this.spotWidth = width;
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                    View tickView = LayoutInflater.from(parent.getContext()).inflate(R.layout.itme_timeline_spot
                            , parent, false);
                    return new TickViewHolder(tickView);
                case 2:
                    View spotView = LayoutInflater.from(parent.getContext()).inflate(R.layout.itme_timeline_spot_with_text
                            , parent, false);
                    return new SpotViewHolder(spotView);
            }
            return null;
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TickViewHolder) {
                TickViewHolder tickHolder = (TickViewHolder) holder;
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) tickHolder.tickView.getLayoutParams();
                // Fifteen ticks span the width base; for example, a base of 900 px gives ticks 60
                // px wide.
                layoutParams.width = spotWidth / 15;
                layoutParams.topMargin = b.a(1.0F);
                tickHolder.tickView.setLayoutParams(layoutParams);
            } else if (holder instanceof SpotViewHolder) {
                SpotViewHolder spotHolder = (SpotViewHolder) holder;
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) spotHolder.spotView.getLayoutParams();
                // A labelled mark is b.a(2.0F) wider than a plain tick, so ticks and labelled
                // marks do not line up exactly on a fixed grid.
                layoutParams.width = spotWidth / 15 + b.a(2.0F);
                spotHolder.spotView.setLayoutParams(layoutParams);
                // The label is the adapter position itself, so the labels read 0, 5, 10 and so on.
                spotHolder.spotNumView.setText("" + position);
            }
        }

        @Override public int getItemCount() {
            return spotCount;
        }

        @Override public int getItemViewType(int position) {
            // For example, position 10 gives type 2 (labelled) and position 11 gives type 1 (plain
            // tick).
            if (position % 5 == 0) {
                return 2;
            }
            return 1;
        }

        class TickViewHolder extends RecyclerView.ViewHolder {
            View tickView;

            public TickViewHolder(View itemView) {
                super(itemView);
                tickView = itemView;
            }
        }

        class SpotViewHolder extends RecyclerView.ViewHolder {
            View spotView;
            TextView spotNumView;

            public SpotViewHolder(View itemView) {
                super(itemView);
                spotView = itemView;
                spotNumView = (TextView) itemView.findViewById(R.id.spot_num);
            }
        }
    }
}
