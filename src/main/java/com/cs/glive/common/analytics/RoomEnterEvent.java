/*
 * Builds one analytics record for entering a room. Its envelope carries user_id and anchor_id in
 * place of the orgin_id used by the other event classes. RoomEnterPropertiesBuilder fills a count
 * and a room id, and RoomEnterEventBuilder gathers the envelope fields, those properties and a
 * DeviceInfo before build() copies them into a RoomEnterEvent. No getters exist, so the values
 * leave only by reflection, such as Gson, with properties and device written as nested objects.
 */
package com.cs.glive.common.analytics;

import com.google.gson.annotations.SerializedName;

public class RoomEnterEvent {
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
    private RoomEnterProperties properties;

    /**
     * Private, so only RoomEnterEventBuilder.build() calls it. The device and properties
     * references are stored as given, so they are shared with the builder.
     */
    private RoomEnterEvent(RoomEnterEventBuilder builder) {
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
     * count is written as 0 when never set, the same as an explicit zero, and no meaning or range
     * for it is enforced here. An unset roomId stays null and is omitted under Gson's defaults.
     */
    public static class RoomEnterProperties {
        @SerializedName("count")
        private int count;
        @SerializedName("room_id")
        private String roomId;  //room id

        private RoomEnterProperties(RoomEnterPropertiesBuilder builder) {
            this.count = builder.count;
            this.roomId = builder.roomId;
        }

        public static final class RoomEnterPropertiesBuilder {
            private int count;
            private String roomId;

            public RoomEnterPropertiesBuilder setCount(int count) {
                this.count = count;
                return this;
            }

            public RoomEnterPropertiesBuilder setRoomId(String roomId) {
                this.roomId = roomId;
                return this;
            }

            public RoomEnterProperties build() {
                return new RoomEnterProperties(this);
            }
        }
    }

    /**
     * Setters chain and may be called in any order, with the last value winning. Unset user or
     * anchor ids are dropped from the JSON under Gson's defaults, while an unset time is written
     * as 0.
     */
    public static final class RoomEnterEventBuilder {
        private String userId;
        private String anchorId;
        private long time;
        private String type;
        private String event;
        private String packageName;
        private DeviceInfo device;
        private RoomEnterProperties properties;

        public RoomEnterEventBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public RoomEnterEventBuilder setAnchorId(String anchorId) {
            this.anchorId = anchorId;
            return this;
        }

        public RoomEnterEventBuilder setTime(long time) {
            this.time = time;
            return this;
        }

        public RoomEnterEventBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public RoomEnterEventBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public RoomEnterEventBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public RoomEnterEventBuilder setDevice(DeviceInfo device) {
            this.device = device;
            return this;
        }

        public RoomEnterEventBuilder setProperties(RoomEnterProperties properties) {
            this.properties = properties;
            return this;
        }

        public RoomEnterEvent build() {
            return new RoomEnterEvent(this);
        }
    }
}
