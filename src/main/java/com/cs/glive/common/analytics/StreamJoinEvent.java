/*
 * Reports a stream pull as a Gson-serializable event. Identity fields sit at the top level, and a
 * StreamJoinProperties object with url, room id, pull time, CDN type, server IP and a join flag
 * sits under "properties". Values flow caller → builder setters → build() → private constructor,
 * and are copied by assignment without checks. The properties object must be built before the
 * event builder's setProperties is called.
 */
package com.cs.glive.common.analytics;

/**
 * Describe: 拉流事件
 */
public class StreamJoinEvent {

    /**
     * The JSON key is the literal "orgin_id", shared with the other event classes.
     */
    @com.google.gson.annotations.SerializedName("orgin_id")
    private String originId;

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

    /**
     * With Gson's default settings, this key is omitted when setProperties was never called or was
     * given null.
     */
    @com.google.gson.annotations.SerializedName("properties")
    private StreamJoinProperties properties;

    /**
     * Copies all seven builder fields. Changes made to the builder after this call do not reach
     * the event.
     */
    private StreamJoinEvent(StreamJoinEventBuilder builder) {
        this.originId = builder.originId;
        this.time = builder.time;
        this.type = builder.type;
        this.event = builder.event;
        this.packageName = builder.packageName;
        this.device = builder.device;
        this.properties = builder.properties;
    }

    public static class StreamJoinProperties {

        @com.google.gson.annotations.SerializedName("url")
        private String url;

        @com.google.gson.annotations.SerializedName("room_id")
        private String roomId;

        /**
         * This int time lives inside "properties" and is separate from the event's long time. Both
         * use the key "time", but in different JSON objects, so they do not clash. Being an int,
         * it tops out at 2147483647, so a long the caller casts down for setTime can wrap.
         */
        @com.google.gson.annotations.SerializedName("time")
        private int time;//拉流时间

        @com.google.gson.annotations.SerializedName("cdn_type")
        private int cdnType;//cdn类型

        @com.google.gson.annotations.SerializedName("server_ip")
        private String serverIp;//服务器ip

        /**
         * An int flag with no fixed range. Unset, it is written as 0.
         */
        @com.google.gson.annotations.SerializedName("join")
        private int join;


        /**
         * Copies the six builder fields one to one. A new field must be added here as well, or it
         * serializes as its default.
         */
        private StreamJoinProperties(StreamJoinPropertiesBuilder builder) {
            this.url = builder.url;
            this.roomId = builder.roomId;
            this.time = builder.time;
            this.cdnType = builder.cdnType;
            this.serverIp = builder.serverIp;
            this.join = builder.join;
        }


        /**
         * Declares an explicit public no-argument constructor. Each setter stores its value and
         * returns this.
         */
        public static final class StreamJoinPropertiesBuilder {
            private String url;
            private String roomId;
            private int time;//拉流时间
            private int cdnType;//cdn类型
            private String serverIp;//服务器ip
            private int join;

            public StreamJoinPropertiesBuilder() {
            }

            public StreamJoinPropertiesBuilder setUrl(String url) {
                this.url = url;
                return this;
            }

            public StreamJoinPropertiesBuilder setTime(int time) {
                this.time = time;
                return this;
            }

            public StreamJoinPropertiesBuilder setRoomId(String roomId) {
                this.roomId = roomId;
                return this;
            }

            public StreamJoinPropertiesBuilder setCdnType(int cdnType) {
                this.cdnType = cdnType;
                return this;
            }

            public StreamJoinPropertiesBuilder setServerIp(String serverIp) {
                this.serverIp = serverIp;
                return this;
            }

            public StreamJoinPropertiesBuilder setJoin(int join) {
                this.join = join;
                return this;
            }

            /**
             * Creates a fresh StreamJoinProperties on each call without clearing the builder.
             */
            public StreamJoinProperties build() {
                return new StreamJoinProperties(this);
            }
        }
    }

    /**
     * Setter order is free. For example, setOriginId(id).setTime(t).setProperties(p).build()
     * writes only the keys that were set, plus any primitive fields at 0.
     */
    public static final class StreamJoinEventBuilder {
        private String originId;//音视频链接id
        private long time;
        private String type;
        private String event;
        private String packageName;//应用包名
        private DeviceInfo device;
        private StreamJoinProperties properties;

        public StreamJoinEventBuilder() {
        }

        public StreamJoinEventBuilder setOriginId(String originId) {
            this.originId = originId;
            return this;
        }

        public StreamJoinEventBuilder setTime(long time) {
            this.time = time;
            return this;
        }

        public StreamJoinEventBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public StreamJoinEventBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public StreamJoinEventBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public StreamJoinEventBuilder setDevice(DeviceInfo device) {
            this.device = device;
            return this;
        }

        public StreamJoinEventBuilder setProperties(StreamJoinProperties properties) {
            this.properties = properties;
            return this;
        }

        /**
         * Returns a new StreamJoinEvent from the builder's current values.
         */
        public StreamJoinEvent build() {
            return new StreamJoinEvent(this);
        }
    }


}
