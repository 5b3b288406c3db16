package com.cs.glive.app.shortvideo.editor.tools;

import android.graphics.Bitmap;

import com.cs.glive.app.shortvideo.editor.activity.VideoEditorActivity;
import com.cs.glive.app.shortvideo.editor.bean.MusicBean;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the clip being edited across the pre-process, cutter, editor and publish screens: the
 * editor, the video info, the thumbnails by time, the cut range, the chosen music and the play
 * state. It is the editor's preview listener and hands each preview callback on to the bound
 * editor screen and the registered views.
 */
public class VideoEditorManager implements TXVideoEditer.TXVideoPreviewListener {
    private static VideoEditorManager instance;

    private TXVideoEditer editor;
    private TXVideoEditConstants.TXVideoInfo videoInfo;
    private final TreeMap<Long, Bitmap> thumbnails = new TreeMap<>();
    private final List<TXVideoEditer.TXVideoPreviewListener> previewListeners = new ArrayList<>();
    private VideoEditorActivity activity;
    private long cutStartTime;
    private long cutEndTime;
    // 0 no music, 1 a local song (musicBean), 2 a downloaded song
    private int musicState;
    private MusicBean musicBean;
    private int playState;
    private int previewTime;
    private boolean playToPreviewTime;

    public static synchronized VideoEditorManager getInstance() {
        if (instance == null) {
            instance = new VideoEditorManager();
        }
        return instance;
    }

    public TXVideoEditer getEditor() {
        return editor;
    }

    public void setVideoEditer(TXVideoEditer editor) {
        this.editor = editor;
        editor.setTXVideoPreviewListener(this);
    }

    public TXVideoEditConstants.TXVideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(TXVideoEditConstants.TXVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public synchronized void addThumbnail(long timeMs, Bitmap bitmap) {
        thumbnails.put(timeMs, bitmap);
    }

    public synchronized List<Bitmap> getThumbnailData() {
        return new ArrayList<>(thumbnails.values());
    }

    /** The thumbnails taken from startMs to endMs, both included, in time order. */
    public synchronized List<Bitmap> getThumbnails(long startMs, long endMs) {
        List<Bitmap> list = new ArrayList<>();
        for (Map.Entry<Long, Bitmap> entry : thumbnails.subMap(startMs, true, endMs, true).entrySet()) {
            list.add(entry.getValue());
        }
        return list;
    }

    public void setCutRange(long startTime, long endTime) {
        cutStartTime = startTime;
        cutEndTime = endTime;
    }

    public long getCutStartTime() {
        return cutStartTime;
    }

    public long getCutEndTime() {
        return cutEndTime;
    }

    public void setMusic(int state, MusicBean music) {
        musicState = state;
        musicBean = music;
    }

    public int getMusicState() {
        return musicState;
    }

    public MusicBean getBgmMusic() {
        return musicBean;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public int getPreviewState() {
        return playState;
    }

    public int getPreviewTime() {
        return previewTime;
    }

    /** True while a time effect plays the clip up to the previewed frame rather than from it. */
    public boolean shouldPlayToPreviewTime() {
        return playToPreviewTime;
    }

    public void setPlayToPreviewTime(boolean playToPreviewTime) {
        this.playToPreviewTime = playToPreviewTime;
    }

    public void bindActivity(VideoEditorActivity activity) {
        this.activity = activity;
    }

    public void unbindActivity(VideoEditorActivity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    public synchronized void addPreviewListener(TXVideoEditer.TXVideoPreviewListener listener) {
        if (!previewListeners.contains(listener)) {
            previewListeners.add(listener);
        }
    }

    public synchronized void removePreviewListener(TXVideoEditer.TXVideoPreviewListener listener) {
        previewListeners.remove(listener);
    }

    @Override
    public void onPreviewProgress(int time) {
        previewTime = time;
        for (TXVideoEditer.TXVideoPreviewListener listener : listeners()) {
            listener.onPreviewProgress(time);
        }
    }

    @Override
    public void onPreviewFinished() {
        for (TXVideoEditer.TXVideoPreviewListener listener : listeners()) {
            listener.onPreviewFinished();
        }
    }

    private synchronized List<TXVideoEditer.TXVideoPreviewListener> listeners() {
        List<TXVideoEditer.TXVideoPreviewListener> list = new ArrayList<>(previewListeners);
        if (activity != null) {
            list.add(0, activity);
        }
        return list;
    }

    /** Lets the editor go; the clip's info and thumbnails stay until reset. */
    public synchronized void release() {
        if (editor != null) {
            editor.release();
            editor = null;
        }
        previewListeners.clear();
        playState = 0;
    }

    /** Forgets the clip entirely, before a new one is processed. */
    public synchronized void reset() {
        release();
        videoInfo = null;
        thumbnails.clear();
        cutStartTime = 0;
        cutEndTime = 0;
        musicState = 0;
        musicBean = null;
        previewTime = 0;
        playToPreviewTime = false;
    }
}
