/*
 * Builds one memory-usage analytics record. MemoryPropertiesBuilder fills total, used and free,
 * and MemoryEventBuilder gathers the envelope fields, that properties object and a DeviceInfo. Its
 * build() copies all of these into a MemoryEvent. The fields have no getters, so their values
 * leave only by reflection, such as Gson serialization under the annotated keys, with properties
 * and device written as nested objects.
 */
package com.cs.glive.common.analytics;

import com.google.gson.annotations.SerializedName;

public class MemoryEvent {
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
    private MemoryProperties properties;
    @SerializedName("device")
    private DeviceInfo device;

    /**
     * Private, so instances come only from MemoryEventBuilder.build(). References are copied as
     * they are, so the event and the builder share the same properties and device objects.
     */
    private MemoryEvent(MemoryEventBuilder builder) {
        this.originId = builder.originId;
        this.time = builder.time;
        this.type = builder.type;
        this.event = builder.event;
        this.packageName = builder.packageName;
        this.properties = builder.properties;
        this.device = builder.device;
    }

    /**
     * The three amounts are independent. None is computed from the others and nothing checks that
     * used plus free equals total, so callers must supply consistent values in a single unit. Any
     * amount left unset is written as 0.
     */
    public static class MemoryProperties {

        @SerializedName("total")
        private float total;  //总共内存
        @SerializedName("used")
        private float used;   //已用内存
        @SerializedName("free")
        private float free;   //剩余内存

        private MemoryProperties(MemoryPropertiesBuilder builder) {
            this.total = builder.total;
            this.used = builder.used;
            this.free = builder.free;
        }

        public static final class MemoryPropertiesBuilder {
            private float total;
            private float used;
            private float free;

            public MemoryPropertiesBuilder setTotal(float total) {
                this.total = total;
                return this;
            }

            public MemoryPropertiesBuilder setUsed(float used) {
                this.used = used;
                return this;
            }

            public MemoryPropertiesBuilder setFree(float free) {
                this.free = free;
                return this;
            }

            public MemoryProperties build() {
                return new MemoryProperties(this);
            }
        }
    }

    /**
     * Strings not set stay null and are dropped under Gson's default settings, and an unset time
     * is written as 0. Each build() takes the builder's current values, so reusing a builder after
     * changing one setter produces a second event that shares the nested objects.
     */
    public static final class MemoryEventBuilder {
        private String originId;
        private long time;
        private String type;
        private String event;
        private String packageName;
        private MemoryProperties properties;
        private DeviceInfo device;

        public MemoryEventBuilder setOriginId(String originId) {
            this.originId = originId;
            return this;
        }

        public MemoryEventBuilder setTime(long time) {
            this.time = time;
            return this;
        }

        public MemoryEventBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public MemoryEventBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public MemoryEventBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public MemoryEventBuilder setProperties(MemoryProperties properties) {
            this.properties = properties;
            return this;
        }

        public MemoryEventBuilder setDevice(DeviceInfo device) {
            this.device = device;
            return this;
        }

        public MemoryEvent build() {
            return new MemoryEvent(this);
        }
    }
}
