/*
 * Pages through a server room list by string cursor, merging pages into a room-id map and
 * reporting outcomes to a single ResultCallback. refresh resets the cursor, runs the subclass
 * onRefresh hook, then calls loadNextPage, which passes the cursor to the subclass requestPage
 * with this object as the reply target. onSuccess or onError then clears pendingRequest so the
 * next page can be requested.
 */
package com.cs.glive.app.live.banner;

import android.text.TextUtils;

import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.network.DataResult;
import com.cs.glive.network.ResultCallback;
import com.cs.glive.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseLiveDataManager implements LiveRoomApi.RoomListCallback {
    /**
     * "" asks for the first page and "-1" marks the end; other values are cursors handed back by
     * the server.
     */
    protected String lastSeenPos;
    private ResultCallback callback;
    protected int loadAttempts = 0;
    protected String pendingRequest = "no_request";
    /**
     * Keyed by room id, so a room repeated in a later page replaces the earlier entry.
     */
    protected ConcurrentHashMap<String, RoomBean> rooms;

    public BaseLiveDataManager() {
        rooms = new ConcurrentHashMap<>();
    }

    // 获取所有房间列表，按position排序
    public List<RoomBean> getSortedRooms() {
        List<RoomBean> roomBeans = new ArrayList<>();
        roomBeans.addAll(rooms.values());
        Collections.sort(roomBeans, new Comparator<RoomBean>() {
            @Override
            public int compare(RoomBean o1, RoomBean o2) {
                return comparePosition(o1, o2);
            }

            public int comparePosition(RoomBean o1, RoomBean o2) {
                return o1.getPosition() - o2.getPosition();
            }
        });
        return roomBeans;
    }

    protected int getPageSize() {
        return 20;
    }

    public boolean refresh() {
        lastSeenPos = "";
        loadAttempts = 0;
        onRefresh();
        return loadNextPage();
    }

    protected abstract void onRefresh();

    // 加载下一页直播间数据源
    public boolean loadNextPage() {
        boolean hasMore = "".equals(lastSeenPos) || hasMorePages();
        // A non-empty cursor is sent only when nothing is pending, but a refresh may supersede a
        // pending request: with "abc" pending, refresh sets "", a first-page request goes out, and
        // the late "abc" reply is then ignored in onSuccess.
        boolean needLoad = hasMore && ("no_request".equals(pendingRequest) || (!lastSeenPos.equals(pendingRequest) && lastSeenPos.equals("")));
        if (needLoad) {
            pendingRequest = lastSeenPos;
            requestPage(pendingRequest, getPageSize(), this);
            loadAttempts++;
            // The third request without the cursor moving forces "-1", which ends paging, though a
            // later successful reply still overwrites it with the server's cursor.
            if (loadAttempts >= 3) {
                lastSeenPos = "-1";
            }
        }
        return hasMore;
    }

    public boolean hasMorePages() {
        return !"-1".equals(lastSeenPos) && !"".equals(lastSeenPos);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        this.callback = null;
    }

    @Override
    public void onSuccess(String oldLastSeenPos, String nextLastSeenPos, List<RoomBean> list, Map<String, List<RoomBean>> map) {
        // Replies for any cursor other than the pending one are ignored.
        if (!pendingRequest.equals(oldLastSeenPos)) {
            // 用户上拉或者旧的pos回调
            return;
        }
        if (!lastSeenPos.equals(nextLastSeenPos)) {
            loadAttempts = 0;
        }
        LogUtils.logDebug("BaseLiveDataManager", "load next suc, lastSeenPos " + oldLastSeenPos + " nextLastSeenPos " + lastSeenPos);
        lastSeenPos = nextLastSeenPos;
        // The old list stays in place until the first page actually arrives.
        if (TextUtils.isEmpty(oldLastSeenPos)) {// 刷新时要清空列表
            rooms.clear();
        }

        // Numbering continues from the current size: with 20 rooms held, a page of 5 gets
        // positions 20 to 24. An empty page reports NO_DATA for the first page and NO_CHANGE
        // otherwise.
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
        // The cursor is left unchanged, so the next loadNextPage retries the same page.
        pendingRequest = "no_request";
        notifyResult(DataResult.FAIL, lastSeenPos);
    }

    protected void notifyResult(DataResult result, String lastSeenPos) {
        if (callback != null) {
            callback.onResult(result, -1, lastSeenPos);
        }
    }

    public boolean removeRoom(String roomId) {
        return rooms.remove(roomId) != null;
    }

    /**
     * Must reply through the given callback with oldLastSeenPos equal to the cursor passed here,
     * or onSuccess ignores the reply.
     */
    protected abstract void requestPage(String lastSeenPos, int count, LiveRoomApi.RoomListCallback callback);
}
