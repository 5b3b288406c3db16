/*
 * Lets a RecyclerView report taps on its sticky headers, which are drawn by the given
 * StickyRecyclerHeadersDecoration rather than laid out as children. Touches go through
 * onInterceptTouchEvent to a GestureDetector, and TapGestureListener asks the decoration which
 * header lies under the tap point. Taps are only examined after setOnItemClickListener has set a
 * listener. The adapter must implement StickyRecyclerHeadersAdapter, since the header id is read
 * from it when a tap lands.
 */
package com.cs.glive.view;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

public class StickyHeaderTouchListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;
    private final RecyclerView recyclerView;

    private OnItemClickListener onItemClickListener;
    private final StickyRecyclerHeadersDecoration headerDecoration;

    public StickyHeaderTouchListener(RecyclerView recyclerView, StickyRecyclerHeadersDecoration headerDecoration) {

        gestureDetector = new GestureDetector(recyclerView.getContext(), new TapGestureListener());
        this.recyclerView = recyclerView;
        this.headerDecoration = headerDecoration;
    }

    /**
     * Throws IllegalStateException unless the current adapter is a StickyRecyclerHeadersAdapter.
     */
    public StickyRecyclerHeadersAdapter getHeaderAdapter() {
        // The adapter is read on every call, so an adapter swapped in later is checked again.
        if (!(recyclerView.getAdapter() instanceof StickyRecyclerHeadersAdapter)) {
            throw new IllegalStateException("A RecyclerView with " + StickyRecyclerHeadersTouchListener.class.getSimpleName() + " requires a " + StickyRecyclerHeadersAdapter.class.getSimpleName());
        }

        return (StickyRecyclerHeadersAdapter) recyclerView.getAdapter();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        // With no click listener every event passes straight through, and the detector is never
        // fed, so onSingleTapUp can rely on the listener being set.
        if (onItemClickListener != null) {
            // The detector returns true when a single tap lands on a header, or on a double tap,
            // and then the event is claimed.
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The decoration returns -1 when no header is drawn at this point; otherwise the
                // down event is claimed so the rows under the header do not get it.
                final int position = headerDecoration.findHeaderPositionUnder((int) event.getX(), (int) event.getY());
                return position != -1;
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            final int position = headerDecoration.findHeaderPositionUnder((int) e.getX(), (int) e.getY());
            if (position != -1) {
                // The header view comes from the decoration, using the adapter position of the
                // section the header belongs to.
                final View headerView = headerDecoration.getHeaderView(recyclerView, position);
                final long id = getHeaderAdapter().getHeaderId(position);
                onItemClickListener.onItemClick(headerView, position, id, (int) e.getX(), (int) e.getY());
                recyclerView.playSoundEffect(SoundEffectConstants.CLICK);
                // The tap event is also handed to the header view itself, so the view can react to
                // the touch.
                headerView.onTouchEvent(e);
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps are reported as handled, so a double tap is claimed like a header tap.
            return true;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View headerView, int adapterPosition, long headerId, int x, int y);
    }

}
