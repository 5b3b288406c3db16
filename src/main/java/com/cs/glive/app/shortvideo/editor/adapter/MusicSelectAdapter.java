/*
 * Builds the background-music picker: position 0 is a "none" entry, position 1 opens local music,
 * and each later position shows one NetworkMusicBean at index position - 2. Choosing an entry
 * updates the editor's BGM and the music choice held by VideoEditorManager, moves the single
 * selectedPosition highlight, tells the OnBgmSelectedListener and records an analytics event. A
 * network track with no local file is handed to BgmManager instead, and one shared
 * DownloadListener2 refreshes the rows when the download reports back. Callers should call
 * releaseDownload to unregister that listener.
 */
package com.cs.glive.app.shortvideo.editor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.bean.DownloadBean;
import com.cs.glive.app.shortvideo.editor.activity.VideoMusicListActivity;
import com.cs.glive.app.shortvideo.editor.bean.MusicBean;
import com.cs.glive.app.shortvideo.editor.bean.NetworkMusicBean;
import com.cs.glive.app.shortvideo.editor.tools.BgmManager;
import com.cs.glive.app.shortvideo.editor.tools.VideoEditorManager;
import com.cs.glive.common.download.DownloadDispatcher;
import com.cs.glive.common.download.DownloadListener2;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.ToastUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频编辑 - 背景音乐选择
 */
