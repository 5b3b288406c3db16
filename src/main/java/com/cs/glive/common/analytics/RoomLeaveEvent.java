/*
 * Builds one analytics record for leaving a room. Its envelope carries user_id and anchor_id in
 * place of orgin_id. RoomLeavePropertiesBuilder fills a count and a room id, and
 * RoomLeaveEventBuilder gathers the envelope fields, those properties and a DeviceInfo before
 * build() copies them into a RoomLeaveEvent. Its keys match RoomEnterEvent exactly, so the JSON
 * shape alone does not tell a leave record from an enter record.
 */
package com.cs.glive.common.analytics;

import com.google.gson.annotations.SerializedName;

public class RoomLeaveEvent {
    @SerializedName("user_id")
    private String userId;  //用户id
    @SerializedName("anchor_id")
    private String anchorId;  //主播id
    @SerializedName("time")
    private long time;  //时间戳
    @SerializedName("type")
    private String type;  //埋点类型
    @SerializedName("event")  //事件名
    private String event;
    @SerializedName("package_name")
    private String packageName; //app包名
    @SerializedName("device")
    private DeviceInfo device;
    @SerializedName("properties")
    private RoomLeaveProperties properties;

    /**
     * Private, so only RoomLeaveEventBuilder.build() calls it. The device and properties
     * references are stored as given, so they are shared with the builder and not cloned.
     */
    private RoomLeaveEvent(RoomLeaveEventBuilder builder) {
        this.userId = builder.userId;
        this.anchorId = builder.anchorId;
        this.time = builder.time;
        this.type = builder.type;
        this.event = builder.event;
        this.packageName = builder.packageName;
        this.device = builder.device;
        this.properties = builder.properties;
    }

    /**
     * count is written as 0 when never set, the same as an explicit zero, and nothing here checks
     * its range. An unset roomId stays null and is left out under Gson's default settings.
     */
    public static class RoomLeaveProperties {
        @SerializedName("count")
        private int count;
        @SerializedName("room_id")
        private String roomId;  //room id

        private RoomLeaveProperties(RoomLeavePropertiesBuilder builder) {
            this.count = builder.count;
            this.roomId = builder.roomId;
        }

        public static final class RoomLeavePropertiesBuilder {
            private int count;
            private String roomId;

            public RoomLeavePropertiesBuilder setCount(int count) {
                this.count = count;
                return this;
            }

            public RoomLeavePropertiesBuilder setRoomId(String roomId) {
                this.roomId = roomId;
                return this;
            }

            public RoomLeaveProperties build() {
                return new RoomLeaveProperties(this);
            }
        }
    }

    /**
     * Setters chain and may be called in any order, with the last value winning. Unset user or
     * anchor ids are dropped from the JSON under Gson's defaults, while an unset time is written
     * as 0.
     */
    public static final class RoomLeaveEventBuilder {
        private String userId;
        private String anchorId;
        private long time;
        private String type;
        private String event;
        private String packageName;
        private DeviceInfo device;
        private RoomLeaveProperties properties;

        public RoomLeaveEventBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public RoomLeaveEventBuilder setAnchorId(String anchorId) {
            this.anchorId = anchorId;
            return this;
        }

        public RoomLeaveEventBuilder setTime(long time) {
            this.time = time;
            return this;
        }

        public RoomLeaveEventBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public RoomLeaveEventBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public RoomLeaveEventBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public RoomLeaveEventBuilder setDevice(DeviceInfo device) {
            this.device = device;
            return this;
        }

        public RoomLeaveEventBuilder setProperties(RoomLeaveProperties properties) {
            this.properties = properties;
            return this;
        }

        public RoomLeaveEvent build() {
            return new RoomLeaveEvent(this);
        }
    }
}
