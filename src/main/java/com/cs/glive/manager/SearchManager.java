/*
 * Runs keyword searches over up to three sources and keeps their paged results, the search history
 * and the default recommend and topic lists. searchType selects sources as bits; loadResults
 * starts one request per selected source and sets its bit in loadFlags, each response clears its
 * bit, and notifyResult informs the ResultCallback only once no bit is left, while recommend and
 * topic results are passed on at once. lastSeenPos and two cursors hold the paging position, let
 * responses for other positions be dropped, and are reset to the first page by search. History is
 * kept newest first, capped at 20 and saved as JSON in the common preferences.
 */
package com.cs.glive.manager;

import android.text.TextUtils;

import com.cs.glive.api.FollowApi;
import com.cs.glive.app.callback.AvListCallback;
import com.cs.glive.api.ShortVideoApi;
import com.cs.glive.api.ShortVideoApi.SearchCallback;
import com.cs.glive.api.TopicApi;
import com.cs.glive.api.TopicApi.TopicListener;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.app.shortvideo.common.bean.TopicInfo;
import com.cs.glive.network.DataResult;
import com.cs.glive.network.ResultCallback;
import com.cs.glive.service.AWSAlarmService;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * manager for search
 */
public class SearchManager implements AvListCallback, SearchCallback, TopicListener {

    /**
     * Newest first, at most 20 entries; restored in the constructor.
     */
    private List<String> searchHistory;
    /**
     * key is live search, value = 1
     * key is short video search, value = 4
     * key is search user, value = 2
     */
    private int searchType = 7;

    /**
     * The three bits are distinct, so a searchType is any sum of them: 5 means live and
     * short-video search without user search.
     */
    private static final int searchHasLive = 1;

    private static final int searchHasUser = 2;

    private static final int searchHasShortVideo = 4;

    private int pageSize;

    private List<LiveUserInfo> liveResults;

    /**
     * Keyed by video id, so a video returned on two pages appears once; ConcurrentHashMap keeps no
     * insertion order, so getVideoResults returns results in unspecified order.
     */
    private Map<String,ShortVideoInfo> videoResults;

    /**
     * Holds the TopicInfo entries returned by type-1 video searches.
     */
    private List<TopicInfo> videoList;

    private String keyword = "";

    /**
     * Live paging position: empty means first page and "-1" means no further page, as hasMore
     * reads it.
     */
    private String lastSeenPos;

    /**
     * Cursors for type-1 and type-2 video searches: 0 means first page and -1 no further page.
     */
    private long typeOneCursor;

    private long typeTwoCursor;

    /**
     * Bits of requests in flight, using the same values as searchType.
     */
    private int loadFlags;

    private List<LiveUserInfo> recommendList;

    private List<TopicInfo> topicList;

    AvListCallback recommendCallback;

    public SearchManager() {
        searchHistory = new ArrayList<String>();
        liveResults = new ArrayList<>();
        videoResults = new ConcurrentHashMap<>();
        videoList = new ArrayList<>();
        PrefsHelper prefsHelper = PrefsHelper.getInstance("common");
        String cached = prefsHelper.getString("search_history");
        // Cached history replaces the empty list only when a non-empty JSON string is stored.
        if (!TextUtils.isEmpty(cached)) {
            searchHistory = GsonUtils.fromJsonList(cached, new TypeToken<List<String>>() {
            }.getType());
            LogUtils.logDebug("SearchManager", "load form cache size : " + searchHistory.size());
        }
        //search page size
        pageSize = 20;
    }

    /**
     * 加载默认页
     */
    public void loadDefaults(){
        // Each default list is requested only while absent or empty, so calls after a non-empty
        // result make no request.
        if(recommendList == null || recommendList.isEmpty())
            loadRecommend();
        if(topicList == null || topicList.isEmpty())
            loadTopics();
    }

    private ResultCallback resultListener;

    public void setResultListener(ResultCallback listener) {
        resultListener = listener;
    }

    public List<String> getSearchHistory() {
        return searchHistory;
    }

    public void setSearchType(int type){
        searchType = type;
    }

    private void saveHistory() {
        String toJson = GsonUtils.toJson(searchHistory);
        PrefsHelper prefsHelper = PrefsHelper.getInstance("common");
        prefsHelper.putString("search_history", toJson);
    }

    public List<LiveUserInfo> getLiveResults() {
        return liveResults;
    }

    public List<ShortVideoInfo> getVideoResults() {
        List<ShortVideoInfo> ret = new ArrayList<>();
        ret.addAll(videoResults.values());
        return ret;
    }

