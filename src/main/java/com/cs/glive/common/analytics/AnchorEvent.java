/*
 * Holds one record of a user watching an anchor's room, shaped for JSON output through Gson. The
 * outer fields become top-level keys, and a nested RoomViewingProperties becomes the "properties"
 * object. Both classes have private constructors, so values are collected in a builder and copied
 * across in one build() call. The setters can be called in any order and any of them can be
 * skipped. The built objects have no setters of their own, and only the references to DeviceInfo
 * and the properties object are copied, not the objects they point to.
 */
package com.cs.glive.common.analytics;

/**
 * Describe: 主播观看行为
 */
public class AnchorEvent {
    /**
     * Each annotation fixes the exact JSON key. Renaming the Java field leaves the output
     * unchanged, but editing the annotation string changes the key that is written.
     */
    @com.google.gson.annotations.SerializedName("user_id")
    private String userId;//post请求用户id
    @com.google.gson.annotations.SerializedName("anchor_id")
    private String anchorId;//主播id
    /**
     * This is a primitive long, so if setTime is never called it stays 0 and is still written out.
     * A missing time therefore cannot be told apart from a real 0.
     */
    @com.google.gson.annotations.SerializedName("time")
    private long time;
    @com.google.gson.annotations.SerializedName("type")
    private String type;
    @com.google.gson.annotations.SerializedName("event")
    private String event;

    @com.google.gson.annotations.SerializedName("package_name")
    private String packageName;//应用包名
    @com.google.gson.annotations.SerializedName("device")
    private DeviceInfo device;
    @com.google.gson.annotations.SerializedName("properties")
    private RoomViewingProperties properties;

    /**
     * Copies every builder field by plain assignment. Setter calls made on the builder after
     * build() do not reach this object, so one builder can produce several events that differ only
     * in what changed between build() calls.
     */
    private AnchorEvent(AnchorEventBuilder builder) {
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
     * Serialized as the nested "properties" object. viewingTime is stored exactly as given and is
     * not derived from enterTime and leaveTime, and nothing here checks that the three agree.
     */
    public static class RoomViewingProperties {
        @com.google.gson.annotations.SerializedName("enter_time")
        private long enterTime;
        @com.google.gson.annotations.SerializedName("leave_time")
        private long leaveTime;
        @com.google.gson.annotations.SerializedName("viewing_time")
        private long viewingTime;
        @com.google.gson.annotations.SerializedName("room_id")
        private String roomId;

        /**
         * Private, so RoomViewingPropertiesBuilder.build() is the only way shown to create one.
         * Unset times arrive as 0 and an unset roomId as null.
         */
        private RoomViewingProperties(RoomViewingPropertiesBuilder builder) {
            this.enterTime = builder.enterTime;
            this.leaveTime = builder.leaveTime;
            this.viewingTime = builder.viewingTime;
            this.roomId = builder.roomId;
        }

        public static final class RoomViewingPropertiesBuilder {
            private long enterTime;
            private long leaveTime;
            private long viewingTime;
            private String roomId;

            public RoomViewingPropertiesBuilder setRoomId(String roomId) {
                this.roomId = roomId;
                return this;
            }

            public RoomViewingPropertiesBuilder setEnterTime(long enterTime) {
                this.enterTime = enterTime;
                return this;
            }

            public RoomViewingPropertiesBuilder setLeaveTime(long leaveTime) {
                this.leaveTime = leaveTime;
                return this;
            }

            public RoomViewingPropertiesBuilder setViewingTime(long viewingTime) {
                this.viewingTime = viewingTime;
                return this;
            }


            public RoomViewingProperties build() {
                return new RoomViewingProperties(this);
            }
        }
    }


    /**
     * Mutable and unsynchronized. Unset strings and objects stay null and time stays 0. Gson's
     * default settings leave null fields out, so new
     * AnchorEventBuilder().setUserId("u1").setTime(5).build() serializes as
     * {"user_id":"u1","time":5}.
     */
    public static final class AnchorEventBuilder {
        private String userId;//post请求用户id
        private String anchorId;//主播id
        private long time;
        private String type;
        private String event;
        private String packageName;//应用包名
        private DeviceInfo device;
        private RoomViewingProperties properties;


        public AnchorEventBuilder() {
        }

        public AnchorEventBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public AnchorEventBuilder setAnchorId(String anchorId) {
            this.anchorId = anchorId;
            return this;
        }

        public AnchorEventBuilder setTime(long time) {
            this.time = time;
            return this;
        }

        public AnchorEventBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public AnchorEventBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public AnchorEventBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public AnchorEventBuilder setDevice(DeviceInfo device) {
            this.device = device;
            return this;
        }

        /**
         * Takes a finished RoomViewingProperties, so the inner builder's build() has to run before
         * this call.
         */
        public AnchorEventBuilder setProperties(RoomViewingProperties properties) {
            this.properties = properties;
            return this;
        }

        /**
         * Returns a new event on each call. The builder is not reset, so its values carry over
         * into the next build().
         */
        public AnchorEvent build() {
            return new AnchorEvent(this);
        }
    }
}
