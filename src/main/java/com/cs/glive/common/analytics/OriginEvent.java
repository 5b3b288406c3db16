/*
 * Packages one error-style event for JSON via Gson. The outer fields are the top-level keys and an
 * ErrorProperties object with an int code and a message becomes "properties". Both objects are
 * built through their builders, which copy values without checks. The inner object must be built
 * first and passed to setProperties.
 */
package com.cs.glive.common.analytics;

/**
 * Has only a private constructor, so OriginEventBuilder.build() is the way to get one. It exposes
 * no getters, and Gson reads the private fields directly.
 */
public class OriginEvent {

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
    private ErrorProperties properties;

    /**
     * Plain field-by-field copy from the builder. Changing the builder afterwards does not affect
     * this event.
     */
    private OriginEvent(OriginEventBuilder builder) {
        this.originId = builder.originId;
        this.time = builder.time;
        this.type = builder.type;
        this.event = builder.event;
        this.packageName = builder.packageName;
        this.device = builder.device;
        this.properties = builder.properties;
    }

    /**
     * Unset, type is 0 and msg is null. With Gson's defaults the output is then {"type":0}, since
     * the null msg is omitted.
     */
    public static class ErrorProperties {
        @com.google.gson.annotations.SerializedName("type")
        private int type;

        @com.google.gson.annotations.SerializedName("msg")
        private String msg;

        private ErrorProperties(ErrorPropertiesBuilder builder) {
            this.type = builder.type;
            this.msg = builder.msg;
        }

        public static final class ErrorPropertiesBuilder {
            private int type;
            private String msg;


            public ErrorPropertiesBuilder setType(int type) {
                this.type = type;
                return this;
            }

            public ErrorPropertiesBuilder setMsg(String msg) {
                this.msg = msg;
                return this;
            }

            public ErrorProperties build() {
                return new ErrorProperties(this);
            }
        }

    }

    /**
     * Unsynchronized mutable holder. Each setter overwrites its field and returns this so calls
     * can chain.
     */
    public static final class OriginEventBuilder {
        private String originId;//音视频链接id
        private long time;
        private String type;
        private String event;
        private String packageName;//应用包名
        private DeviceInfo device;
        private ErrorProperties properties;


        public OriginEventBuilder() {
        }

        public OriginEventBuilder setOriginId(String originId) {
            this.originId = originId;
            return this;
        }

        public OriginEventBuilder setTime(long time) {
            this.time = time;
            return this;
        }

        public OriginEventBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public OriginEventBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public OriginEventBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public OriginEventBuilder setDevice(DeviceInfo device) {
            this.device = device;
            return this;
        }

        public OriginEventBuilder setProperties(ErrorProperties properties) {
            this.properties = properties;
            return this;
        }

        /**
         * Returns a fresh OriginEvent built from the current builder values.
         */
        public OriginEvent build() {
            return new OriginEvent(this);
        }
    }
}
