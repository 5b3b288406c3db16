/*
 * Carries one event of the join flow as a Gson-serializable record: top-level identity fields,
 * plus a JoinFlowProperties object under "properties". Values go into chained builder setters and
 * are copied into the private-constructor classes by build(). Nothing is validated or computed
 * along the way, so whatever the caller sets, including null and 0, is what gets serialized.
 */
package com.cs.glive.common.analytics;

/**
 * Describe: 连麦流程中事件
 */
public class JoinFlowEvent {
    /**
     * The JSON key is the literal "orgin_id", the same key the other event classes here use for
     * this id. Only the annotation string decides the key, not the field name.
     */
    @com.google.gson.annotations.SerializedName("orgin_id")
    private String originId;//音视频链接id
    @com.google.gson.annotations.SerializedName("anchor_id")
    private String anchorId;//主播id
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
    private JoinFlowProperties properties;

    private JoinFlowEvent(JoinFlowEventBuilder builder) {
        this.originId = builder.originId;
        this.anchorId = builder.anchorId;
        this.time = builder.time;
        this.type = builder.type;
        this.event = builder.event;
        this.packageName = builder.packageName;
        this.device = builder.device;
        this.properties = builder.properties;
    }

    /**
     * Its three ints hold yes/no style values according to their comments. A skipped setter leaves
     * 0, and 0 is written to the JSON like any chosen value.
     */
    public static class JoinFlowProperties {
        @com.google.gson.annotations.SerializedName("mixed_flow")
        private int mixedFlow;//混频回流
        @com.google.gson.annotations.SerializedName("need_join_url")
        private int needJoinUrl;//是否需要连麦链接
        @com.google.gson.annotations.SerializedName("change_join_url")
        private int changeJoinUrl;//是否换过连麦链接

        /**
         * Copies the three flags one to one. A field added later has to be copied here too, or it
         * serializes as 0.
         */
        private JoinFlowProperties(JoinFlowPropertiesBuilder builder) {
            this.mixedFlow = builder.mixedFlow;
            this.needJoinUrl = builder.needJoinUrl;
            this.changeJoinUrl = builder.changeJoinUrl;
        }

        public static final class JoinFlowPropertiesBuilder {
            private int mixedFlow;
            private int needJoinUrl;
            private int changeJoinUrl;

            public JoinFlowPropertiesBuilder setMixedFlow(int mixedFlow) {
                this.mixedFlow = mixedFlow;
                return this;
            }

            public JoinFlowPropertiesBuilder setNeedJoinUrl(int needJoinUrl) {
                this.needJoinUrl = needJoinUrl;
                return this;
            }

            public JoinFlowPropertiesBuilder setChangeJoinUrl(int changeJoinUrl) {
                this.changeJoinUrl = changeJoinUrl;
                return this;
            }

            public JoinFlowProperties build() {
                return new JoinFlowProperties(this);
            }
        }
    }


    /**
     * Setters return this so calls chain, for example setOriginId(id).setTime(t).setProperties(new
     * JoinFlowProperties.JoinFlowPropertiesBuilder().setMixedFlow(1).build()).build(). The
     * properties builder is separate and must be built first.
     */
    public static final class JoinFlowEventBuilder {
        private String originId;//音视频链接id
        private String anchorId;//主播id
        private long time;
        private String type;
        private String event;
        private String packageName;//应用包名
        private DeviceInfo device;
        private JoinFlowProperties properties;

        public JoinFlowEventBuilder() {
        }

        public JoinFlowEventBuilder setOriginId(String originId) {
            this.originId = originId;
            return this;
        }

        public JoinFlowEventBuilder setTime(long time) {
            this.time = time;
            return this;
        }

        public JoinFlowEventBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public JoinFlowEventBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public JoinFlowEventBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public JoinFlowEventBuilder setDevice(DeviceInfo device) {
            this.device = device;
            return this;
        }

        public JoinFlowEventBuilder setProperties(JoinFlowProperties properties) {
            this.properties = properties;
            return this;
        }

        /**
         * Each call makes a new JoinFlowEvent from the builder's current values. The builder keeps
         * those values afterwards.
         */
        public JoinFlowEvent build() {
            return new JoinFlowEvent(this);
        }
    }

}
