/*
 * Describes the parameters of a live stream as a Gson-serializable event. Top-level identity
 * fields sit beside a StreamProperties object with an encoding type, url, room id and CDN type.
 * Both objects come from builders whose setters only store values and return this. The properties
 * builder must finish before its result is passed to StreamEventBuilder.setProperties.
 */
package com.cs.glive.common.analytics;

/**
 * Describe: 直播流参数事件
 */
public class StreamEvent {
    /**
     * Uses the literal key "orgin_id", the same as the other event classes here.
     */
    @com.google.gson.annotations.SerializedName("orgin_id")
    private String originId;//音视频链接id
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
    private StreamProperties properties;

    /**
     * Field-by-field copy of the builder. The properties reference is shared, not duplicated.
     */
    private StreamEvent(StreamEventBuilder builder) {
        this.originId = builder.originId;
        this.time = builder.time;
        this.type = builder.type;
        this.event = builder.event;
        this.packageName = builder.packageName;
        this.device = builder.device;
        this.properties = builder.properties;
    }

    /**
     * encodingType and cdnType are ints whose meanings are not defined in this class. Unset, both
     * are written as 0, the same as an explicit 0.
     */
    public static class StreamProperties {
        @com.google.gson.annotations.SerializedName("encoding_type")
        private int encodingType;
        @com.google.gson.annotations.SerializedName("url")
        private String url;//链接域名串
        @com.google.gson.annotations.SerializedName("room_id")
        private String roomId;//房间id
        @com.google.gson.annotations.SerializedName("cdn_type")
        private int cdnType;


        /**
         * Copies the four builder fields, with no checks on url or roomId.
         */
        private StreamProperties(StreamPropertiesBuilder builder) {
            this.encodingType = builder.encodingType;
            this.url = builder.url;
            this.roomId = builder.roomId;
            this.cdnType = builder.cdnType;
        }

        /**
         * Four independent setters. Calling one twice keeps only the later value.
         */
        public static final class StreamPropertiesBuilder {
            private int encodingType;
            private String url;//链接域名串
            private String roomId;//房间id
            private int cdnType;


            public StreamPropertiesBuilder setEncodingType(int encodingType) {
                this.encodingType = encodingType;
                return this;
            }

            public StreamPropertiesBuilder setUrl(String url) {
                this.url = url;
                return this;
            }

            public StreamPropertiesBuilder setRoomId(String roomId) {
                this.roomId = roomId;
                return this;
            }

            public StreamPropertiesBuilder setCdnType(int cdnType) {
                this.cdnType = cdnType;
                return this;
            }

            public StreamProperties build() {
                return new StreamProperties(this);
            }
        }
    }

    public static final class StreamEventBuilder {
        private String originId;//音视频链接id
        private long time;
        private String type;
        private String event;
        private String packageName;//应用包名
        private DeviceInfo device;
        private StreamProperties properties;

        public StreamEventBuilder() {
        }

        public StreamEventBuilder setOriginId(String originId) {
            this.originId = originId;
            return this;
        }

        public StreamEventBuilder setTime(long time) {
            this.time = time;
            return this;
        }

        public StreamEventBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public StreamEventBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public StreamEventBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public StreamEventBuilder setDevice(DeviceInfo device) {
            this.device = device;
            return this;
        }

        /**
         * Stores the finished properties object. Building it later from its own builder would
         * produce a different object that this event never sees.
         */
        public StreamEventBuilder setProperties(StreamProperties properties) {
            this.properties = properties;
            return this;
        }

        /**
         * Returns a new StreamEvent each time from the current builder state.
         */
        public StreamEvent build() {
            return new StreamEvent(this);
        }
    }

}
