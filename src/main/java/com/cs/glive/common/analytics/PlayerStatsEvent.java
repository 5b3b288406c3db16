/*
 * Packages a snapshot of player statistics as a Gson-serializable event. The outer fields identify
 * the event. PlayerStatsProperties, written under "properties", carries CPU load, resolution,
 * speed, jitter, frame rate, bitrates, cache and drop counts, server and DNS addresses, url, room,
 * CDN type, a join flag, a connect id and a location string. Each class is filled through its
 * builder and copied once in build(). The properties object has to be built before it is passed to
 * the event builder. Unset floats and ints come out as 0 and unset strings as null.
 */
package com.cs.glive.common.analytics;

/**
 * Describe: 播放器统计数据
 */
public class PlayerStatsEvent {
    /**
     * The literal key "orgin_id" is shared with the other event classes. Only the annotation
     * decides the key.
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
    private PlayerStatsProperties properties;


    /**
     * Copies the seven builder fields by assignment, so the event keeps the same DeviceInfo and
     * properties references the builder held.
     */
    private PlayerStatsEvent(PlayerStatsEventBuilder builder) {
        this.originId = builder.originId;
        this.time = builder.time;
        this.type = builder.type;
        this.event = builder.event;
        this.packageName = builder.packageName;
        this.device = builder.device;
        this.properties = builder.properties;
    }

    /**
     * No constructor is declared, so Java supplies the public no-argument one used as new
     * PlayerStatsEventBuilder().
     */
    public static final class PlayerStatsEventBuilder {
        private String originId;//音视频链接id
        private long time;
        private String type;
        private String event;
        private String packageName;//应用包名
        private DeviceInfo device;
        private PlayerStatsProperties properties;


        public PlayerStatsEventBuilder setOriginId(String originId) {
            this.originId = originId;
            return this;
        }

        public PlayerStatsEventBuilder setTime(long time) {
            this.time = time;
            return this;
        }

        public PlayerStatsEventBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public PlayerStatsEventBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public PlayerStatsEventBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public PlayerStatsEventBuilder setDevice(DeviceInfo device) {
            this.device = device;
            return this;
        }

        /**
         * Expects a finished PlayerStatsProperties. With Gson's defaults, passing null drops the
         * "properties" key.
         */
        public PlayerStatsEventBuilder setProperties(PlayerStatsProperties properties) {
            this.properties = properties;
            return this;
        }

        /**
         * Builds a new event on each call. The builder's values remain for reuse.
         */
        public PlayerStatsEvent build() {
            return new PlayerStatsEvent(this);
        }
    }

    /**
     * Has 21 serialized fields, each with exactly one builder setter. None of them is derived from
     * another, so related values such as spd and shouldSpd are whatever the caller sets.
     */
    public static class PlayerStatsProperties {
        /**
         * Both CPU values are floats, written as JSON numbers such as 0.0 when unset. No range is
         * enforced.
         */
        @com.google.gson.annotations.SerializedName("app_cpu")
        private float appCpu;
        @com.google.gson.annotations.SerializedName("sys_cpu")
        private float sysCpu;

        /**
         * res and jitter are Strings, so their format comes from the caller and passes through
         * untouched. spd, fps and the bitrates are ints with no bounds check.
         */
        @com.google.gson.annotations.SerializedName("res")
        private String res;
        @com.google.gson.annotations.SerializedName("spd")
        private int spd;
        @com.google.gson.annotations.SerializedName("jitter")
        private String jitter;
        @com.google.gson.annotations.SerializedName("fps")
        private int fps;
        @com.google.gson.annotations.SerializedName("video_bitrate")
        private int videoBitrate;
        @com.google.gson.annotations.SerializedName("audio_bitrate")
        private int audioBitrate;
        @com.google.gson.annotations.SerializedName("cache_size_num")
        private int cacheSizeNum;
        @com.google.gson.annotations.SerializedName("drop_count")
        private int dropCount;
        /**
         * serverIp, dns1 and dns2 are free-form Strings. Nothing checks that they hold addresses.
         */
        @com.google.gson.annotations.SerializedName("server_ip")
        private String serverIp;
        @com.google.gson.annotations.SerializedName("dns1")
        private String dns1;
        @com.google.gson.annotations.SerializedName("dns2")
        private String dns2;
        @com.google.gson.annotations.SerializedName("url")
        private String url;//链接域名串

        @com.google.gson.annotations.SerializedName("type")
        private int type;
        @com.google.gson.annotations.SerializedName("room_id")
        private String roomId;
        /**
         * A separate int beside spd. Nothing here compares or computes it from spd.
         */
        @com.google.gson.annotations.SerializedName("should_spd")
        private int shouldSpd;
        @com.google.gson.annotations.SerializedName("cdn_type")
        private int cdnType;


        /**
         * join is an int, while connectOrginId is serialized under the literal key
         * "connect_orginId" as written in the annotation.
         */
        @com.google.gson.annotations.SerializedName("join")
        private int join;
        @com.google.gson.annotations.SerializedName("connect_orginId")
        private String connectOrginId;


