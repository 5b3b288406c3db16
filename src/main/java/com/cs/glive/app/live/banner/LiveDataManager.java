/*
 * Serves the home screen as a single instance. Room paging comes from BaseLiveDataManager using
 * the home room list, and this class adds banners and extra VOD rooms. Each refresh first reloads
 * banners: from the network on the first call or when the encrypted prefs cache is empty or
 * expired, otherwise from that cache. A downloaded banner file is a further source. getMergedRooms
 * builds the displayed order from the sorted rooms, pinning flagged rooms and shuffling the next
 * few once the pinned set is unchanged between calls, then appends the VOD rooms.
 */
package com.cs.glive.app.live.banner;

import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.api.LiveApi;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.app.live.bean.Banner2;
import com.cs.glive.app.live.bean.DownloadBean;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.common.download.DownloadDispatcher;
import com.cs.glive.common.download.DownloadListener2;
import com.cs.glive.manager.DownloadManager;
import com.cs.glive.network.DataResult;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.FileUtils;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class LiveDataManager extends BaseLiveDataManager implements LiveApi.BannerCallback {
    /**
     * How many leading unpinned rooms getMergedRooms shuffles.
     */
    private static final int RANDOM_PICK_COUNT = 3;
    /**
     * Prefs file for the banner cache; test servers use a separate one.
     */
    public static final String BANNER_CACHE_NAME;

    private List<Banner2> banners;
    /**
     * Comma-joined ids of the rooms pinned on the previous getMergedRooms call.
     */
    private String lastRoomIdSignature = "";
    /**
     * Filled from the "extra_vod" entry of room replies and always placed after the regular rooms.
     */
    private List<RoomBean> extraVodRooms = new ArrayList<>();

    /**
     * Forces the first loadBannerCache call to fetch from the network even when the cache is
     * valid.
     */
    private boolean startLoadBanner = true;
    /**
     * Registered once with the download dispatcher and removed after a downloaded banner file is
     * parsed.
     */
    private DownloadListener2 bannerDownloadTask;

    static {
        BANNER_CACHE_NAME = TestServerConfig.isTestServer() ? "Home_Banner_Cache_New_Test" : "Home_Banner_Cache_New";
    }

    public static LiveDataManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LiveDataManager() {

    }

    @Override
    protected void requestPage(String lastSeenPos, int count, LiveRoomApi.RoomListCallback callback) {
        LiveRoomApi.getHomeRooms(count, lastSeenPos, callback);
    }

    @Override
    protected void onRefresh() {
        // Runs before the first-page request because the base refresh calls this hook first.
        loadBannerCache();
    }

    public List<Banner2> getBanners() {
        return banners;
    }

    public List<RoomBean> getMergedRooms() {
        StringBuilder toppingShowRoomIdList = new StringBuilder();
        List<RoomBean> mergedRooms = getSortedRooms();
        List<RoomBean> toppingRooms = new ArrayList<>();// 置顶房间
        StringBuffer newSignature = new StringBuffer();

        for (int i = 0; i < mergedRooms.size(); i++) {
            RoomBean temp = mergedRooms.get(i);
            if (temp.isTop() || temp.isRecommendedAnchor() || temp.isRandomRankOff()) {//三个标签之一为true才置顶
                toppingRooms.add(temp);
                toppingShowRoomIdList.append(temp.getRoomId()).append(";");

                newSignature.append(temp.getRoomId()).append(",");
            }
        }

        // A changed pinned set returns the plain position order, with pinned rooms left where they
        // are, and only records the new set. An empty pinned set matches the initial empty
        // signature, so shuffling happens from the very first call.
        if (!newSignature.toString().equals(lastRoomIdSignature)) { // 两次置顶房间不一样不做随机
            LogUtils.logDebug("LiveDataManager", "两次列表不一致不做随机");
            lastRoomIdSignature = newSignature.toString();
            mergedRooms.addAll(extraVodRooms);
            return mergedRooms;
        }
        lastRoomIdSignature = newSignature.toString();

        // From here the pinned rooms are moved to the head, followed by a shuffle of the next few.
        // Example: A pinned, then B, C, D, E by position, gives A, a shuffle of B, C and D, then
        // E, then the VOD rooms.
        mergedRooms.removeAll(toppingRooms);
        int toppingCount = toppingRooms.size();
        boolean debug = TestServerConfig.logEnabled;
        LogUtils.logDebug("LiveDataManager", "置顶个数: " + toppingCount + "列表：" + toppingShowRoomIdList);
        // Caps the shuffle at the rooms left: two remaining rooms are both shuffled, while one or
        // none skips shuffling.
        int randomCount = Math.min(mergedRooms.size(), RANDOM_PICK_COUNT);//避免直播间个数小于RANDOM_PICK_COUNT时角标越界
        if (randomCount > 1) {
            if (debug) {
                StringBuilder beforeShuffle = new StringBuilder();
                //显示随机前的列表
                for (int i = 0; i < randomCount; i++) {
                    beforeShuffle.append(mergedRooms.get(i).getRoomId()).append(";");
                }
                LogUtils.logDebug("LiveDataManager", "剔除置顶后随机前：" + "列表个数" + mergedRooms.size() + " 前" + randomCount + "个：" + beforeShuffle);
            }
            StringBuilder sb = new StringBuilder();
            // Drawing all randomCount indices from 0 to randomCount-1 yields a permutation, so the
            // array is never null here.
            int[] randoms = pickRandomIndices(0, randomCount - 1, randomCount);
            if (randoms != null) {
                for (int j = 0; j < randoms.length; j++) {
                    if (debug) {
                        sb.append(randoms[j]).append(" ");
                    }
                    toppingRooms.add(mergedRooms.get(randoms[j]));
                }
            }
            LogUtils.logDebug("LiveDataManager", "随机数组为：" + sb);

            // Entries from toppingCount onward are the shuffled picks, which are removed from
            // their old places.
            for (int i = toppingCount; i < toppingRooms.size(); i++) {
                mergedRooms.remove(toppingRooms.get(i));
            }

            StringBuilder showRoomIdList = new StringBuilder();
            // Inserting from the last entry back at index 0 keeps the order of toppingRooms at the
            // head.
            for (int i = toppingRooms.size() - 1; i >= 0; i--) {
                RoomBean temp = toppingRooms.get(i);
                if (debug) {
                    showRoomIdList.insert(0, ";").insert(0, temp.getRoomId());
                }
                mergedRooms.add(0, temp);
            }
            LogUtils.logDebug("LiveDataManager", "随机后：列表个数（补全置顶后）" + mergedRooms.size() + " 前" + toppingRooms.size() + "个：" + showRoomIdList);
        } else { // 随机个数不足1个
            // With at most one unpinned room left, the pinned rooms simply return to the front in
            // position order.
            for (int i = toppingRooms.size() - 1; i >= 0; i--) {
                RoomBean temp = toppingRooms.get(i);
                if (debug) {
                    toppingShowRoomIdList.insert(0, ";").insert(0, temp.getRoomId());
                }
                mergedRooms.add(0, temp);
            }
            LogUtils.logDebug("LiveDataManager", "随机个数不足1个");
        }
        mergedRooms.addAll(extraVodRooms);
        return mergedRooms;
    }

    /**
     * Partial Fisher-Yates draw: returns total distinct values from start to end in random order,
     * or null when the range is empty or smaller than total. Each pass takes a random slot among
     * the unused ones, then moves the last unused value into it. Example: start 0, end 2, total 3,
     * source {0,1,2}. Drawing slot 0 gives 0 and leaves {2,1}; drawing slot 1 gives 1 and leaves
     * {2}; the result is {0,1,2}.
     */
    public static int[] pickRandomIndices(int start, int end, int total) {
        int len = end - start + 1;
        int count = total;
        if (end < start || total > len) return null;

        int[] source = new int[len];
        for (int i = start; i < start + len; i++) {
            source[i - start] = i;
        }

        int[] result = new int[count];
        Random rd = new Random();
        int index;
        for (int i = 0; i < result.length; i++) {
            // len-- reads the count before shrinking it, so index falls within the unused slots
            // and source[len] below is the last of them.
            index = Math.abs(rd.nextInt() % len--);
            result[i] = source[index];
            source[index] = source[len];
        }
        return result;
    }

    public void loadBannerCache() {
        long bannerCacheTime = PrefsHelper.getInstance(BANNER_CACHE_NAME).getLong("key_time");
        String bannerCache = PrefsHelper.getInstance(BANNER_CACHE_NAME).getString("key_banner_data");
        // Entries 4 hours old (14,400,000 ms) are wiped. Because the difference is absolute, a
        // timestamp that far in the future also expires.
        if (!TextUtils.isEmpty(bannerCache) && Math.abs(System.currentTimeMillis() - bannerCacheTime) >= 4 * 60 * 60 * 1000) {
            bannerCache = "";
            PrefsHelper.getInstance(BANNER_CACHE_NAME).putString("key_banner_data", "");
        }
        LogUtils.logInfo("HomeBanner", "time:" + bannerCacheTime, "NowTime:" + System.currentTimeMillis(), "bannerCache is null :" + TextUtils.isEmpty(bannerCache));
        // A network fetch leaves banners null until onBannersLoaded runs; otherwise the cache is
        // decoded only when nothing is held in memory.
        if (startLoadBanner || TextUtils.isEmpty(bannerCache)) {
            LogUtils.logInfo("HomeBanner", "banner info is not cache:" + TextUtils.isEmpty(bannerCache), "or mIsStartLoadBanner:" + startLoadBanner);
            banners = null;
            startLoadBanner = false;
            LiveApi.fetchBanners(this);
        } else if (banners == null || banners.isEmpty()) {
            banners = GsonUtils.fromJsonList(FileUtils.decrypt(bannerCache, "glive-home-banner"),
                    new TypeToken<List<Banner2>>() {
                    }.getType());
        }
    }

    public void downloadBanner(String bannerAddr) {
        if (TextUtils.isEmpty(bannerAddr))
            return;

        // While a listener is registered, it is reused for later downloads instead of a new one
        // being added.
        if (bannerDownloadTask == null) {
            bannerDownloadTask = new DownloadListener2("TYPE_BANNER") {
                @Override
                public void onTaskOver(com.liulishuo.filedownloader.BaseDownloadTask task) {
                    LogUtils.logVerbose("LiveDataManager", "下载解压完成");
                    DownloadBean downloadBean = (DownloadBean) task.getTag();
                    // Parsing and unregistering happen only when the finished task carries a
                    // DownloadBean with a file path; otherwise the listener stays registered.
                    if (downloadBean != null && !TextUtils.isEmpty(downloadBean.getFilePath())) {
                        parseBannerCache();
                        clearDownloadTask();
                    }
                }
            };
            DownloadDispatcher.getInstance().addListener(bannerDownloadTask);
        }
        DownloadManager.getInstance().startDownload(new DownloadBean("TYPE_BANNER", "banner_content", bannerAddr, AppConstants.PathConstants.BANNER_DIR));
    }

    private void parseBannerCache() {
        // Reads a fixed file in the banner directory rather than the path carried by the download
        // task.
        String content = FileUtils2.readFile(AppConstants.PathConstants.BANNER_DIR + File.separator + "banner_content.json");
        if (TextUtils.isEmpty(content)) {
            LogUtils.logWarn("LiveDataManager", "parse Banner data is empty");
            return;
        }
        try {
            LogUtils.logDebug("LiveDataManager", "firebase banner data  " + content);
            JSONArray jsonArray = new JSONArray(content);
            ArrayList<Banner2> banners = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    banners.add(Banner2.fromJson(jsonArray.optJSONObject(i)));
                }
            }
            saveBanners(banners);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void clearDownloadTask() {
        LiveApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                DownloadDispatcher.getInstance().removeListener(bannerDownloadTask);
                bannerDownloadTask = null;
            }
        });
    }

    public boolean hasNoRooms() {
        return (rooms == null || rooms.isEmpty()) && (extraVodRooms == null || extraVodRooms.isEmpty());
    }

    @Override
    public void onSuccess(String oldLastSeenPos, String nextLastSeenPos, List<RoomBean> list,
                          Map<String, List<RoomBean>> recommendLists) {
        // Same flow as the base onSuccess, with VOD rooms added.
        if (!pendingRequest.equals(oldLastSeenPos)) {
            // 用户上拉或者旧的pos回调
            return;
        }
        if (!lastSeenPos.equals(nextLastSeenPos)) {
            loadAttempts = 0;
        }
        LogUtils.logDebug("LiveDataManager", "load next suc, lastSeenPos " + oldLastSeenPos + " nextLastSeenPos " + lastSeenPos);
        lastSeenPos = nextLastSeenPos;
        if (TextUtils.isEmpty(oldLastSeenPos)) {// 刷新时要清空列表
            rooms.clear();
            extraVodRooms.clear();
        }
        // VOD rooms accumulate over every accepted page, including empty ones, and are emptied
        // only by a first page.
        if (recommendLists != null && recommendLists.get("extra_vod") != null) {
            extraVodRooms.addAll(recommendLists.get("extra_vod"));
        }

        if (list != null && !list.isEmpty() && !oldLastSeenPos.equals("-1")) {
            int startPosition = rooms.size();
            for (int i = 0; i < list.size(); i++) {
                RoomBean roomBean = list.get(i);
                roomBean.setPosition(startPosition + i);
                rooms.put(roomBean.getRoomId(), roomBean);
            }
            notifyResult(DataResult.SUCCESS, oldLastSeenPos);
        } else {
            // nothing changed, no need to refresh
            notifyResult(TextUtils.isEmpty(oldLastSeenPos) ? DataResult.NO_DATA : DataResult.NO_CHANGE, oldLastSeenPos);
        }
        pendingRequest = "no_request";
    }

    @Override
    public void onError(int errorCode, String lastSeenPos) {
        LogUtils.logError("LiveDataManager", "load fail, lastSeenPos is " + lastSeenPos + " error Code: " + errorCode);
        pendingRequest = "no_request";
        notifyResult(DataResult.FAIL, lastSeenPos);
    }

    @Override
    public void onBannersLoaded(ArrayList<Banner2> banners) {
        LogUtils.logInfo("LiveDataManager", "getRecommendBannerSuccess");
        saveBanners(banners);
    }

    @Override
    public void onBannersError(int errorCode, String errorMsg) {
        // Banners keep their current value, which is null after a fetch started by
        // loadBannerCache.
        LogUtils.logInfo("LiveDataManager", "getRecommendBannerFail");
    }

    /**
     * Stores banners in memory and as encrypted JSON with a fresh timestamp, which restarts the
     * 4-hour expiry.
     */
    public void saveBanners(List<Banner2> banners) {
        this.banners = banners;
        String json = GsonUtils.toJson(banners);
        String content = com.cs.glive.utils.FileUtils.encrypt(json, "glive-home-banner");
        PrefsHelper.getInstance(BANNER_CACHE_NAME).putLong("key_time", System.currentTimeMillis());
        PrefsHelper.getInstance(BANNER_CACHE_NAME).putString("key_banner_data", content);

        // Listeners hear about new banners only when rooms or VOD rooms are held; the event is
        // reported as SUCCESS with an empty cursor.
        if (!hasNoRooms()) {
            notifyResult(DataResult.SUCCESS, "");
        }
    }

    /**
     * The holder class is initialised on the first getInstance call, and the single instance is
     * created then.
     */
    private static class SingletonHolder {
        private static final LiveDataManager INSTANCE = new LiveDataManager();
    }

}
