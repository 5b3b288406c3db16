package com.cs.glive.app.live.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;

import java.util.List;

class MusicListAdapter extends BaseAdapter {

    List<AudioControlLayout.MediaEntity> items = null;
    private LayoutInflater inflater;
    private ItemClickListener clickListener;

    MusicListAdapter(LayoutInflater inflater, List<AudioControlLayout.MediaEntity> items, ItemClickListener clickListener) {
        this.inflater = inflater;
        this.items = items;
        this.clickListener = clickListener;
    }

    public abstract static class ItemClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            onItemClick((Integer) v.getTag(), v);
        }

        public abstract void onItemClick(int index, View v);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicListView.ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.audio_ctrl_music_item, null);
            holder = new MusicListView.ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.btn_music_play);
            holder.title = (TextView) convertView.findViewById(R.id.music_name);
            holder.artist = (TextView) convertView.findViewById(R.id.music_artist);
            convertView.setTag(holder);
        } else {
            holder = (MusicListView.ViewHolder) convertView.getTag();
        }
        holder.icon.setImageResource(items.get(position).state == '\u0001' ? R.drawable.ic_stop : R.drawable.ic_play);
        holder.icon.setOnClickListener(clickListener);
        holder.icon.setTag(position);
        holder.title.setText(items.get(position).title);
        holder.artist.setText(items.get(position).artist);
        return convertView;
    }
}
