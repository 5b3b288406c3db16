/*
 * Builds one disk-space analytics record. DiskPropertiesBuilder fills total, used and free, and
 * DiskEventBuilder gathers the envelope fields, that properties object and a DeviceInfo. Its
 * build() copies all of these into a DiskEvent. No getters are defined, so the values leave only
 * by reflection, such as Gson, under the annotated keys, with properties and device nested as
 * objects.
 */
package com.cs.glive.common.analytics;

import com.google.gson.annotations.SerializedName;

public class DiskEvent {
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
    @SerializedName("properties")
    private DiskProperties properties;
    @SerializedName("device")
    private DeviceInfo device;

    /**
     * Private, so only DiskEventBuilder.build() calls it. References are copied, so the event
     * shares its properties and device objects with the builder.
     */
    private DiskEvent(DiskEventBuilder builder) {
        this.originId = builder.originId;
        this.time = builder.time;
        this.type = builder.type;
        this.event = builder.event;
        this.packageName = builder.packageName;
        this.properties = builder.properties;
        this.device = builder.device;
    }

    /**
     * The three amounts are stored exactly as given. Nothing derives free from total minus used,
     * nothing checks that they agree, and no unit is fixed here, so callers must pass consistent
     * values in one unit. Any amount left unset is written as 0.
     */
    public static class DiskProperties {

        @SerializedName("total")
        private float total;  //总共磁盘
        @SerializedName("used")
        private float used;   //已用磁盘
        @SerializedName("free")
        private float free;   //剩余磁盘

        private DiskProperties(DiskPropertiesBuilder builder) {
            this.total = builder.total;
            this.used = builder.used;
            this.free = builder.free;
        }

        public static final class DiskPropertiesBuilder {
            private float total;
            private float used;
            private float free;

            public DiskPropertiesBuilder setTotal(float total) {
                this.total = total;
                return this;
            }

            public DiskPropertiesBuilder setUsed(float used) {
                this.used = used;
                return this;
            }

            public DiskPropertiesBuilder setFree(float free) {
                this.free = free;
                return this;
            }

            public DiskProperties build() {
                return new DiskProperties(this);
            }
        }
    }

    /**
     * Strings left unset stay null and are dropped under Gson's defaults, while an unset time is
     * written as 0. Calling build() twice gives two events that share the same properties and
     * device objects.
     */
    public static final class DiskEventBuilder {
        private String originId;
        private long time;
        private String type;
        private String event;
        private String packageName;
        private DiskProperties properties;
        private DeviceInfo device;

        public DiskEventBuilder setOriginId(String originId) {
            this.originId = originId;
            return this;
        }

        public DiskEventBuilder setTime(long time) {
            this.time = time;
            return this;
        }

        public DiskEventBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public DiskEventBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public DiskEventBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public DiskEventBuilder setProperties(DiskProperties properties) {
            this.properties = properties;
            return this;
        }

        public DiskEventBuilder setDevice(DeviceInfo device) {
            this.device = device;
            return this;
        }

        public DiskEvent build() {
            return new DiskEvent(this);
        }
    }
}
