/*
 * Builds one analytics record that carries a single duration value. DurationPropertiesBuilder
 * wraps the long, and DurationEventBuilder gathers the envelope fields, that wrapper and a
 * DeviceInfo. Its build() copies them into a DurationEvent. There are no getters, so the data is
 * read by reflection, such as Gson serialization, where the duration appears nested under
 * "properties" and the device under "device".
 */
package com.cs.glive.common.analytics;

import com.google.gson.annotations.SerializedName;

public class DurationEvent {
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
    private DurationProperties properties;

    /**
     * Only DurationEventBuilder.build() reaches this constructor. The nested properties and device
     * objects are shared by reference, not copied.
     */
    private DurationEvent(DurationEventBuilder builder) {
        this.originId = builder.originId;
        this.time = builder.time;
        this.type = builder.type;
        this.event = builder.event;
        this.packageName = builder.packageName;
        this.device = builder.device;
        this.properties = builder.properties;
    }

    /**
     * This class fixes no unit for duration. Whatever long the caller passes is written unchanged,
     * and an unset value is written as 0, which looks the same as a measured zero.
     */
    public static class DurationProperties {
        @SerializedName("duration")
        private long duration;

        private DurationProperties(DurationPropertiesBuilder builder) {
            this.duration = builder.duration;
        }

        public static final class DurationPropertiesBuilder {
            private long duration;

            public DurationPropertiesBuilder setDuration(long duration) {
                this.duration = duration;
                return this;
            }

            public DurationProperties build() {
                return new DurationProperties(this);
            }
        }
    }

    /**
     * Unset strings stay null and are omitted under Gson's defaults, while an unset time is
     * written as 0. The builder may be reused, and each build() captures its current fields.
     */
    public static final class DurationEventBuilder {
        private String originId;
        private long time;
        private String type;
        private String event;
        private String packageName;
        private DeviceInfo device;
        private DurationProperties properties;

        public DurationEventBuilder setOriginId(String originId) {
            this.originId = originId;
            return this;
        }

        public DurationEventBuilder setTime(long time) {
            this.time = time;
            return this;
        }

        public DurationEventBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public DurationEventBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public DurationEventBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public DurationEventBuilder setDevice(DeviceInfo device) {
            this.device = device;
            return this;
        }

        public DurationEventBuilder setProperties(DurationProperties properties) {
            this.properties = properties;
            return this;
        }

        public DurationEvent build() {
            return new DurationEvent(this);
        }
    }
}