    public List<TopicInfo> getVideoList() {
        return videoList;
    }

    public boolean hasLiveSearch(){
        // Each check masks one bit and compares with that bit's value, so it holds whenever the
        // bit is set, whatever the others are.
        return (searchType & searchHasLive) == 1;
    }

    public boolean hasVideoSearch(){
        return (searchType & searchHasShortVideo) == 4;
    }

    public boolean hasUserSearch(){
        return (searchType & searchHasUser) == 2;
    }

    public boolean hasAllSearch(){
        return (searchType & (searchHasLive | searchHasShortVideo | searchHasUser)) == 7;
    }

    //添加加载状态
    private synchronized void updateLoadFlag(int type, boolean load){
        // Example: loadFlags 5 with updateLoadFlag(4, false) gives (5 & ~4) | 0 = 1; then
        // updateLoadFlag(2, true) gives (1 & ~2) | (7 & 2) = 3. Only bits in type change, and
        // synchronized keeps two callbacks from overwriting each other's update.
        int status = 0;
        if(load){
            status = 0x7;
        }
        loadFlags = (loadFlags & (~type)) | (status & type);
    }

    private boolean isIdle(){
        return (loadFlags & 0x7) == 0;
    }

    public void search(String word) {
        AWSAlarmService.handleUploadLogCommand(word);
        // liveResults and videoList are cleared in place, so lists returned earlier by their
        // getters empty too; getVideoResults returns copies.
        if(liveResults == null){
            liveResults = new ArrayList<>();
        } else {
            liveResults.clear();
        }
        if(videoResults == null){
            videoResults = new ConcurrentHashMap<>();
        } else {
            videoResults.clear();
        }
        if(videoList == null){
            videoList = new ArrayList<>();
        } else {
            videoList.clear();
        }

        keyword = word;
        // Later-page responses from earlier requests no longer match and are dropped, but an
        // earlier first-page response still matches.
        lastSeenPos = "";
        typeOneCursor = typeTwoCursor = 0;

        loadResults();

        addHistory(word);
    }

    /**
     * 加载搜索结果
     */
    public void loadResults(){
        // Uses the current keyword and positions, so calling it again after responses fetch the
        // next page of each selected source.
        if(hasLiveSearch()){
            updateLoadFlag(searchHasLive, true);
            FollowApi.searchUsers(keyword, pageSize, lastSeenPos, SearchManager.this);
        }
        //搜索短视频
        if(hasVideoSearch()){
            updateLoadFlag(searchHasShortVideo, true);
            ShortVideoApi.searchVideos(typeOneCursor, pageSize, 1, keyword, SearchManager.this);
        }

        if(hasUserSearch()){
            updateLoadFlag(searchHasUser, true);
            ShortVideoApi.searchVideos(typeTwoCursor, pageSize, 2, keyword, SearchManager.this);
        }

    }

    public boolean hasMore(int type) {
        switch (type) {
            case searchHasLive:
                return !"-1".equals(lastSeenPos) && !"".equals(lastSeenPos);
            case searchHasShortVideo:
                return -1L != typeOneCursor;
            case searchHasUser:
                return -1L != typeTwoCursor;
        }
        // Types other than the three bits have no paging and report false.
        return false;
    }

    public void addHistory(String history) {
        if (TextUtils.isEmpty(history)) {
            return;
        }
        // Example: history [b, a] with addHistory("a") gives [a, b]; a 21st distinct word makes 21
        // entries and index 20, the oldest, is removed.
        if (searchHistory.contains(history)) {
            searchHistory.remove(history);
        }
        searchHistory.add(0, history);

        if (searchHistory.size() > 20) {
            searchHistory.remove(20);
        }
        saveHistory();
    }

    public void removeLastHistory() {
        if (searchHistory.isEmpty()) {
            return;
        }
        // Removes the oldest entry, last in the newest-first list.
        searchHistory.remove(searchHistory.size() - 1);
        saveHistory();
    }

    public void clearHistory() {
        if (searchHistory.isEmpty()) {
            return;
        }
        searchHistory.clear();
        saveHistory();
    }

