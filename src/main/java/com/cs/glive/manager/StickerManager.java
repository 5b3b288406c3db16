/*
 * Holds three id-keyed, insertion-ordered catalogues from the live API: sticker beans, filter
 * beans and screen sticker styles (ThemeStyle). Stickers and filters are fetched when their map is
 * empty; otherwise their resources are handed to DownloadManager. Styles are fetched through
 * loadStickers, and their zip files are saved under STICKER_RESOURCE_DIR by id. Each fetch answers
 * in one of the three ListCallback fields, which replaces the matching map. The constructor
 * creates the sticker directories and restores the style map from the sticker_info value in the
 * pic_sticker preferences, so getters return cached styles before any network call.
 */
package com.cs.glive.manager;

import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.LiveApi;
import com.cs.glive.app.callback.ListCallback;
import com.cs.glive.app.live.bean.DownloadBean;
import com.cs.glive.app.live.bean.FilterItem;
import com.cs.glive.app.live.bean.StickerBean;
import com.cs.glive.app.live.bean.ThemeStyle;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.PrefsHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerManager {

    /**
     * Keyed by sticker id. It is filled by stickerCallback and emptied by clearCache.
     */
    private LinkedHashMap<String, StickerBean> stickers;
    private LinkedHashMap<String, StickerBean> filters;
    /**
     * Style map keyed by ThemeStyle id. stickerInfoCallback replaces it whole, and clearCache does
     * not touch it.
     */
    private LinkedHashMap<String, ThemeStyle> stickerInfos;
    /**
     * Set when a style list arrives; refresh uses it to choose between fetching and only restoring
     * missing files.
     */
    private boolean loaded;

    private StickerManager() {
        stickers = new LinkedHashMap<>();
        filters = new LinkedHashMap<>();
        stickerInfos = new LinkedHashMap<>();

        FileUtils2.createDir(AppConstants.PathConstants.STICKER_DIR);
        FileUtils2.createDir(AppConstants.PathConstants.STICKER_CACHE_DIR);

        String cachedStickerData = PrefsHelper.getInstance("pic_sticker").getString("sticker_info");
        if (!TextUtils.isEmpty(cachedStickerData)) {
            try {
                parseStickers(new JSONObject(cachedStickerData));
            } catch (JSONException ignored) {
                ignored.printStackTrace();
            }
        }
    }

    private static class InstanceHolder {
        private static final StickerManager instance = new StickerManager();
    }

    public static StickerManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Builds the list passed to filter listeners. An "Original" entry always comes first, followed
     * by one FilterItem per bean in order, so a null or empty input yields just that one entry.
     */
    private List<FilterItem> toFilterItems(List<StickerBean> stickers) {
        List<FilterItem> items = new ArrayList<>();
        items.add(0, new FilterItem("Original", "Original", R.drawable.pic_filters_origin, "", "", 2, null));
        if (stickers != null && !stickers.isEmpty()) {
            for (StickerBean sticker : stickers) {
                items.add(FilterItem.fromInfo(sticker));
            }
        }
        return items;
    }

    /**
     * Only restores style folders that are missing on disk; unlike stickerInfoCallback, it does
     * not compare URLs.
     */
    private void refreshStickerFiles() {
        if (stickerInfos != null && stickerInfos.size() > 0) {
            for (ThemeStyle info : stickerInfos.values()) {
                if (!FileUtils2.exists2(AppConstants.PathConstants.STICKER_RESOURCE_DIR + File.separator + info.getId())) {
                    ImageLoader.saveImageAsPng(LiveApplication.getInstance(), info.getResourceZipUrl(), AppConstants.PathConstants.STICKER_RESOURCE_DIR + File.separator + info.getId(), null);
                }
            }
        }
    }

    /**
     * Queues the resource of every sticker bean in one DownloadManager call; an empty map queues
     * nothing.
     */
    private void syncStickers() {
        if (stickers != null && stickers.size() > 0) {
            List<DownloadBean> list = new ArrayList<>();
            for (StickerBean stickerBean : stickers.values()) {
                list.add(stickerBean.getResource());
            }
            DownloadManager.getInstance().startDownloadList(list);
        }
    }

    private void syncFilters() {
        if (filters != null && filters.size() > 0) {
            List<DownloadBean> list = new ArrayList<>();
            for (StickerBean stickerBean : filters.values()) {
                list.add(stickerBean.getResource());
            }
            DownloadManager.getInstance().startDownloadList(list);
        }
    }

    /**
     * Clears the style map before parsing, so the result holds only the given stickers array. A
     * missing array leaves the map empty, and a repeated id keeps the later entry in the earlier
     * position.
     */
    public void parseStickers(JSONObject jo) {
        stickerInfos.clear();
        JSONObject jsonObject;
        JSONArray array = jo.optJSONArray("stickers");
        if (array != null) {
            ThemeStyle info;
            for (int i = 0; i < array.length(); i++) {
                jsonObject = array.optJSONObject(i);
                info = ThemeStyle.parse(jsonObject);
                stickerInfos.put(info.getId(), info);
            }
        }
    }

    /**
     * Returns true only if at least one bean reports its resource available; an empty map, or
     * beans whose resources are not yet available, give false.
     */
    public boolean hasStickers() {
        if (stickers != null && stickers.size() > 0) {
            for (StickerBean sticker : stickers.values()) {
                if (sticker != null && sticker.isResourceAvailable()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasFilters() {
        if (filters != null && filters.size() > 0) {
            for (StickerBean sticker : filters.values()) {
                if (sticker != null && sticker.isResourceAvailable()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a new list, so callers can change it without touching the map, though the beans
     * themselves are shared.
     */
    public List<StickerBean> getStickers() {
        List<StickerBean> sa = new ArrayList<>();
        sa.addAll(stickers.values());
        return sa;
    }

    public List<ThemeStyle> getStickerInfos() {
        List<ThemeStyle> sa = new ArrayList<>();
        sa.addAll(stickerInfos.values());
        return sa;
    }

    public List<FilterItem> getFilterItems() {
        List<StickerBean> sa = new ArrayList<>();
        sa.addAll(filters.values());
        return toFilterItems(sa);
    }

    public ThemeStyle getStickerInfo(String key) {
        return stickerInfos.get(key);
    }

    /**
     * Resets loaded, so refresh keeps refetching until stickerInfoCallback runs.
     */
    public void loadStickers() {
        loaded = false;
        LiveApi.fetchScreenStickers(stickerInfoCallback);
    }

    /**
     * A null listener keeps the previous weak reference, so reload's loadFilters(null) still
     * notifies the last screen that asked, if that screen is still alive.
     */
    public void loadFilters(StickerCallback listener) {
        if (listener != null) {
            listenerRef = new WeakReference<>(listener);
        }
        LiveApi.fetchFilters(filterCallback);
    }

    /**
     * Until the first style list arrives, this fetches it; afterwards it only re-downloads missing
     * style files.
     */
    public void refresh() {
        if (!loaded) {
            loadStickers();
        } else {
            refreshStickerFiles();
        }
    }

    /**
     * Each list is fetched only when its map is empty; a filled map just has its downloads
     * resumed. Call clearCache first to force a refetch.
     */
    public void reload() {
        if (stickers == null || stickers.size() == 0) {
            LiveApi.fetchStickers(stickerCallback);
        } else {
            syncStickers();
        }
        if (filters == null || filters.size() == 0) {
            loadFilters(null);
        } else {
            syncFilters();
        }
    }

    /**
     * Style entries are kept, so a later reload refetches stickers and filters but not styles.
     */
    public void clearCache() {
        if (stickers != null) {
            stickers.clear();
        }
        if (filters != null) {
            filters.clear();
        }
    }

    /**
     * Held weakly so this singleton does not keep a waiting screen alive; once that screen is
     * collected, results are still stored but not delivered.
     */
    private WeakReference<StickerCallback> listenerRef;

    public interface StickerCallback {
        void onFiltersLoaded(List<FilterItem> filters);
    }

    private ListCallback<StickerBean> stickerCallback = new ListCallback<StickerBean>() {
        @Override
        public void onListLoaded(ArrayList<StickerBean> stickers) {
            // The whole map is replaced with the new list, keyed by sticker id.
            StickerManager.this.stickers.clear();
            for (StickerBean stickerBean : stickers) {
                StickerManager.this.stickers.put(stickerBean.getStickerId(), stickerBean);
            }
            syncStickers();
        }

        @Override
        public void onPageChanged(int pageIndex) {

        }
    };

    private ListCallback<ThemeStyle> stickerInfoCallback = new ListCallback<ThemeStyle>() {
        @Override
        public void onListLoaded(ArrayList<ThemeStyle> modelList) {
            loaded = true;
            LinkedHashMap<String, ThemeStyle> newStickerInfos = new LinkedHashMap<>();
            ThemeStyle item;
            for (ThemeStyle model : modelList) {
                // The old entry is looked up before the map is swapped, so the URL comparison
                // below sees the previous download source.
                item = stickerInfos.get(model.getId());
                // There are three cases per style. A missing folder is downloaded. A present
                // folder whose zip URL changed is deleted and downloaded again. A present folder
                // with the same or an empty URL keeps its files. For example, a style whose URL
                // moved from a to b is fetched afresh even though its folder exists.
                if (!FileUtils2.exists2(AppConstants.PathConstants.STICKER_RESOURCE_DIR + File.separator + model.getId())) {
                    ImageLoader.saveImageAsPng(LiveApplication.getInstance(), model.getResourceZipUrl(), AppConstants.PathConstants.STICKER_RESOURCE_DIR + File.separator + model.getId(), null);
                } else if (null != item && !TextUtils.isEmpty(model.getResourceZipUrl()) && !model.getResourceZipUrl().equals(item.getResourceZipUrl())) {
                    FileUtils2.deleteFile(AppConstants.PathConstants.STICKER_RESOURCE_DIR + File.separator + model.getId());
                    ImageLoader.saveImageAsPng(LiveApplication.getInstance(), model.getResourceZipUrl(), AppConstants.PathConstants.STICKER_RESOURCE_DIR + File.separator + model.getId(), null);
                }
                newStickerInfos.put(model.getId(), model);
            }
            // Styles absent from the new list drop out of the map, but their folders stay on disk.
            stickerInfos.clear();
            stickerInfos = newStickerInfos;
        }

        @Override
        public void onPageChanged(int pageIndex) {

        }
    };

    private ListCallback<StickerBean> filterCallback = new ListCallback<StickerBean>() {
        @Override
        public void onListLoaded(ArrayList<StickerBean> modelList) {
            filters.clear();
            for (StickerBean sticker : modelList) {
                filters.put(sticker.getStickerId(), sticker);
            }
            syncFilters();
            StickerCallback listener;
            if (listenerRef != null && (listener = listenerRef.get()) != null) {
                // The listener gets the freshly loaded list with the Original entry prepended,
                // rather than the map's contents.
                listener.onFiltersLoaded(toFilterItems(modelList));
            }
        }

        @Override
        public void onPageChanged(int pageIndex) {

        }
    };
}
