/*
 * Builds one CPU-usage analytics record. CpuPropertiesBuilder produces the app and system usage
 * pair, and CpuEventBuilder collects the envelope fields together with that properties object and
 * a DeviceInfo. Its build() then hands everything to the private CpuEvent constructor. No getters
 * are defined, so the values leave the object only by reflection, such as Gson serialization under
 * the annotated keys, with device and properties written as nested objects.
 */
package com.cs.glive.common.analytics;

import com.google.gson.annotations.SerializedName;

public class CpuEvent {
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
    private CpuProperties properties;

    /**
     * Private, so instances come only from CpuEventBuilder.build(). References are copied as they
     * are, so the event shares its device and properties objects with the builder instead of
     * holding clones.
     */
    private CpuEvent(CpuEventBuilder builder) {
        this.originId = builder.originId;
        this.time = builder.time;
        this.type = builder.type;
        this.event = builder.event;
        this.packageName = builder.packageName;
        this.device = builder.device;
        this.properties = builder.properties;
    }

    public static class CpuProperties {

        @SerializedName("app_cpu")
        private float appCpu;  //app cpu使用率
        @SerializedName("sys_cpu")
        private float sysCpu; //系统 cpu使用率

        /**
         * Only CpuPropertiesBuilder.build() reaches this constructor. A rate that was never set
         * stays 0.0f and is written as 0, not left out, so an unset rate looks the same as a real
         * zero reading.
         */
        private CpuProperties(CpuPropertiesBuilder builder) {
            this.appCpu = builder.appCpu;
            this.sysCpu = builder.sysCpu;
        }

        public static final class CpuPropertiesBuilder {
            private float appCpu;
            private float sysCpu;

            public CpuPropertiesBuilder setAppCpu(float appCpu) {
                this.appCpu = appCpu;
                return this;
            }

            public CpuPropertiesBuilder setSysCpu(float sysCpu) {
                this.sysCpu = sysCpu;
                return this;
            }

            public CpuProperties build() {
                return new CpuProperties(this);
            }
        }
    }

    /**
     * Unset string fields stay null and time stays 0. Under Gson's default settings null fields
     * are dropped, so a skipped setter removes that key from the JSON instead of failing. The
     * builder can be reused, and each build() captures the values held at that moment.
     */
    public static final class CpuEventBuilder {
        private String originId;
        private long time;
        private String type;
        private String event;
        private String packageName;
        private DeviceInfo device;
        private CpuProperties properties;

        public CpuEventBuilder setOriginId(String originId) {
            this.originId = originId;
            return this;
        }

        public CpuEventBuilder setTime(long time) {
            this.time = time;
            return this;
        }

        public CpuEventBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public CpuEventBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public CpuEventBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public CpuEventBuilder setDevice(DeviceInfo device) {
            this.device = device;
            return this;
        }

        public CpuEventBuilder setProperties(CpuProperties properties) {
            this.properties = properties;
            return this;
        }

        public CpuEvent build() {
            return new CpuEvent(this);
        }
    }
}