public class MusicSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "c";

    private Context context;
    private List<NetworkMusicBean> musicList;
    /**
     * Adapter position of the highlighted row, counted over the whole list including the two fixed
     * rows; 0 means the "none" entry starts selected.
     */
    private int selectedPosition = 0;
    private OnBgmSelectedListener bgmListener;

    /**
     * Created on the first download and shared by all later ones; null means no listener is
     * registered with DownloadDispatcher.
     */
    private DownloadListener2 downloadListener;

    public MusicSelectAdapter (Context context, List<NetworkMusicBean> list) {
        // A null list is replaced by an empty one so the two fixed rows still render.
        if (list == null) {
            list = new ArrayList<>();
        }
        this.context = context;
        this.musicList = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types come from getItemViewType: 1 and 2 share the default layout, and 3 uses the
        // network layout.
        switch (viewType) {
            case 1:
            case 2:
                View view = LayoutInflater.from(context).inflate(R.layout.item_default_music_select, parent, false);
                DefaultMusicViewHolder defaultBgmViewHolder = new DefaultMusicViewHolder(view);
                return defaultBgmViewHolder;
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.item_network_music_select, parent, false);
                NetworkMusicViewHolder networkBgmViewHolder = new NetworkMusicViewHolder(view);
                return networkBgmViewHolder;
            default:
                break;

        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof NetworkMusicViewHolder) {
            // Network items start after the two fixed rows; for example, position 4 maps to
            // musicList index 2, and out-of-range positions are skipped.
            int realPosition = position - 2;
            if (realPosition >= musicList.size() || realPosition < 0) {
                return;
            }
            final NetworkMusicViewHolder networkBgmViewHolder = (NetworkMusicViewHolder) holder;
            final NetworkMusicBean bean = musicList.get(realPosition);
            if (bean != null) {
                networkBgmViewHolder.nameText.setText(BgmManager.getBgmName(bean.getName()));
                ImageLoader.loadImage(context, bean.getPic(), networkBgmViewHolder.coverImage);

                // The overlay shows while no local file exists: when isDownloaded returns true it
                // shows the progress bar, otherwise the download icon.
                if (! BgmManager.hasLocalBgm(bean.getName())) {
                    networkBgmViewHolder.loadingLayout.setVisibility(View.VISIBLE);
                    if (bean.isDownloaded()) {
                        networkBgmViewHolder.downloadView.setVisibility(View.GONE);
                        networkBgmViewHolder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        networkBgmViewHolder.downloadView.setVisibility(View.VISIBLE);
                        networkBgmViewHolder.progressBar.setVisibility(View.GONE);
                    }
                } else {
                    networkBgmViewHolder.loadingLayout.setVisibility(View.GONE);
                }
                // The highlight compares the adapter position, not the list index.
                if (position == selectedPosition) {
                    networkBgmViewHolder.background.setBackgroundResource(R.drawable.bg_video_music_selected);
                } else {
                    networkBgmViewHolder.background.setBackgroundResource(R.drawable.bg_video_music_unselected);
                }
                networkBgmViewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Analytics is reported on every tap, whether or not the track is already
                        // local.
                        reportBgmCategory(bean.getName());

                        // Without a local file the tap only starts the download and shows
                        // progress; the selection changes only on a later tap that finds the file.
                        if (! BgmManager.hasLocalBgm(bean.getName())){ // 先下载
                            networkBgmViewHolder.downloadView.setVisibility(View.GONE);
                            networkBgmViewHolder.progressBar.setVisibility(View.VISIBLE);
                            downloadMusic(bean);
                        } else {
                            // A local file's path is applied to the editor as BGM, and the manager
                            // records music type 2 with a null bean.
                            VideoEditorManager.getInstance().getEditor().setBGM(BgmManager.getBgmPath(bean.getName()));
                            VideoEditorManager.getInstance().setMusic(2, (MusicBean) null);
                            selectedPosition = position;
                            // A full refresh is needed because the previous highlight may be on
                            // any row.
                            notifyDataSetChanged();
                            if (bgmListener != null) {
                                bgmListener.onBgmSelected(bean.getName());
                            }
                        }
                    }
                });
            }
        } else if (holder instanceof DefaultMusicViewHolder) { // none 或 local
            DefaultMusicViewHolder defaultBgmViewHolder = (DefaultMusicViewHolder) holder;
            if (position == selectedPosition) {
                defaultBgmViewHolder.noneView.setBackgroundResource(R.drawable.bg_video_music_selected);
            } else {
                defaultBgmViewHolder.noneView.setBackgroundResource(R.drawable.bg_video_music_unselected);
            }
            // Position 0 gives the editor a null BGM and records music type 0.
            if (position == 0) { // none
                defaultBgmViewHolder.nameText.setText(R.string.video_bgm_none);
                defaultBgmViewHolder.clearImage.setImageResource(R.drawable.sticker_none);
                // Fully opaque black tint on the "none" icon.
                defaultBgmViewHolder.clearImage.setColorFilter(0xFF000000);
                defaultBgmViewHolder.noneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPosition = position;
                        notifyDataSetChanged();
                        VideoEditorManager.getInstance().getEditor().setBGM(null);
                        VideoEditorManager.getInstance().setMusic(0, (MusicBean) null);
                        if (bgmListener != null) {
                            bgmListener.onBgmSelected("NONE");
                        }
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_no_music"));
                    }
                });
            }
            else if (position == 1) { // local
                defaultBgmViewHolder.nameText.setText(R.string.video_bgm_local);
                defaultBgmViewHolder.clearImage.setImageResource(R.drawable.ic_video_local);
                defaultBgmViewHolder.noneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPosition = position;
                        notifyDataSetChanged();
                        VideoMusicListActivity.start(context, 1, 2);
                        if (bgmListener != null) {
                            bgmListener.onBgmSelected("LOCAL");
                        }
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_local_music"));
                    }
                });
            }
        }
    }

    private void downloadMusic(final NetworkMusicBean bean) {
        // BgmManager receives the bean; apart from that, this method only makes sure a listener is
        // registered.
        BgmManager.getInstance().cacheBgm(bean);

        // Only one listener exists at a time, so repeated taps do not register duplicates with
        // DownloadDispatcher.
        if (downloadListener == null) {
            downloadListener = new DownloadListener2("TYPE_VIDEO_MUSIC") {
                @Override
                public void onPending(BaseDownloadTask task) {
                    LogUtils.logDebug(TAG, "下载解压完成");
                    final DownloadBean downloadBean = (DownloadBean) task.getTag();
                    if (downloadBean != null && !TextUtils.isEmpty(downloadBean.getFilePath())) {
                        // The refresh is posted to the main thread because it changes RecyclerView
                        // state.
                        LiveApplication.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                                // When hasSelectedBgm returns false the listener is unregistered
                                // and cleared, so the next downloadMusic call registers a fresh
                                // one.
                                if (!BgmManager.getInstance().hasSelectedBgm()) {
                                    DownloadDispatcher.getInstance().removeListener(downloadListener);
                                    downloadListener = null;
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(BaseDownloadTask task, Throwable e) {
                    LogUtils.logDebug(TAG, "onError");
                    final DownloadBean downloadBean = (DownloadBean) task.getTag();
                    if (downloadBean != null) {
                        LiveApplication.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToastRes(R.string.toast_network_error);
                                notifyDataSetChanged();
                                if (!BgmManager.getInstance().hasSelectedBgm()) {
                                    DownloadDispatcher.getInstance().removeListener(downloadListener);
                                    downloadListener = null;
                                }
                            }
                        });
                    }
                }
            };
            DownloadDispatcher.getInstance().addListener(downloadListener);
        }
    }

    @Override
    public int getItemCount() {
        if (musicList != null) {
            // Two fixed rows plus one per network item; for example, 5 items give 7 rows.
            return musicList.size() + 2;
        }
        return 2;
    }

    public void setOnBgmSelectedListener(OnBgmSelectedListener listener) {
        this.bgmListener = listener;
    }

    /**
     * Call from the host's teardown; after this, the next download tap registers a new listener.
     */
    public void releaseDownload() {
        if (downloadListener != null) {
            DownloadDispatcher.getInstance().removeListener(downloadListener);
            downloadListener = null;
        }
    }

    public interface OnBgmSelectedListener {
        void onBgmSelected(String type);
    }

    public static class NetworkMusicViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        View loadingLayout;
        View downloadView;
        View progressBar;
        TextView nameText;
        View background;
        ImageView coverImage;

        public NetworkMusicViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            loadingLayout = itemView.findViewById(R.id.loading_lay);
            downloadView = itemView.findViewById(R.id.download_view);
            progressBar = itemView.findViewById(R.id.progressbar);
            nameText = (TextView) itemView.findViewById(R.id.network_bgm_text);
            coverImage = (ImageView) itemView.findViewById(R.id.image);

            background = itemView.findViewById(R.id.video_bgm_bg);

        }
    }

    public static class DefaultMusicViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        View noneView;
        ImageView clearImage;
        TextView nameText;

        public DefaultMusicViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            noneView = rootView.findViewById(R.id.video_bgm_none);
            clearImage = (ImageView) rootView.findViewById(R.id.video_bgm_clear_img);
            nameText = (TextView) rootView.findViewById(R.id.bgm_name);
        }
    }

    /**
     * Lets the host move the highlight; the position uses whole-list numbering, so 0 and 1 are the
     * fixed rows.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    private void reportBgmCategory(String bgmType) {
        // Five category names map to fixed analytics values; for example, "Quiet" sends "2", and
        // any other name sends nothing.
        switch (bgmType) {
            case "Cute":
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_a_music").withValue("5"));
                break;
            case "Dynamic":
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_a_music").withValue("3"));
                break;
            case "Fresh":
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_a_music").withValue("4"));
                break;
            case "Lively":
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_a_music").withValue("1"));
                break;
            case "Quiet":
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_a_music").withValue("2"));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: positions 0 and 1 give types 1 and 2, and every later position gives 3.
        int type = 3;
        if (position == 0) {
            type = 1;
        } else if (position == 1) {
            type = 2;
        }
        return type;
    }
}