        @com.google.gson.annotations.SerializedName("geo_location")
        private String geoLocation;//坐标

        /**
         * Copies all 21 builder fields one to one. A field added to the builder but left out here
         * would silently serialize as its default.
         */
        private PlayerStatsProperties(PlayerStatsPropertiesBuilder builder) {
            this.appCpu = builder.appCpu;
            this.sysCpu = builder.sysCpu;
            this.res = builder.res;
            this.spd = builder.spd;
            this.jitter = builder.jitter;
            this.fps = builder.fps;
            this.videoBitrate = builder.videoBitrate;
            this.audioBitrate = builder.audioBitrate;
            this.cacheSizeNum = builder.cacheSizeNum;
            this.dropCount = builder.dropCount;
            this.serverIp = builder.serverIp;
            this.dns1 = builder.dns1;
            this.dns2 = builder.dns2;
            this.url = builder.url;
            this.type = builder.type;
            this.roomId = builder.roomId;
            this.shouldSpd = builder.shouldSpd;
            this.cdnType = builder.cdnType;
            this.join = builder.join;
            this.connectOrginId = builder.connectOrginId;
            this.geoLocation = builder.geoLocation;
        }


        /**
         * Setters appear in no fixed order and each sets one field. For example,
         * setFps(25).setVideoBitrate(800).build() gives fps 25 and video_bitrate 800, every other
         * int and float 0, and every String null.
         */
        public static final class PlayerStatsPropertiesBuilder {
            private float appCpu;
            private float sysCpu;
            private String res;
            private int spd;
            private String jitter;
            private int fps;
            private int videoBitrate;
            private int audioBitrate;
            private int cacheSizeNum;
            private int dropCount;
            private String serverIp;
            private String dns1;
            private String dns2;
            private String url;//链接域名串
            private int type;
            private String roomId;
            private int shouldSpd;
            private int cdnType;
            private int join;
            private String connectOrginId;
            private String geoLocation;


            public PlayerStatsPropertiesBuilder setRes(String res) {
                this.res = res;
                return this;
            }

            public PlayerStatsPropertiesBuilder setAppCpu(float appCpu) {
                this.appCpu = appCpu;
                return this;
            }

            public PlayerStatsPropertiesBuilder setSpd(int spd) {
                this.spd = spd;
                return this;
            }

            public PlayerStatsPropertiesBuilder setJitter(String jitter) {
                this.jitter = jitter;
                return this;
            }

            public PlayerStatsPropertiesBuilder setSysCpu(float sysCpu) {
                this.sysCpu = sysCpu;
                return this;
            }

            public PlayerStatsPropertiesBuilder setFps(int fps) {
                this.fps = fps;
                return this;
            }

            public PlayerStatsPropertiesBuilder setServerIp(String serverIp) {
                this.serverIp = serverIp;
                return this;
            }

            public PlayerStatsPropertiesBuilder setVideoBitrate(int videoBitrate) {
                this.videoBitrate = videoBitrate;
                return this;
            }

            public PlayerStatsPropertiesBuilder setDns1(String dns1) {
                this.dns1 = dns1;
                return this;
            }

            public PlayerStatsPropertiesBuilder setAudioBitrate(int audioBitrate) {
                this.audioBitrate = audioBitrate;
                return this;
            }

            public PlayerStatsPropertiesBuilder setDns2(String dns2) {
                this.dns2 = dns2;
                return this;
            }

            public PlayerStatsPropertiesBuilder setCacheSizeNum(int cacheSizeNum) {
                this.cacheSizeNum = cacheSizeNum;
                return this;
            }

            public PlayerStatsPropertiesBuilder setUrl(String url) {
                this.url = url;
                return this;
            }

            public PlayerStatsPropertiesBuilder setDropCount(int dropCount) {
                this.dropCount = dropCount;
                return this;
            }

            public PlayerStatsPropertiesBuilder setRoomId(String roomId) {
                this.roomId = roomId;
                return this;
            }

            public PlayerStatsPropertiesBuilder setType(int type) {
                this.type = type;
                return this;
            }


            public PlayerStatsPropertiesBuilder setConnectOrginId(String connectOrginId) {
                this.connectOrginId = connectOrginId;
                return this;
            }

            public PlayerStatsPropertiesBuilder setShouldSpd(int shouldSpd) {
                this.shouldSpd = shouldSpd;
                return this;
            }

            public PlayerStatsPropertiesBuilder setGeoLocation(String geoLocation) {
                this.geoLocation = geoLocation;
                return this;
            }

            public PlayerStatsPropertiesBuilder setCdnType(int cdnType) {
                this.cdnType = cdnType;
                return this;
            }

            public PlayerStatsPropertiesBuilder setJoin(int join) {
                this.join = join;
                return this;
            }

            /**
             * Creates a new PlayerStatsProperties from the current values. The builder is not
             * reset.
             */
            public PlayerStatsProperties build() {
                return new PlayerStatsProperties(this);
            }
        }
    }

}
