/*
 * Holds a chosen room together with the room list it came from; both are set in one call.
 */
package com.cs.glive.app.live.banner;

import com.cs.glive.app.live.bean.RoomBean;

import java.util.List;

public class RoomSelection {
    private RoomBean room;
    private List<RoomBean> roomList;

    public void setSelection(RoomBean room, List<RoomBean> roomList) {
        this.room = room;
        this.roomList = roomList;
    }
}