    @Override
    public void onAvListResult(ArrayList<LiveUserInfo> userList, String lastSeenPos, String nextLastSeenPos) {
        // Responses for another position are dropped; this.lastSeenPos must be non-null, so search
        // has to run first.
        if(!this.lastSeenPos.equals(lastSeenPos)){
            return;
        }

        if (this.lastSeenPos.equals(nextLastSeenPos)) {

        }
        LogUtils.logDebug("SearchManager", "load next suc, lastSeenPos " + lastSeenPos +
                " nextLastSeenPos " + this.lastSeenPos);
        this.lastSeenPos = nextLastSeenPos;
        // An empty request position marks the first page, so earlier results are replaced; a
        // request position of "-1" adds nothing.
        if (TextUtils.isEmpty(lastSeenPos)) {
            liveResults.clear();
        }

        if (userList != null && !userList.isEmpty() && !lastSeenPos.equals("-1")) {
            liveResults.addAll(userList);
        }
        updateLoadFlag(searchHasLive, false);
        notifyResult(DataResult.SUCCESS, lastSeenPos);
    }

    @Override
    public void onFailure(String message, String tag) {
        // Reached through AvListCallback for live searches; topic failures use the overload below.
        updateLoadFlag(searchHasLive, false);
        notifyResult(DataResult.FAIL, tag);
    }

    @Override
    public void onSearchResult(int type, List<ShortVideoInfo> videoList, List<TopicInfo> topicList, long cursor, long nextCursor) {
        if(type == 1){
            LogUtils.logDebug("SearchManager", "onGetVideosSuccess: " + videoList.size());
            // Responses for another cursor are dropped, and cursor 0 clears the stored topics
            // before appending.
            if (typeOneCursor != cursor ) {
                return;
            }
            if ( cursor == 0) {
                this.videoList.clear();
            }
            typeOneCursor = nextCursor;
            // topicList entries go to the videoList field; the videoList parameter only feeds the
            // log line.
            for (int i = 0; i < topicList.size(); ++i) {
                TopicInfo summary = topicList.get(i);
                this.videoList.add(summary);
            }
            updateLoadFlag(searchHasShortVideo, false);
            notifyResult(DataResult.SUCCESS, "");
        } else if (type == 2){
            //用户
            if( typeTwoCursor != cursor ) {
                return;
            }

            // Videos are stored by id, so a repeat across pages overwrites its earlier entry.
            long lastSeen = typeTwoCursor;
            typeTwoCursor = nextCursor;
            if(cursor == 0){
                videoResults.clear();
            }
            if(videoList != null && !videoList.isEmpty() && cursor != -1){
                for (ShortVideoInfo videoInfo : videoList) {
                    if(videoInfo != null){
                        videoResults.put(videoInfo.getVideoId(), videoInfo);
                    }
                }
            }
            updateLoadFlag(searchHasUser, false);
            notifyResult(DataResult.SUCCESS, "");
        }
    }

    @Override
    public void onSearchError(int type, int errorCode, String Message, long cursor) {
        // Any type other than 1 clears the user-search bit.
        updateLoadFlag(type == 1 ? searchHasShortVideo : searchHasUser, false);
        notifyResult(DataResult.SUCCESS, "");
    }

    private void notifyResult(DataResult sucess, String tag){
        //默认搜索结果，即关注列表和话题优先返回
        if("recommend".equals(tag) || "topic".equals(tag) || isIdle()){
            if(resultListener != null){
                resultListener.onResult(sucess, -1, tag);
            }
        }
    }

    /**
     * 获取推荐列表数据
     * @return
     */
    public List<LiveUserInfo> getRecommendList(){
        return recommendList;
    }

    /**
     * 获取话题列表数据
     * @return
     */
    public List<TopicInfo> getTopicList(){
        return topicList;
    }

    private void loadRecommend(){
        // Created once and reused; a success stores the list as given, so an empty result makes
        // loadDefaults ask again.
        if(recommendCallback == null){
            recommendCallback = new AvListCallback() {
                @Override
                public void onAvListResult(ArrayList<LiveUserInfo> list, String s, String s1) {
                    recommendList = list;
                    notifyResult(DataResult.SUCCESS, "recommend");
                }

                @Override
                public void onFailure(String s, String s1) {
                    notifyResult(DataResult.FAIL, "recommend");
                }
            };
        }
        FollowApi.getNewRecommendations(recommendCallback);
    }

    private void loadTopics(){
        TopicApi.loadHotTopics(0, 6, this);
    }

    @Override
    public void onTopicsLoaded(List<TopicInfo> list, long l, long l1, int i) {
        // Stored as given and passed on at once under the "topic" tag, regardless of pending
        // searches.
        topicList = list;
        notifyResult(DataResult.SUCCESS, "topic");
    }

    @Override
    public void onFailure(int i, String s, long l) {
        notifyResult(DataResult.FAIL, "topic");
    }
}
