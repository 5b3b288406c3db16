/*
 * Holds the current live room's fields as static state shared across the whole process, so each
 * setter overwrites the value every reader sees.
 */
package com.cs.glive.common.level;

/**
 * 直播会话状态
 * <p/>
 */
public class LiveSessionState {

    public static String roomId;

    public static String roomTitle;

    public static String roomCover;

    /**
     * The int fields read 0 until set. roomLevel and roomFlag have no setter here but are public,
     * so other code can write them directly.
     */
    public static int liveType;

    public static int roomLevel;

    public static int roomFlag;

    private static String extraText = "";

    private static String spareText = "";

    public static void setRoomId(String roomId) {
        LiveSessionState.roomId = roomId;
    }

    public static void setRoomTitle(String roomTitle) {
        LiveSessionState.roomTitle = roomTitle;
    }

    public static void setRoomCover(String roomCover) {
        LiveSessionState.roomCover = roomCover;
    }

    public static void setLiveType(int liveType) {
        LiveSessionState.liveType = liveType;
    }
}
