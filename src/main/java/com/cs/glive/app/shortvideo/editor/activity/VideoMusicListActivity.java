/*
 * Lists the tracks returned by LocalMusicManager so the user can pick one and a start offset, then
 * hands the choice on according to the entry type. onCreate reads the extras and finds the views;
 * for music type 1 it fills the list through a worker task that updates the adapter on the UI
 * thread. The adapter's select and seek callbacks store selectedMusic and startTime. The right
 * head button then acts on them: entry type 1 returns them as a result, and entry type 2 sets the
 * track as background music on VideoEditorManager's editor.
 */
package com.cs.glive.app.shortvideo.editor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.app.shortvideo.editor.adapter.MusicListAdapter;
import com.cs.glive.app.shortvideo.editor.bean.MusicBean;
import com.cs.glive.app.shortvideo.editor.tools.LocalMusicManager;
import com.cs.glive.app.shortvideo.editor.tools.VideoEditorManager;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.NormalHeadLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VideoMusicListActivity extends BaseAppCompatActivity implements MusicListAdapter.OnMusicSelectListener,
        MusicListAdapter.OnMusicStartTimeListener, NormalHeadLayout.OnNormalHeadClickListener {

    public static final String TAG = VideoMusicListActivity.class.getSimpleName();
    private RecyclerView musicList;
    private BlankLayout blankLayout;
    private ArrayList<MusicBean> musics;
    private MusicListAdapter musicAdapter;
    private int fromType;
    private MusicBean selectedMusic;
    private int startTime;
    private int musicType;

    /**
     * Starts the screen without asking for a result; the Activity overload below uses
     * startActivityForResult instead.
     */
    public static void start(Context context, int musicType, int fromType) {
        Intent intent = new Intent(context, VideoMusicListActivity.class);
        intent.putExtra("extra_type", musicType);
        intent.putExtra("extra_from", fromType);
        context.startActivity(intent);
    }

    public static void start(Activity activity, int musicType, int fromType) {
        Intent intent = new Intent(activity, VideoMusicListActivity.class);
        // Entry type 1 uses request code 101 so the caller receives the path and start time set in
        // onHeadClick; other types use 0.
        int requestCode = fromType == 1 ? 101 : 0;
        intent.putExtra("extra_type", musicType);
        intent.putExtra("extra_from", fromType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_edit);
        // Extras are read before the views and list are set up, because filling the list depends
        // on musicType and fromType.
        onBannersFailed();
        onComplete();
        onFansGiftReceived();
    }

    private void onBannersFailed() {
        // Defaults are music type 1 and entry type 0; with entry type 0 the right button just
        // closes without returning anything.
        musicType = getIntent().getIntExtra("extra_type", 1);
        fromType = getIntent().getIntExtra("extra_from", 0);
    }

    private void onComplete() {
        NormalHeadLayout headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);
        musicList = (RecyclerView) findViewById(R.id.music_list_recycler);
        blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
        blankLayout.setVisibility(View.INVISIBLE);
    }

    private void onFansGiftReceived() {
        // Only music type 1 builds and loads the list here.
        if (musicType == 1) {
            setupMusicList();
        } else {
            getPresenter();
        }
    }

    /**
     * The adapter starts on an empty list that LoadMusicTask fills in place, so this same list
     * object must be kept; the loading dialog stays up until that task finishes.
     */
    private void setupMusicList() {
        musicList.setLayoutManager(new LinearLayoutManager(this));
        musics = new ArrayList<>();
        musicAdapter = new MusicListAdapter(this, musics, fromType);
        musicAdapter.setMusicSelectListener(this);
        musicList.setAdapter(musicAdapter);
        // 关闭item变更动画
        ((SimpleItemAnimator) musicList.getItemAnimator()).setSupportsChangeAnimations(false);
        showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
        loadMusicAsync();
    }

    private void loadMusicAsync() {
        LiveApplication.postToWorker(new LoadMusicTask(this));
    }

    @Override
    public void onMusicSelected(MusicBean music) {
        selectedMusic = music;
    }

    /**
     * Only the last seek position is kept; it is returned as the music start time for entry type
     * 1.
     */
    @Override
    public void onSeekProgress(int time) {
        startTime = time;
        EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("t000_ready_mus_time"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onHeadClick(NormalHeadLayout.ClickIndex.LEFT);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        switch (index) {
            case LEFT:
                finish();
                break;
            case RIGHT:
                // With no track selected the right button does nothing and the screen stays open.
                switch (fromType) {
                    case 1:
                        if (selectedMusic == null) {
                            return;
                        }
                        Intent data = new Intent();
                        data.putExtra("video_record_music_path", selectedMusic.getPath());
                        data.putExtra("video_record_music_start_time", startTime);
                        setResult(RESULT_OK, data);
                        EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("c000_ready_mus_save"));
                        break;
                    case 2:
                        if (selectedMusic == null) {
                            return;
                        }
                        // A non-zero return from setBGM counts as failure: a toast is shown and
                        // the screen stays open without the manager's music being changed.
                        if (VideoEditorManager.getInstance().getEditor().setBGM(selectedMusic.getPath()) != 0) {
                            ToastUtils.showToastRes(R.string.fail);
                            return;
                        }
                        // On success the manager records the chosen track with the value 1.
                        VideoEditorManager.getInstance().setMusic(1, selectedMusic);
                        break;
                    default:
                        break;
                }
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is null for music types other than 1, since only setupMusicList creates it.
        if (musicAdapter != null) {
            musicAdapter.release();
        }
    }

    private void getPresenter() {

    }

    /**
     * Replaces the list with the empty-state layout when no tracks were found.
     */
    private void showBlank() {
        blankLayout.setVisibility(View.VISIBLE);
        blankLayout.updateBackground(R.drawable.img_blank_norecord, R.string.no_data);
        musicList.setVisibility(View.INVISIBLE);
    }

    /**
     * Holds the activity weakly so the worker does not keep a closed screen alive; if it is gone,
     * the loaded tracks are dropped.
     */
    private static class LoadMusicTask implements Runnable {
        private WeakReference<VideoMusicListActivity> activityRef;

        public LoadMusicTask(VideoMusicListActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // Loads on the worker thread and copies into the adapter's list. It then switches to
            // the UI thread to dismiss the loading dialog and either refresh the adapter or show
            // the blank state when nothing was found.
            ArrayList<MusicBean> list = LocalMusicManager.getInstance().getAllMusic();
            final VideoMusicListActivity activity = activityRef.get();
            if (activity != null) {
                activity.musics.clear();
                activity.musics.addAll(list);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.logDebug(TAG, activity.musics);
                        activity.dismissLoading();
                        if (activity.musics != null && activity.musics.size() > 0) {
                            activity.musicAdapter.notifyDataSetChanged();
                            activity.musicList.setAdapter(activity.musicAdapter);
                        } else {
                            activity.showBlank();
                        }
                    }
                });
            }
        }
    }
}
