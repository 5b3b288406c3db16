/*
 * Records the result of a network probe as a Gson-serializable event. Top-level identity fields
 * sit beside a NetworkProbeProperties object holding the probed url, its IP, two timing strings,
 * two DNS entries and an int type. The outer builder is named NetworkEventBuilder but produces
 * NetworkEvent2, while the inner NetworkProbePropertiesBuilder produces the properties. The inner
 * object has to be built and handed to setProperties before the outer build(). Every value passes
 * through unchanged.
 */
package com.cs.glive.common.analytics;

/**
 * Describe: 网络探测事件
 */
public class NetworkEvent2 {
    /**
     * Uses the literal key "orgin_id", matching the other event classes. Only this annotation
     * string decides the key.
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
    /**
     * A null here, such as when setProperties was never called, is dropped from the JSON under
     * Gson's default settings.
     */
    @com.google.gson.annotations.SerializedName("properties")
    private NetworkProbeProperties properties;
    @com.google.gson.annotations.SerializedName("device")
    private DeviceInfo device;

    private NetworkEvent2(NetworkEventBuilder builder) {
        this.originId = builder.originId;
        this.time = builder.time;
        this.type = builder.type;
        this.event = builder.event;
        this.packageName = builder.packageName;
        this.properties = builder.properties;
        this.device = builder.device;
    }

    /**
     * The outer event and this object both have a "type" key, a String outside and an int here.
     * They sit in different JSON objects, so they do not collide.
     */
    public static class NetworkProbeProperties {
        @com.google.gson.annotations.SerializedName("url")
        private String url;
        @com.google.gson.annotations.SerializedName("url_ip")
        private String urlIp;
        /**
         * timeIp and timeUrl are Strings, so the caller chooses their unit and format. Nothing
         * here parses or checks them.
         */
        @com.google.gson.annotations.SerializedName("time_ip")
        private String timeIp;//探测ip的时间
        @com.google.gson.annotations.SerializedName("time_url")
        private String timeUrl;//探测网站url的时间
        @com.google.gson.annotations.SerializedName("dns1")
        private String dns1;//网络dns1
        @com.google.gson.annotations.SerializedName("dns2")
        private String dns2;//网络dns2
        /**
         * Stays 0 if setType is never called, and 0 is still written out.
         */
        @com.google.gson.annotations.SerializedName("type")
        private int type;

        /**
         * Copies all seven builder fields. A field missing from this list would serialize as null
         * or 0 no matter what was set.
         */
        private NetworkProbeProperties(NetworkProbePropertiesBuilder builder) {
            this.url = builder.url;
            this.urlIp = builder.urlIp;
            this.timeIp = builder.timeIp;
            this.timeUrl = builder.timeUrl;
            this.dns1 = builder.dns1;
            this.dns2 = builder.dns2;
            this.type = builder.type;
        }

        public static final class NetworkProbePropertiesBuilder {
            private String url;
            private String urlIp;
            private String timeIp;//探测ip的时间
            private String timeUrl;//探测网站url的时间
            private String dns1;//网络dns1
            private String dns2;//网络dns2
            private int type;


            public NetworkProbePropertiesBuilder setUrl(String url) {
                this.url = url;
                return this;
            }

            public NetworkProbePropertiesBuilder setType(int type) {
                this.type = type;
                return this;
            }

            public NetworkProbePropertiesBuilder setUrlIp(String urlIp) {
                this.urlIp = urlIp;
                return this;
            }

            public NetworkProbePropertiesBuilder setTimeIp(String timeIp) {
                this.timeIp = timeIp;
                return this;
            }

            public NetworkProbePropertiesBuilder setTimeUrl(String timeUrl) {
                this.timeUrl = timeUrl;
                return this;
            }

            public NetworkProbePropertiesBuilder setDns1(String dns1) {
                this.dns1 = dns1;
                return this;
            }

            public NetworkProbePropertiesBuilder setDns2(String dns2) {
                this.dns2 = dns2;
                return this;
            }

            public NetworkProbeProperties build() {
                return new NetworkProbeProperties(this);
            }
        }

    }

    /**
     * Despite its name, it builds NetworkEvent2. Setter order does not matter, and repeating a
     * setter keeps only the last value.
     */
    public static final class NetworkEventBuilder {
        private String originId;//音视频链接id
        private long time;
        private String type;
        private String event;
        private String packageName;//应用包名
        private NetworkProbeProperties properties;
        private DeviceInfo device;


        public NetworkEventBuilder() {
        }

        public NetworkEventBuilder setOriginId(String originId) {
            this.originId = originId;
            return this;
        }

        public NetworkEventBuilder setTime(long time) {
            this.time = time;
            return this;
        }

        public NetworkEventBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public NetworkEventBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public NetworkEventBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * Takes an already built NetworkProbeProperties, so the probe builder's build() has to run
         * first.
         */
        public NetworkEventBuilder setProperties(NetworkProbeProperties properties) {
            this.properties = properties;
            return this;
        }

        public NetworkEventBuilder setDevice(DeviceInfo device) {
            this.device = device;
            return this;
        }

        /**
         * Makes a new NetworkEvent2 on each call. The builder is not cleared afterwards.
         */
        public NetworkEvent2 build() {
            return new NetworkEvent2(this);
        }
    }
}
