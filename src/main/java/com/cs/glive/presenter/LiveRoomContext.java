/*
 * Read-only view of a live room: the viewer's mode, the kind of room, its fragment manager, the
 * anchor's data and per-user icon and player id lookups.
 */
package com.cs.glive.presenter;

import android.app.FragmentManager;

import com.cs.glive.app.live.bean.UserInfo;

public interface LiveRoomContext {
    boolean isAnchorMode();

    boolean isMultiRoom();

    boolean isGameRoom();

    FragmentManager getFragmentManager2();

    String getAnchorId();

    String getUserIcon(String uid);

    String getPlayerId(String uid);

    boolean isStickerAllowed();

    UserInfo getAnchorUser();
}
