/*
 * Lists MusicBean songs in a RecyclerView and previews them through one MediaPlayer owned by the
 * adapter. The adapter type sets the row mode: type 2 shows a playback progress bar that a
 * main-thread Handler refreshes once a second, while type 1 shows a start-time bar whose release
 * seeks the player and reports the chosen value to the hosting Context. Tapping a row stops and
 * resets the player, clears the previously tapped row, toggles the tapped one and, when it becomes
 * selected, notifies the listener and starts the preview. Callers must call release when done.
 */
package com.cs.glive.app.shortvideo.editor.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.shortvideo.editor.bean.MusicBean;
import com.cs.glive.utils.CommonUtils;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.TextHelper;

import java.io.IOException;
import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicViewHolder> {

    public static final String TAG = "a";

    private Context context;
    private List<MusicBean> musicList;
    /**
     * previousPosition and currentPosition both start at 0 and hold the last two tapped rows, so
     * the first tap on another row also deselects row 0.
     */
    private int previousPosition;
    private int currentPosition;
    /**
     * One player shared by all rows, so only one song previews at a time; it must be back in its
     * idle state before a new data source is set.
     */
    private MediaPlayer mediaPlayer;

    /**
     * True while the user drags a type 2 progress bar, so PlaybackProgressUpdater stops
     * overwriting the thumb position.
     */
    private boolean isTracking;

    /**
     * Bound to the main looper so progress updates touch views on the UI thread; stopPlayback and
     * release clear all of its pending callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private OnMusicSelectListener musicListener;
    private int type;

    public MusicListAdapter (Context context, List<MusicBean> musicList, int type) {
        this.context = context;
        this.musicList = musicList;
        this.mediaPlayer = new MediaPlayer();
        this.type = type;
    }


    @Override
    public MusicListAdapter.MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_editer_bgm, null);
        MusicViewHolder holder = new MusicViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MusicListAdapter.MusicViewHolder holder, final int position) {
        final MusicBean bean = musicList.get(position);
        holder.nameText.setText(bean.getSongName());
        holder.singerText.setText(bean.getSingerName());
        if (bean.getAlbumBitmap() != null) {
            holder.coverImage.setImageBitmap(bean.getAlbumBitmap());
        } else {
            holder.coverImage.setImageResource(R.color.colorGray1);
        }
        // Selection state lives on the bean itself, so it survives view recycling; the selected
        // row shows the progress area, the pause icon and the check mark.
        if (bean.isSelected()) {
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.playImage.setImageResource(R.drawable.ic_video_music_paused);
            holder.selectImage.setVisibility(View.VISIBLE);
        } else {
            holder.progressLayout.setVisibility(View.GONE);
            holder.playImage.setImageResource(R.drawable.ic_video_music_play);
            holder.selectImage.setVisibility(View.INVISIBLE);
        }

        if (type == 2) {
            holder.progressSeekBar.setVisibility(View.VISIBLE);
            holder.timeSelectSeekBar.setVisibility(View.GONE);
            holder.startTimeText.setText(bean.getTimeText());
            holder.endTimeText.setText(bean.getFormatDuration());
            // The bar's maximum is the duration cast to int, so progress shares getDuration's
            // unit; the same value is passed to seekTo and formatted as milliseconds.
            holder.progressSeekBar.setMax((int)bean.getDuration());
            // A new listener per bind, but every instance shares the adapter's isTracking flag and
            // player.
            holder.progressSeekBar.setOnSeekBarChangeListener(new MusicSeekBarListener());
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback stops first so the player is reset before any new setDataSource.
                    // Example: with row 2 selected and row 5 tapped, previousPosition becomes 2
                    // and currentPosition 5, row 2 is deselected and row 5 toggled on; tapping row
                    // 5 again leaves both at 5, skips the deselect and toggles it off.
                    stopPlayback();
                    previousPosition = currentPosition;
                    currentPosition = position;
                    if (previousPosition != currentPosition) {
                        musicList.get(previousPosition).setSelected(false);
                    }
                    bean.setSelected(!bean.isSelected());
                    if (bean.isSelected()) {
                        if (musicListener != null) {
                            musicListener.onMusicSelected(bean);
                        }
                        // The bar is zeroed before playback so it does not show the previous
                        // song's position before the first update.
                        holder.progressSeekBar.setProgress(0);
                        playPreviewWithProgress(bean, holder.progressSeekBar, holder.startTimeText);
                    } else {
                        stopPlayback();
                    }
                    // Both rows are rebound so icons, progress area and check marks follow the new
                    // selection; when they are the same row it is refreshed twice.
                    notifyItemChanged(previousPosition);
                    notifyItemChanged(currentPosition);
                }
            });
        } else if (type == 1) {
            // Type 1 is start-time selection mode; unselected rows are dimmed to 40% opacity.
            if (bean.isSelected()) {
                holder.rootView.setAlpha(1.0f);
            } else {
                holder.rootView.setAlpha(0.4f);
            }
            holder.progressSeekBar.setVisibility(View.GONE);
            holder.timeSelectSeekBar.setVisibility(View.VISIBLE);
            // The start label is an HTML-formatted resource string filled with the bean's time
            // text, and it is rewritten as the bar moves.
            holder.startTimeText.setText(TextHelper.fromHtmlCompat(String.format(LiveApplication.getInstance().getString(R.string.video_music_start), bean.getTimeText())));
            holder.endTimeText.setVisibility(View.GONE);
            holder.timeSelectSeekBar.setMax((int)bean.getDuration());
            holder.timeSelectSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    holder.startTimeText.setText(TextHelper.fromHtmlCompat(String.format(LiveApplication.getInstance().getString(R.string.video_music_start), CommonUtils.formatMillisDuration(progress))));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // On release the player seeks to the chosen time and resumes once the seek
                    // completes; the hosting Context receives the same value only if it implements
                    // OnMusicStartTimeListener.
                    int progress = seekBar.getProgress();
                    mediaPlayer.seekTo(progress);
                    mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            mp.start();
                        }
                    });

                    holder.startTimeText.setText(TextHelper.fromHtmlCompat(String.format(LiveApplication.getInstance().getString(R.string.video_music_start), CommonUtils.formatMillisDuration(progress))));
                    if (context instanceof OnMusicStartTimeListener) {
                        ((OnMusicStartTimeListener)context).onSeekProgress(progress);
                    }
                }
            });
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopPlayback();
                    previousPosition = currentPosition;
                    currentPosition = position;
                    if (previousPosition != currentPosition) {
                        musicList.get(previousPosition).setSelected(false);
                    }
                    bean.setSelected(!bean.isSelected());
                    if (bean.isSelected()) {
                        if (musicListener != null) {
                            musicListener.onMusicSelected(bean);
                        }
                        // A newly selected song's start-time bar begins at zero.
                        holder.timeSelectSeekBar.setProgress(0);
                        // Unlike type 2, no progress updater is posted in this mode.
                        playPreview(bean);
                    } else {
                        stopPlayback();
                    }
                    notifyItemChanged(previousPosition);
                    notifyItemChanged(currentPosition);
                }
            });
        }
    }

    /**
     * Sets the song path and prepares synchronously, with the prepared listener starting playback;
     * an IOException is only printed and leaves the player unstarted.
     */
    private void playPreview(MusicBean bean) {
        try {
            mediaPlayer.setDataSource(bean.getPath());
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void playPreviewWithProgress(MusicBean bean, SeekBar seekBar, TextView timeText) {
        try {
            mediaPlayer.setDataSource(bean.getPath());
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.prepare();
            // Posting the updater after prepare starts the one-second refresh loop, which
            // reschedules itself until stopPlayback or release clears the handler.
            handler.post(new PlaybackProgressUpdater(seekBar, timeText));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: stop then reset returns the player to the idle state that setDataSource
     * requires, and removing callbacks ends the progress loop so it no longer reads a reset
     * player.
     */
    private void stopPlayback() {
        mediaPlayer.stop();
        mediaPlayer.reset();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    /**
     * Final teardown; a released MediaPlayer cannot be reused, so no playback method should run
     * after this.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public static class MusicViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        View layout;
        ImageView coverImage;
        ImageView playImage;
        ImageView selectImage;
        TextView nameText;

        TextView startTimeText;
        TextView endTimeText;
        SeekBar progressSeekBar;

        SeekBar timeSelectSeekBar;

        TextView singerText;
        View progressLayout;

        public MusicViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            layout = itemView.findViewById(R.id.bgm_layout);
            coverImage = (ImageView) itemView.findViewById(R.id.bgm_cover_img);
            playImage = (ImageView) itemView.findViewById(R.id.bgm_play_img);
            selectImage = (ImageView) itemView.findViewById(R.id.bgm_select_image);
            nameText = (TextView) itemView.findViewById(R.id.bgm_tv_name);

            startTimeText = (TextView) itemView.findViewById(R.id.bgm_start_time);
            endTimeText = (TextView) itemView.findViewById(R.id.bgm_end_time);
            progressSeekBar = (SeekBar) itemView.findViewById(R.id.bgm_progress_seekbar);
            timeSelectSeekBar = (SeekBar) itemView.findViewById(R.id.bgm_time_select_seekbar);

            singerText = (TextView) itemView.findViewById(R.id.bgm_tv_singer);
            progressLayout = itemView.findViewById(R.id.bgm_progress_layout);
        }
    }

    /**
     * Shared seek listener for type 2 rows: dragging pauses progress updates through isTracking,
     * and letting go seeks the player and restarts playback once the seek completes.
     */
    class MusicSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            LogUtils.logDebug(TAG, "onStopTrackingTouch", seekBar.getProgress());
            isTracking = false;
            mediaPlayer.seekTo(seekBar.getProgress());
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mp.start();
                }
            });
        }
    }

    /**
     * Copies the player's current position into the seek bar and time label, skipping the copy
     * while the user drags.
     */
    private class PlaybackProgressUpdater implements Runnable {

        private SeekBar seekBar;

        private TextView timeText;

        public PlaybackProgressUpdater(SeekBar seekBar, TextView timeText) {
            this.seekBar = seekBar;
            this.timeText = timeText;
        }

        @Override
        public void run() {
            if (!isTracking) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                timeText.setText(CommonUtils.formatMillisDuration(mediaPlayer.getCurrentPosition()));
            }
            // Rescheduled every 1000 ms whatever the tracking state, so the loop ends only when
            // the handler's callbacks are removed.
            handler.postDelayed(this, 1000);
        }
    }

    public void setMusicSelectListener(OnMusicSelectListener listener) {
        this.musicListener = listener;
    }

    public interface OnMusicSelectListener {
        void onMusicSelected(MusicBean bean);
    }

    /**
     * Implemented by the hosting Context rather than set through a setter; the adapter finds it
     * with an instanceof check.
     */
    public interface OnMusicStartTimeListener {
        void onSeekProgress(int currentMillis);
    }
}
