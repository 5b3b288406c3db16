/*
 * Pages through the game room list with the shared logic of BaseLiveDataManager; a refresh needs
 * no extra work.
 */
package com.cs.glive.app.live.banner;

import com.cs.glive.api.LiveRoomApi;

public class RecommendDataManager extends BaseLiveDataManager {
    @Override
    protected void requestPage(String lastSeenPos, int count, LiveRoomApi.RoomListCallback callback) {
        LiveRoomApi.getGameRooms(count, lastSeenPos, callback);
    }

    @Override
    protected void onRefresh() {}
}
