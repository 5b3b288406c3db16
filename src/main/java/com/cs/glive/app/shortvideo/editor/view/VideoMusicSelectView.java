/*
 * Shows the editor's songs in a horizontal RecyclerView and reports picks upward. refresh reads
 * the song list from BgmManager and the music state from VideoEditorManager, and builds a new
 * adapter only when the list object has changed. The adapter calls onBgmSelected, which only
 * forwards to the BgmChangedListener. release stops the adapter's downloads.
 */
package com.cs.glive.app.shortvideo.editor.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cs.glive.app.shortvideo.editor.adapter.MusicSelectAdapter;
import com.cs.glive.app.shortvideo.editor.bean.NetworkMusicBean;
import com.cs.glive.app.shortvideo.editor.tools.BgmManager;
import com.cs.glive.app.shortvideo.editor.tools.VideoEditorManager;

import java.util.List;

/**
 * The music page of the editor: no music, a local song, or one of the downloadable songs. A
 * choice is told to the BgmChangedListener.
 */
public class VideoMusicSelectView extends LinearLayout implements MusicSelectAdapter.OnBgmSelectedListener {
    private final RecyclerView recyclerView;
    private MusicSelectAdapter adapter;
    private List<NetworkMusicBean> shownList;
    private BgmChangedListener bgmChangedListener;

    public interface BgmChangedListener {
        void onBgmChanged();
    }

    public VideoMusicSelectView(Context context) {
        this(context, null);
    }

    public VideoMusicSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setBgmChangedListener(BgmChangedListener listener) {
        bgmChangedListener = listener;
    }

    /** Shows the song list as BgmManager holds it now and marks the music in use. */
    public void refresh() {
        List<NetworkMusicBean> list = BgmManager.getInstance().getBgmList();
        // The check is by identity, so the same list object with changed contents keeps the
        // current adapter and gets only a redraw or a new selection below.
        if (adapter == null || list != shownList) {
            shownList = list;
            adapter = new MusicSelectAdapter(getContext(), list);
            adapter.setOnBgmSelectedListener(this);
            recyclerView.setAdapter(adapter);
        }
        int state = VideoEditorManager.getInstance().getMusicState();
        // States 0 and 1 are used directly as adapter positions 0 and 1. For state 2 no position
        // is set here, and the rows are only redrawn.
        if (state == 0 || state == 1) {
            adapter.setSelectedPosition(state);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBgmSelected(String type) {
        if (bgmChangedListener != null) {
            bgmChangedListener.onBgmChanged();
        }
    }

    public void release() {
        // Nothing happens if refresh was never called, because no adapter exists yet.
        if (adapter != null) {
            adapter.releaseDownload();
        }
    }
}
