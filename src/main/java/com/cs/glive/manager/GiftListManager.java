/*
 * Holds the app-wide gift catalogue as an ordered map from tab to gift list and answers tab and
 * gift queries against it. Server JSON arrives through the fetch callback or updateIfChanged and
 * goes through parseGiftData into parseTabs. parseTabs builds a fresh map, re-marks flagged gifts
 * as stale, refills the live map in place and queues animation downloads. For each tab, gift
 * choice prefers anchor-ranked gifts, then the device country, then all-country gifts, and then
 * filters by user level and activity state. Ids of updated gifts are kept in a set mirrored to a
 * comma-separated preference so the flags survive restarts.
 */
package com.cs.glive.manager;

import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.api.LiveApi;
import com.cs.glive.app.live.bean.GiftInfo;
import com.cs.glive.app.live.bean.DownloadBean;
import com.cs.glive.app.live.bean.GiftTab;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.SystemHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftListManager implements LiveApi.GiftCallback {
    /**
     * Insertion-ordered, so tab order everywhere follows the order of gift_tabs in the last parsed
     * response; the instance itself is never replaced, only cleared and refilled.
     */
    private LinkedHashMap<GiftTab, List<GiftInfo>> giftTabs;
    /**
     * Server modification time of the last parse. 0 means no timestamp has been seen, which both
     * forces updateIfChanged to parse and makes parseTabs treat the load as a first one.
     */
    private long lastModifiedTime;
    /**
     * Gift ids flagged as updated; each change goes through addUpdateGiftId or removeUpdateGiftId
     * so the preference string stays in step.
     */
    private Set<String> updateGiftIds;
    /**
     * Set from cheap_gift_id on every parse; an empty value makes getCheapGift return null.
     */
    private String cheapGiftId;

    /**
     * Holder idiom: the JVM initialises this class, and with it the single instance, on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static final GiftListManager instance = new GiftListManager();
    }

    public static GiftListManager getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Runs once: ensures the gift resource directory exists and reloads flagged ids from the
     * preference, e.g. a stored "12,40" gives the set {12, 40}.
     */
    private GiftListManager() {
        updateGiftIds = new HashSet<>();
        giftTabs = new LinkedHashMap<>();

        //创建礼物资源目录
        FileUtils2.createDir(AppConstants.PathConstants.GIFT_DIR);

        //获取存储是否有改变过礼物ID
        String updateIds = PrefsHelper.getInstance("gift_info_sp").getString("update_gift_ids");
        if (!TextUtils.isEmpty(updateIds)) {
            String[] ids = updateIds.split(",");
            if (ids != null) {
                for (int i = 0, length = ids.length; i < length; i++) {
                    updateGiftIds.add(ids[i]);
                }
            }
        }
    }

    public void setCheapGiftId(String id) {
        this.cheapGiftId = id;
    }

    /**
     * Searches all tabs via getGiftById, so it returns null until a catalogue holding that id has
     * been parsed.
     */
    public GiftInfo getCheapGift() {
        if (!TextUtils.isEmpty(cheapGiftId)) {
            return getGiftById(cheapGiftId);
        }
        return null;
    }

    /**
     * Builds the tab strip. With mlivmmer set, only link-mic tabs are returned. Otherwise visible
     * NORMAL tabs are kept, and with tabPreload the scan stops at the first one; special types are
     * added only when not preloading.
     */
    public List<GiftTab> getVisibleTabs(boolean tabPreload, boolean mlivmmer, String userId) {
        if (mlivmmer) {
            return getLinkMicTabs(userId);
        }
        List<GiftTab> tabs = new ArrayList<>();
        Set<Map.Entry<GiftTab, List<GiftInfo>>> entries = giftTabs.entrySet();
        for (Map.Entry<GiftTab, List<GiftInfo>> entry : entries) {
            GiftTab tab = entry.getKey();
            // A tab counts only if getGifts yields at least one gift for this user after level and
            // activity filtering.
            if (!hasGifts(tab.getId(), userId)) {
                continue;
            }
            String tabType = tab.getType();
            // Entered for every non-NORMAL tab and for hidden NORMAL tabs; hidden tabs of any type
            // end at the continue below.
            if (!"NORMAL".equals(tabType) || !tab.isVisible()) {
                if (!tabPreload && tab.isVisible()) {
                    if ("FIRE_ACTIVITY".equals(tabType) || "GEM_ACTIVITY".equals(tabType)) {
                        // Activity tabs need tasks switched on plus either a matching task group
                        // or at least one gold-coin gift in the tab.
                        if (ActTaskManager.getInstance().getTasksEnabled() &&
                                (ActTaskManager.getInstance().hasTaskGroup(tabType) || getInstance().hasEffectGift(tab))) {
                            tabs.add(tab);
                        }
                    } else if ("FREE".equals(tabType)) {
                        tabs.add(tab);
                    } else if ("AMAZING_BOX".equals(tabType) &&
                            !SystemHelper.isLandscape(LiveApplication.getInstance())) {
                        tabs.add(tab);
                    } else if ("LIMITED".equals(tabType)) {//限量热销
                        tabs.add(tab);
                    }
                }
                continue;
            }
            //将普通的NORMAL对象插入到集合中
            tabs.add(tab);
            // In preload mode only the first visible NORMAL tab is returned, e.g. tabs NORMAL A,
            // FREE, NORMAL B give just [A], while without preload they give [A, FREE, B].
            if (tabPreload) {
                break;
            }
        }
        return tabs;
    }

    /**
     * Keeps only MULTI_CLIENT_LINK_MIC tabs that have gifts for the user, in map order.
     */
    private List<GiftTab> getLinkMicTabs(String userId) {
        List<GiftTab> tabs = new ArrayList<>();
        Set<Map.Entry<GiftTab, List<GiftInfo>>> entries = giftTabs.entrySet();
        for (Map.Entry<GiftTab, List<GiftInfo>> entry : entries) {
            GiftTab tab = entry.getKey();
            if (!hasGifts(tab.getId(), userId)) {
                continue;
            }
            String tabType = tab.getType();
            if ("MULTI_CLIENT_LINK_MIC".equals(tabType)) {//多人连麦
                tabs.add(tab);
            }
        }
        return tabs;
    }

    /**
     * @param tabre  tab的id
     */
    public boolean hasGifts(int tabre, String userId) {
        List<GiftInfo> entryValue = getGifts(tabre, userId, false);
        return entryValue != null && !entryValue.isEmpty();
    }

    /**
     * Returns the gifts of tab tabre for userId, or null when no gift in it matches the user, the
     * device country or all countries. The first non-empty source wins: anchor-ranked gifts, then
     * country gifts, then all-country gifts. rankSort orders the chosen list by the matching rank
     * before level and activity filtering.
     */
    public List<GiftInfo> getGifts(int tabre, String userId, boolean rankSort) {
        List<GiftInfo> gifts = null;

        //获取当前国家标识
        String countryCode = DeviceInfo.getCountryCode(LiveApplication.getInstance().getApplicationContext());
        // Read before the scan because the activity filter below depends on the tab type, not on
        // each gift.
        String tabType = getTabTypeById(tabre);
        //新建三个集合，获取gift数据的三种不同的方式
        List<GiftInfo> userGifts = new ArrayList<>();       //特定id
        List<GiftInfo> countryGifts = new ArrayList<>();    //特定国家标识
        List<GiftInfo> allGifts = new ArrayList<>();        //全部

        //遍历所有的数据获取，用户id、国家标识、和所有的
        for (Map.Entry<GiftTab, List<GiftInfo>> entry : giftTabs.entrySet()) {
            if (entry == null) {
                continue;
            }
            GiftTab key = entry.getKey();
            if (key == null) {
                continue;
            }
            // Every entry whose tab id equals tabre contributes, so tabs sharing an id are merged.
            if (tabre == key.getId()) {
                List<GiftInfo> entryValue = entry.getValue();
                if (entryValue != null) {           //tab中礼物存在
                    for (GiftInfo gift : entryValue) {
                        // The three checks are independent, so one gift can land in several lists;
                        // only one list is used below.
                        if (gift.hasAnchorRank(userId)) {       //用户id
                            userGifts.add(gift);
                        }
                        if (gift.hasCountry(countryCode)) {  //国家标识
                            countryGifts.add(gift);
                        }
                        if (gift.hasAllCountries()) {             //所有的
                            allGifts.add(gift);
                        }
                    }
                }
            }
        }

        //判断返回不同集合，并对集合进行排序
        //判断
        // 1.用户列表是否为空
        // 2.特定国家标识列表是否为空
        Comparator priorityComparator = null;
        // Example: if no gift is ranked for the user but two match country XX, the country list is
        // returned, sorted by their XX rank when rankSort is set.
        if (!userGifts.isEmpty()) {
            gifts = userGifts;
            if (rankSort) {
                priorityComparator = new PriorityComparator(userId);
            }
        } else {
            if (!countryGifts.isEmpty()) {
                gifts = countryGifts;
                if (rankSort) {
                    priorityComparator = new RankComparator(countryCode);
                }
            } else if (!allGifts.isEmpty()) {
                gifts = allGifts;
                if (rankSort) {
                    priorityComparator = new RankComparator("ALL");
                }
            }
        }

        //排序，并按等级和活动筛选
        if (gifts != null) {
            if (priorityComparator != null) {
                Collections.sort(gifts, priorityComparator);    //java系统排序方法，根据comparator定义的排序规则进行排序
            }
            // Filters into a new list so the sorted source list is left as is; a non-null result
            // may still be empty after filtering.
            List<GiftInfo> recentlyUsed = new ArrayList<>();
                for (GiftInfo gift : gifts) {
                    // Gifts whose minimum show level is above the current user's level are hidden,
                    // e.g. minimum 10 with user level 8.
                    if (gift.getMinShowLevel() > UserProfile.getInstance().getLevel()) {
                        continue;
                    }
                    // In gem and fire activity tabs a gift shows if it is gold-coin or its
                    // activity condition is currently enabled; other tabs keep every gift that
                    // passed the level check.
                    if ("GEM_ACTIVITY".equals(tabType) ||      //宝石活动和火焰活动作为单独类型的列表
                            "FIRE_ACTIVITY".equals(tabType)) {
                        if (gift.isGoldCoin()) {
                            recentlyUsed.add(gift);
                        } else if (ActTaskManager.getInstance().isConditionEnabled(gift.getActivityId())) {
                            recentlyUsed.add(gift);
                        }
                    } else {
                        recentlyUsed.add(gift);
                    }
                }
            gifts = recentlyUsed;
        }
        return gifts;
    }

    /**
     * Despite the parameter name, matches against the tab name and returns the first match in map
     * order.
     */
    public GiftTab getTabById(String id) {
        if (!TextUtils.isEmpty(id)) {
            Set<Map.Entry<GiftTab, List<GiftInfo>>> entries = giftTabs.entrySet();
            for (Map.Entry<GiftTab, List<GiftInfo>> entry : entries) {
                GiftTab tab = entry.getKey();
                if (id.equals(tab.getName())) {
                    return tab;
                }
            }
        }
        return null;
    }

    /**
     * Takes a tab id and returns that tab's name, or null when no tab has it.
     */
    public String getTabIdByType(int tabType) {
        Set<Map.Entry<GiftTab, List<GiftInfo>>> entries = giftTabs.entrySet();
        for (Map.Entry<GiftTab, List<GiftInfo>> entry : entries) {
            GiftTab tab = entry.getKey();
            if (tabType == tab.getId()) {
                return tab.getName();
            }
        }
        return null;
    }

    /**
     * Returns the type string of the first tab with this id; getGifts uses it for its activity
     * filter.
     */
    public String getTabTypeById(int tabId) {
        Set<Map.Entry<GiftTab, List<GiftInfo>>> entries = giftTabs.entrySet();
        for (Map.Entry<GiftTab, List<GiftInfo>> entry : entries) {
            GiftTab tab = entry.getKey();
            if (tabId == tab.getId()) {
                return tab.getType();
            }
        }
        return null;
    }

    /**
     * True as soon as one gift of the tab reports isGoldCoin; a tab absent from the map gives
     * false.
     */
    public boolean hasEffectGift(GiftTab tab) {
        boolean hasEffectGift = false;
        List<GiftInfo> gifts = giftTabs.get(tab);
        if (gifts != null) {
            for (int i = 0; i < gifts.size(); i++) {
                if (gifts.get(i).isGoldCoin()) {
                    hasEffectGift = true;
                    break;
                }
            }
        }
        return hasEffectGift;
    }

    /**
     * Linear scan over all tabs in order; the first gift with this id wins, which matters when one
     * id sits in several tabs.
     */
    public GiftInfo getGiftById(String giftId) {
        for (Map.Entry<GiftTab, List<GiftInfo>> entry : giftTabs.entrySet()) {
            List<GiftInfo> entryValue = entry.getValue();
            if (entryValue != null && entryValue.size() > 0) {
                for (GiftInfo gift : entryValue) {
                    if (gift != null && gift.getGiftId().equals(giftId)) {
                        return gift;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Like getGiftById but limited to one tab's list; parseTabs calls it while the map still holds
     * the previous catalogue.
     */
    public GiftInfo getGiftInTab(GiftTab tab, String giftId) {
        List<GiftInfo> entryValue = giftTabs.get(tab);
        if (entryValue != null && entryValue.size() > 0) {
            for (GiftInfo gift : entryValue) {
                if (gift != null && gift.getGiftId().equals(giftId)) {
                    return gift;
                }
            }
        }
        return null;
    }

    /**
     * Collects gifts flagged as anniversary activity across all tabs, in tab then gift order;
     * never returns null.
     */
    public List<GiftInfo> getEnabledGifts() {
        List<GiftInfo> tempList = new ArrayList<>();
        for (Map.Entry<GiftTab, List<GiftInfo>> entry : giftTabs.entrySet()) {
            List<GiftInfo> entryValue = entry.getValue();
            if (entryValue != null && entryValue.size() > 0) {
                for (GiftInfo gift : entryValue) {
                    if (gift != null && gift.isAnniversaryActivity()) {
                        tempList.add(gift);
                    }
                }
            }
        }
        return tempList;
    }

    /**
     * Takes the first of getEnabledGifts, so tab order decides which gift is chosen.
     */
    public GiftInfo getFirstEnabledGift() {
        List<GiftInfo> enabledGiftList = getEnabledGifts();
        if (enabledGiftList != null && !enabledGiftList.isEmpty()) {
            return enabledGiftList.get(0);
        }
        return null;
    }

    public boolean hasNewGift() {
        for (Map.Entry<GiftTab, List<GiftInfo>> entry : giftTabs.entrySet()) {
            List<GiftInfo> entryValue = entry.getValue();
            if (entryValue != null && entryValue.size() > 0) {
                for (GiftInfo gift : entryValue) {
                    if (gift != null && gift.isAnimationReady()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses the same three match rules as getGifts but skips its level and activity filters, so a
     * gift can be available here yet hidden in the tab list.
     */
    public boolean isGiftAvailable(String giftId, String heroId) {
        if (!TextUtils.isEmpty(giftId)) {
            String countryCode = DeviceInfo.getCountryCode(LiveApplication.getInstance().getApplicationContext());
            GiftInfo gift = getGiftById(giftId);
            if (gift != null) {
                if (gift.hasAnchorRank(heroId)) {
                    return true;
                }
                if (gift.hasCountry(countryCode)) {
                    return true;
                }
                if (gift.hasAllCountries()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans the gifts of each tab that getVisibleTabs returns for the same flags, looking for one
     * marked stale.
     */
    public boolean hasVipGift(boolean tabPreload, boolean mlivmmer, String userId) {
        List<GiftTab> visibleTabs = getVisibleTabs(tabPreload, mlivmmer, userId);
        if (visibleTabs != null) {
            for (GiftTab tab : visibleTabs) {
                List<GiftInfo> gifts = getGifts(tab.getId(), userId, false);
                for (GiftInfo gift : gifts) {
                    if (gift != null && gift.isStale()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same stale check limited to one tab; a null tab or null gift list gives false.
     */
    public boolean hasVipGiftInTab(GiftTab tab, String userId) {
        if (tab != null) {
            List<GiftInfo> gifts = getGifts(tab.getId(), userId, false);
            if (gifts != null) {
                for (GiftInfo gift : gifts) {
                    if (gift != null && gift.isStale()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 下载所有动画礼物的资源。
     */
    public void updateIfChangedTabsFromActive() {
        // Gathers the animation descriptor of every animated gift and passes them to the download
        // manager as one list; an empty catalogue starts nothing.
        if (giftTabs != null && giftTabs.size() > 0) {
            List<DownloadBean> downloadBeanList = new ArrayList<>();

            for (Map.Entry<GiftTab, List<GiftInfo>> entry : giftTabs.entrySet()) {
                List<GiftInfo> entryValue = entry.getValue();
                if (entryValue != null && entryValue.size() > 0) {
                    for (GiftInfo gift : entryValue) {
                        if (gift != null && gift.isAnimated()) {        //所有的动画礼物都进行下载
                            downloadBeanList.add(gift.getAnimation());
                        }
                    }
                }
            }
            DownloadManager.getInstance().startDownloadList(downloadBeanList);
        }
    }

    /**
     * Starts a gift fetch; the result comes back through onGiftsLoaded or onGiftError.
     */
    public void registerListener() {
        LiveApi.fetchGifts(this);
    }

    /**
     * @param giftTabs 新的礼物Tab列表
     */
    private void replaceGiftTabs(LinkedHashMap<GiftTab, List<GiftInfo>> giftTabs) {
        // The parameter shadows the field, so this. is needed; clearing and refilling keeps the
        // same map object for anything holding it.
        LinkedHashMap<GiftTab, List<GiftInfo>> tempList = giftTabs;
        this.giftTabs.clear();
        this.giftTabs.putAll(tempList);
        // Downloads are queued only after the new catalogue is in place, so they use the latest
        // animations.
        updateIfChangedTabsFromActive();
    }

    /**
     * Parses only when no timestamp is stored or the server time differs, e.g. stored 1000 with
     * incoming 1000 skips, while incoming 1200 parses; returns whether a parse ran.
     */
    public boolean updateIfChanged( JSONObject data) {
        boolean changed = false;
        if (data != null) {
            long lastModified = data.optLong("server_last_modified_time");
            if (lastModifiedTime == 0 || lastModifiedTime != lastModified) {
                changed = parseGiftData(data);
            }
        }
        return changed;
    }

    /**
     * 获得礼物信息，解析礼物数据
     */
    public boolean parseGiftData(JSONObject data) {
        if (data == null) {
            return false;
        }
        // Tabs are parsed before the timestamp is stored, because parseTabs reads the old
        // lastModifiedTime to decide whether this is a reload.
        long serverDate = data.optLong("server_date");
        parseTabs(data.optJSONArray("gift_tabs"), serverDate);

        //解析低价礼物Id
        setCheapGiftId(data.optString("cheap_gift_id"));

        //解析修改时间标识
        long lastModified = data.optLong("server_last_modified_time");
        // A missing or zero timestamp keeps the previous value, so the next updateIfChanged call
        // still compares against it.
        if (lastModified > 0) {
            lastModifiedTime = lastModified;
        }
        return true;
    }

    /**
     * 获取tab分类等信息
     */

    public void parseTabs(JSONArray giftTabs, long serverDate) {
        // Builds into a new map; the live map is left untouched until replaceGiftTabs, so lookups
        // of previous gifts below still see the old data. The first-load flag defaults to true and
        // is cleared once this parse ends.
        LinkedHashMap<GiftTab, List<GiftInfo>> tempList = new LinkedHashMap<>();

        //判断第一次加载礼物
        boolean isFirstLoadGift = PrefsHelper.getInstance("common").getBooleanWithDefault("key_is_first_load_gift", true);

        //遍历礼物tab分类获取不同的列表，并创建新的ArrayList<GiftInfo>()数据
        if (giftTabs != null) {
            for (int i=0; i < giftTabs.length(); i++) {
                JSONObject tabs = giftTabs.optJSONObject(i);

                //获取tab类别数据
                int tabId = tabs.optInt("tab_id");
                String tabType = tabs.optString("gift_tab_type");
                // An unresolved name falls back to the tab id as text, e.g. tab 7 gets the name
                // "7".
                String resolve = MultiLanguageManager.getInstance().resolve(tabs.optString("gift_tab_name"), null);
                String tabName = TextUtils.isEmpty(resolve) ? String.valueOf(tabId) : resolve;
                boolean visibility = tabs.optBoolean("visibility");
                JSONArray gifts = tabs.optJSONArray("gifts");

                //礼物为空不进行解析
                if (gifts != null) {
                    // Tabs without a gifts array are dropped entirely, while an empty array still
                    // yields a tab with no gifts.
                    int length = gifts.length();
                    List<GiftInfo> tempTabList = new ArrayList<>();

                    /**
                     * 创建礼物tab的类 GiftTab
                     * 设置显示信息
                     */
                    GiftTab tab = new GiftTab(tabId, tabName, tabType);
                    tab.setVisible(visibility);

                    for (int j=0; j < length; j++) {
                        // Each gift is parsed with the tab's type and name and the server date;
                        // gifts without an id are still added to the tab.
                        GiftInfo gift = GiftInfo.parse(isFirstLoadGift, tabType, tabName, gifts.optJSONObject(j), serverDate);
                        String id = gift.getGiftId();
                        if (!TextUtils.isEmpty(id)) {
                            // A reload means a timestamp was seen before and the current map has
                            // data; on a first load the previous-gift check is skipped.
                            boolean isChangedGift = lastModifiedTime != 0 && !GiftListManager.this.giftTabs.isEmpty();
                            // A gift already in updateGiftIds is marked stale again, unless on a
                            // reload markStaleIfChanged against the previous gift in this tab
                            // returns true; re-adding an id already in the set leaves the set
                            // unchanged.
                            if ((isChangedGift ? !gift.markStaleIfChanged(getGiftInTab(tab, id)) : true) && isUpdateGift(id)) {
                                gift.setStale(true);
                                addUpdateGiftId(id);
                            }
                        }
                        tempTabList.add(gift);
                    }
                    tempList.put(tab, tempTabList);
                }
            }
        }

        //修改首次加载礼物
        if (isFirstLoadGift) {
            // Written only after all gifts are parsed, so every gift in this pass saw the same
            // first-load value.
            PrefsHelper.getInstance("common").putBoolean("key_is_first_load_gift", false);
        }
        // Swaps the new catalogue in and triggers downloads; a null gift_tabs array ends with an
        // empty map.
        replaceGiftTabs(tempList);
    }


    /**
     * Updates memory first, then appends to the preference unless the id is already listed there.
     */
    public void addUpdateGiftId(String giftId) {
        updateGiftIds.add(giftId);
        persistAddId(giftId);
    }

    public boolean isUpdateGift(String giftId) {
        return updateGiftIds.contains(giftId);
    }

    /**
     * Removing an id not in the set still rewrites a non-empty preference through persistRemoveId.
     */
    public void removeUpdateGiftId(String giftId) {
        updateGiftIds.remove(giftId);
        persistRemoveId(giftId);
    }

    /**
     * Example: stored "a,b" plus c becomes "a,b,c"; an empty stored value becomes just "c"; an id
     * already listed returns before writing.
     */
    private void persistAddId(String giftId) {
        String updateIds = PrefsHelper.getInstance("gift_info_sp").getString("update_gift_ids");
        if (!TextUtils.isEmpty(updateIds)) {
            String[] ids = updateIds.split(",");
            if (ids != null) {
                for (String id : ids) {
                    if (giftId.equals(id)) {
                        return;
                    }
                }
            }
        }
        if (TextUtils.isEmpty(updateIds)) {
            PrefsHelper.getInstance("gift_info_sp").putString("update_gift_ids", giftId);
        } else {
            PrefsHelper.getInstance("gift_info_sp").putString("update_gift_ids", updateIds + "," + giftId);
        }


    }

    /**
     * Rebuilds the list without the id, e.g. "a,b,c" minus b gives "a,c"; an empty stored value
     * writes nothing.
     */
    private void persistRemoveId(String giftId) {
        String updateIds = PrefsHelper.getInstance("gift_info_sp").getString("update_gift_ids");
        if (!TextUtils.isEmpty(updateIds)) {
            String[] ids = updateIds.split(",");
            if (ids != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < ids.length; i++) {
                    if (!giftId.equals(ids[i])) {
                        if (sb.length() != 0) {
                            sb.append(",");
                        }
                        sb.append(ids[i]);
                    }
                }
                PrefsHelper.getInstance("gift_info_sp").putString("update_gift_ids", sb.toString());
            }
        }
    }

    /**
     * 内部类
     */


    private static class PriorityComparator implements Comparator {
        /**
         * Orders gifts by their anchor rank for this id, lowest first, with gifts of negative rank
         * placed after ranked ones.
         */
        private String anchorCode;

        public PriorityComparator(String anchorId) {
            this.anchorCode = anchorId;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareGifts((GiftInfo) lhs, (GiftInfo) rhs);
        }

        /**
         * Returns obj1's rank minus obj2's: ranks 3 and 1 give 2, placing the rank-1 gift first. A
         * negative rank on obj2 returns -1 before obj1 is checked, and a null obj2 likewise puts
         * obj1 first.
         */
        public int compareGifts(GiftInfo obj1, GiftInfo obj2) {
            if (obj2 == null) {
                return -1;
            }

            if (obj1 == null) {
                return 1;
            }

            int so1 = obj2.getAnchorRank(anchorCode);
            if (so1 < 0) {
                return -1;
            }

            int so2 = obj1.getAnchorRank(anchorCode);
            if (so2 < 0) {
                return 1;
            }

            return so2 - so1;
        }
    }


    /**
     * Same ordering as PriorityComparator but on the country rank, with "ALL" passed as the code
     * for all-country lists.
     */
    private static class RankComparator implements Comparator {
        private String countryCode;

        public RankComparator(String countryCode) {
            this.countryCode = countryCode;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareGifts((GiftInfo) lhs, (GiftInfo) rhs);
        }

        public int compareGifts(GiftInfo obj1, GiftInfo obj2) {
            if (obj2 == null) {
                return -1;
            }

            if (obj1 == null) {
                return 1;
            }

            int so1 = obj2.getCountryRank(countryCode);
            if (so1 < 0) {
                return -1;
            }

            int so2 = obj1.getCountryRank(countryCode);
            if (so2 < 0) {
                return 1;
            }

            return so2 - so1;
        }
    }

    /**
     * Parses every fetched response directly, without the timestamp check of updateIfChanged.
     */
    @Override
    public void onGiftsLoaded(JSONObject data) {
        parseGiftData(data);
    }

    @Override
    public void onGiftError(int error) {

    }
}
