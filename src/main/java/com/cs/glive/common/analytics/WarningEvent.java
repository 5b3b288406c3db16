/*
 * Carries a warning as a Gson-serializable event. Top-level identity fields sit beside a
 * WarningProperties object holding DNS entries, a warning string, type codes, room, url, a
 * separate warning message, CDN type, server IP and a join flag. Both objects are created through
 * builders and copied by build(). Unlike the other classes in this package, the event exposes
 * getProperties(), and the properties expose a public setWarningMsg. That makes warning_msg the
 * one value that can still change after both objects are built.
 */
package com.cs.glive.common.analytics;

/**
 * Describe: 警告事件
 */
public class WarningEvent {
    /**
     * Uses the literal key "orgin_id", matching the other event classes.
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
    @com.google.gson.annotations.SerializedName("properties")
    private WarningProperties properties;


    /**
     * Copies the builder's seven fields by assignment, so the event holds the very
     * WarningProperties object that was passed to setProperties.
     */
    private WarningEvent(WarningEventBuilder builder) {
        this.originId = builder.originId;
        this.time = builder.time;
        this.type = builder.type;
        this.event = builder.event;
        this.packageName = builder.packageName;
        this.device = builder.device;
        this.properties = builder.properties;
    }


    /**
     * Returns the held properties object itself, not a copy. Calling setWarningMsg on it changes
     * what this event serializes to. It returns null if setProperties was never called.
     */
    public WarningProperties getProperties() {
        return properties;
    }

    /**
     * Has eleven serialized fields. "warning" and "warning_msg" are separate String keys, and
     * setting one does not fill the other.
     */
    public static class WarningProperties {
        @com.google.gson.annotations.SerializedName("dns1")
        private String dns1;
        @com.google.gson.annotations.SerializedName("dns2")
        private String dns2;
        @com.google.gson.annotations.SerializedName("warning")
        private String warning;


        /**
         * type and notifyType are independent ints. Unset, both are written as 0.
         */
        @com.google.gson.annotations.SerializedName("type")
        private int type;
        @com.google.gson.annotations.SerializedName("room_id")
        private String roomId;
        @com.google.gson.annotations.SerializedName("notify_type")
        private int notifyType;
        @com.google.gson.annotations.SerializedName("url")
        private String url;//链接域名串


        @com.google.gson.annotations.SerializedName("warning_msg")
        private String warningMsg;

        @com.google.gson.annotations.SerializedName("cdn_type")
        private int cdnType;
        @com.google.gson.annotations.SerializedName("server_ip")
        private String serverIp;
        @com.google.gson.annotations.SerializedName("join")
        private int join;


        /**
         * Sets warningMsg through setWarningMsg rather than by direct assignment. Since that
         * setter only stores the value, the result matches the other copied fields.
         */
        private WarningProperties(WarningPropertiesBuilder builder) {
            this.dns1 = builder.dns1;
            this.dns2 = builder.dns2;
            this.warning = builder.warning;
            this.type = builder.type;
            this.roomId = builder.roomId;
            this.notifyType = builder.notifyType;
            this.url = builder.url;
            setWarningMsg(builder.warningMsg);
            this.cdnType = builder.cdnType;
            this.serverIp = builder.serverIp;
            this.join = builder.join;
        }

        /**
         * The only way shown to change a built WarningProperties. It overwrites warning_msg in
         * place, so every event already holding this object writes the new message the next time
         * Gson serializes it.
         */
        public void setWarningMsg(String warningMsg) {
            this.warningMsg = warningMsg;
        }

        /**
         * Mutable and unsynchronized. Each setter stores one field and returns this. Unset ints
         * stay 0 and unset Strings stay null.
         */
        public static final class WarningPropertiesBuilder {
            private String dns1;
            private String dns2;
            private String warning;


            private int type;
            private String roomId;
            private int notifyType;
            private String url;//链接域名串
            private String warningMsg;
            private int cdnType;
            private String serverIp;
            private int join;


            public WarningPropertiesBuilder setDns1(String dns1) {
                this.dns1 = dns1;
                return this;
            }

            public WarningPropertiesBuilder setType(int type) {
                this.type = type;
                return this;
            }

            public WarningPropertiesBuilder setDns2(String dns2) {
                this.dns2 = dns2;
                return this;
            }

            public WarningPropertiesBuilder setNotifyType(int notifyType) {
                this.notifyType = notifyType;
                return this;
            }

            public WarningPropertiesBuilder setWarning(String warning) {
                this.warning = warning;
                return this;
            }

            public WarningPropertiesBuilder setCdnType(int cdnType) {
                this.cdnType = cdnType;
                return this;
            }

            public WarningPropertiesBuilder setRoomId(String roomId) {
                this.roomId = roomId;
                return this;
            }

            public WarningPropertiesBuilder setJoin(int join) {
                this.join = join;
                return this;
            }

            public WarningPropertiesBuilder setUrl(String url) {
                this.url = url;
                return this;
            }

            public WarningPropertiesBuilder setWarningMsg(String warningMsg) {
                this.warningMsg = warningMsg;
                return this;
            }

            public WarningPropertiesBuilder setServerIp(String serverIp) {
                this.serverIp = serverIp;
                return this;
            }

            /**
             * Builds a new WarningProperties each time. Later builder changes do not reach objects
             * already built.
             */
            public WarningProperties build() {
                return new WarningProperties(this);
            }
        }
    }

    /**
     * The event-level builder. The properties passed to setProperties are kept by reference and
     * are not copied.
     */
    public static final class WarningEventBuilder {
        private String originId;//音视频链接id
        private long time;
        private String type;
        private String event;
        private String packageName;//应用包名
        private DeviceInfo device;
        private WarningProperties properties;


        public WarningEventBuilder() {
        }

        public WarningEventBuilder setOriginId(String originId) {
            this.originId = originId;
            return this;
        }

        public WarningEventBuilder setTime(long time) {
            this.time = time;
            return this;
        }

        public WarningEventBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public WarningEventBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public WarningEventBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public WarningEventBuilder setDevice(DeviceInfo device) {
            this.device = device;
            return this;
        }

        /**
         * Hands over a finished WarningProperties. Because the reference is kept, a later
         * setWarningMsg on that object also changes this event.
         */
        public WarningEventBuilder setProperties(WarningProperties properties) {
            this.properties = properties;
            return this;
        }

        /**
         * Creates a new WarningEvent from the builder's current values without resetting them.
         */
        public WarningEvent build() {
            return new WarningEvent(this);
        }
    }

}
