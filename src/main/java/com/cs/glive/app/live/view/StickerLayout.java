/*
 * Sticker picker panel for the broadcaster: a horizontal RecyclerView with an "Original" entry
 * first, then one entry for each sticker from StickerManager. Tapping an item records it as
 * selected, passes it to the BeautyCallBack and sends an analytics event. While the view is
 * attached and stickers exist, a download listener refreshes the list on each onPending callback
 * and re-sends the selected sticker when the downloaded file has the same name. The listener is
 * removed on detach, on reportClose, or once StickerManager reports that it has no stickers.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.app.live.adapter.StickerFilterAdapter;
import com.cs.glive.app.live.bean.DownloadBean;
import com.cs.glive.app.live.bean.FilterItem;
import com.cs.glive.app.live.bean.StickerBean;
import com.cs.glive.common.download.DownloadDispatcher;
import com.cs.glive.common.download.DownloadListener2;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.StickerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播端贴纸选择界面
 */
public class StickerLayout extends FrameLayout implements StickerFilterAdapter.OnItemClickListener {

    private RecyclerView stickerList;
    /**
     * Kept for the adapter and the layout manager built in setupList.
     */
    private Context context;
    private ArrayList<FilterItem> stickers;
    private StickerFilterAdapter adapter;
    private BeautyLayout.BeautyCallBack beautyCallback;
    /**
     * The last sticker passed to the callback; it is matched against downloads and reported by
     * reportClose.
     */
    private FilterItem selectedSticker;
    private DownloadListener2 downloadListener;

    public StickerLayout(Context context) {
        this(context, null);
    }

    public StickerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list is built here, after inflation, because findViewById needs the child
        // RecyclerView to exist.
        setupList();
    }

    @Override
    public void onItemClick(FilterItem filterItem) {
        // A null item is ignored, so it neither selects anything nor sends an event.
        if (filterItem != null) {
            selectSticker(filterItem);
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_adorn_cli").putValue(filterItem.getName()));
        }
    }

    private void selectSticker(FilterItem sticker) {
        // Without a callback the selection is not recorded, and selectedSticker keeps its earlier
        // value.
        if (beautyCallback != null && sticker != null) {
            selectedSticker = sticker;
            beautyCallback.onFilterChanged(sticker);
        }
    }

    private void setupList() {
        stickerList = (RecyclerView) findViewById(R.id.sticker_list);
        stickerList.addItemDecoration(new SpaceItemDecoration(com.gau.go.gostaticsdk.f.b.a(11.0f)));
        stickers = new ArrayList<>();
        // The placeholder entry at index 0 comes before all remote stickers.
        stickers.add(0, new FilterItem("Original", "Original", R.drawable.sticker_none, "", "", 1, null));
        List<StickerBean> remoteInfo = StickerManager.getInstance().getStickers();
        // When StickerManager returns null or an empty list, the panel holds only the Original
        // entry.
        if (remoteInfo != null && !remoteInfo.isEmpty()) {
            for (StickerBean info : remoteInfo) {
                //sticker remote
                FilterItem sticker = FilterItem.fromInfo(info);
                stickers.add(sticker);
            }
        }
        adapter = new StickerFilterAdapter(context, stickers, 1);
        adapter.setOnItemClickListener(this);
        stickerList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerList.setLayoutManager(layoutManager);
    }


    private void onStickerDownloaded(DownloadBean file) {
        if (adapter != null) {
            // The whole list is refreshed for every download event, whether or not it matches the
            // selection.
            adapter.notifyDataSetChanged();
        }
        if (file != null  && selectedSticker != null) {
            // Only a file whose non-empty name equals the selected sticker's name re-sends that
            // sticker to the callback; other downloads just refresh the list.
            if (!TextUtils.isEmpty(file.getName()) && file.getName().equals(selectedSticker.getName())) {                                        //是刚刚点击的贴纸，则选中，否则只刷新列表
                selectSticker(selectedSticker);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A listener is installed only when stickers exist and none is installed yet, so repeated
        // attaches do not register duplicates.
        if (StickerManager.getInstance().hasStickers()) {
            if (downloadListener == null) {
                downloadListener = new DownloadListener2("TYPE_STICKER") {
                    @Override
                    public void onPending(final com.liulishuo.filedownloader.BaseDownloadTask task) {
                        // The handling is posted to the main thread, where the adapter and the
                        // callback are used.
                        LiveApplication.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                DownloadBean file = (DownloadBean) task.getTag();
                                onStickerDownloaded(file);
                                // Once StickerManager reports that it has no stickers, the
                                // listener removes itself.
                                if (!StickerManager.getInstance().hasStickers()) {
                                    DownloadDispatcher.getInstance().removeListener(downloadListener);
                                    downloadListener = null;
                                }
                            }
                        });
                    }
                };
                DownloadDispatcher.getInstance().addListener(downloadListener);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching always drops the listener, and the next attach may install a fresh one.
        cancelDownload();
    }

    public void reportClose() {
        if (selectedSticker != null) {
            String eventName;
            // Multi-room broadcasts in LivePublisherActivity report under a separate event name;
            // every other context uses the default close event.
            if(getContext() != null && getContext() instanceof LivePublisherActivity &&
                    ((LivePublisherActivity) getContext()).isMultiRoom()) {
                eventName = "t000_multi_special";
            }else {
                eventName = "a000_live_close_adorn";
            }
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(eventName)
                    .putValue(selectedSticker.getName()));
        }
        // Closing also stops the list refreshes that come from downloads.
        cancelDownload();
    }

    private void cancelDownload() {
        if (downloadListener != null) {
            DownloadDispatcher.getInstance().removeListener(downloadListener);
            downloadListener = null;
        }
    }

    public void setBeautyCallBack(BeautyLayout.BeautyCallBack callBack) {
        beautyCallback = callBack;
    }

}
