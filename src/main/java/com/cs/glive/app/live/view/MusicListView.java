/*
 * A single-choice ListView of music entries that keeps its own reference to the adapter.
 * initAdapter creates a MusicListAdapter and attaches it, while setData only replaces the list
 * that getCount reads.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class MusicListView extends ListView {


    private Context context;
    private BaseAdapter adapter;

    List<AudioControlLayout.MediaEntity> entries = null;

    public MusicListView(Context context) {
        super(context);
        init(context);
    }

    public MusicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setData(List<AudioControlLayout.MediaEntity> entries) {
        this.entries = entries;
    }

    /**
     * Returns the adapter built by initAdapter, or null before that call.
     */
    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    private void init(Context context) {
        this.context = context;
        setChoiceMode(CHOICE_MODE_SINGLE);
    }

    static public class ViewHolder {
        TextView title;
        TextView artist;
        ImageView icon;
    }

    public void initAdapter(LayoutInflater inflater, List<AudioControlLayout.MediaEntity> entries, MusicListAdapter.ItemClickListener itemClickListener) {
        this.entries = entries;
        this.adapter = new MusicListAdapter(inflater, entries, itemClickListener);
        this.setAdapter(adapter);
    }

    /**
     * Counts the stored list directly, so setData or initAdapter must have provided a non-null
     * list first.
     */
    @Override
    public int getCount() {
        return this.entries.size();
    }
}
