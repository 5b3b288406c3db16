/*
 * Builds one analytics record about stream playback. PlayPropertiesBuilder gathers a url, room id,
 * two time values, a CDN type, a server ip and a join value. PlayEventBuilder adds the envelope
 * fields and a DeviceInfo, and its build() copies all of these into a PlayEvent. No getters exist,
 * so the data leaves only by reflection, such as Gson serialization, where properties and device
 * become nested objects under the annotated keys.
 */
package com.cs.glive.common.analytics;

import com.google.gson.annotations.SerializedName;

public class PlayEvent {
    @SerializedName("orgin_id")
    private String originId;  //事件原始唯一ID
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
    private PlayProperties properties;

    /**
     * Private, so instances come only from PlayEventBuilder.build(). The nested properties and
     * device are shared by reference with the builder, not copied.
     */
    private PlayEvent(PlayEventBuilder builder) {
        this.originId = builder.originId;
        this.time = builder.time;
        this.type = builder.type;
        this.event = builder.event;
        this.packageName = builder.packageName;
        this.device = builder.device;
        this.properties = builder.properties;
    }

    /**
     * The nested "time" key here is separate from the event's own top-level "time". It is an int,
     * while "time2" is a long, so a long passed to setTime needs a narrowing cast. Both are
     * written unchanged, and as 0 when unset.
     */
    public static class PlayProperties {

        @SerializedName("url")
        private String url;
        @SerializedName("room_id")
        private String roomId;
        @SerializedName("time")
        private int time;
        @SerializedName("time2")
        private long secondTime;
        @SerializedName("cdn_type")
        private int cdnType;
        @SerializedName("server_ip")
        private String serverIp;
        @SerializedName("join")
        private int join;

        /**
         * Copies the seven builder fields once, so later changes to the builder do not reach an
         * already built PlayProperties.
         */
        private PlayProperties(PlayPropertiesBuilder builder) {
            this.url = builder.url;
            this.roomId = builder.roomId;
            this.time = builder.time;
            this.secondTime = builder.secondTime;
            this.cdnType = builder.cdnType;
            this.serverIp = builder.serverIp;
            this.join = builder.join;
        }

        /**
         * cdnType and join are plain ints taken as given, with no range check. Unset ones are
         * written as 0, and unset strings are omitted under Gson's defaults.
         */
        public static final class PlayPropertiesBuilder {
            private String url;
            private String roomId;
            private int time;
            private long secondTime;
            private int cdnType;
            private String serverIp;
            private int join;

            public PlayPropertiesBuilder setUrl(String url) {
                this.url = url;
                return this;
            }

            public PlayPropertiesBuilder setRoomId(String roomId) {
                this.roomId = roomId;
                return this;
            }

            public PlayPropertiesBuilder setTime(int time) {
                this.time = time;
                return this;
            }

            public PlayPropertiesBuilder setSecondTime(long secondTime) {
                this.secondTime = secondTime;
                return this;
            }

            public PlayPropertiesBuilder setCdnType(int cdnType) {
                this.cdnType = cdnType;
                return this;
            }

            public PlayPropertiesBuilder setServerIp(String serverIp) {
                this.serverIp = serverIp;
                return this;
            }

            public PlayPropertiesBuilder setJoin(int join) {
                this.join = join;
                return this;
            }

            public PlayProperties build() {
                return new PlayProperties(this);
            }
        }
    }

    /**
     * Unset strings stay null and are dropped under Gson's defaults, and an unset time is written
     * as 0. Each build() takes the builder's current values, and repeated builds share the same
     * nested objects.
     */
    public static final class PlayEventBuilder {
        private String originId;
        private long time;
        private String type;
        private String event;
        private String packageName;
        private DeviceInfo device;
        private PlayProperties properties;

        public PlayEventBuilder setOriginId(String originId) {
            this.originId = originId;
            return this;
        }

        public PlayEventBuilder setTime(long time) {
            this.time = time;
            return this;
        }

        public PlayEventBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public PlayEventBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public PlayEventBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public PlayEventBuilder setDevice(DeviceInfo device) {
            this.device = device;
            return this;
        }

        public PlayEventBuilder setProperties(PlayProperties properties) {
            this.properties = properties;
            return this;
        }

        public PlayEvent build() {
            return new PlayEvent(this);
        }
    }
}
