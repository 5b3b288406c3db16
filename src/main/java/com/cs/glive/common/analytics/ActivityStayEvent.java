/*
 * Immutable-style analytics record for how long an activity was stayed in, turned into JSON by
 * Gson through the @SerializedName keys. A caller fills an ActivityStayEventBuilder, usually with
 * an ActivityStayProperties made by its own nested builder, then calls build(). build() copies
 * every builder field into a new instance through the private constructor. The top-level keys
 * orgin_id, time, type, event, package_name, device and properties are the same as those of the
 * other event classes in this package. The nested properties object carries the stay-specific
 * values.
 */
package com.cs.glive.common.analytics;

import com.google.gson.annotations.SerializedName;

public class ActivityStayEvent {

    /**
     * The JSON key is spelled "orgin_id" while the field is originId; output follows the
     * annotation, so renaming the field changes nothing but editing the key changes the serialized
     * form.
     */
    @SerializedName("orgin_id")
    private String originId;

    @SerializedName("time")
    private long time;

    @SerializedName("type")
    private String type;

    @SerializedName("event")
    private String event;

    @SerializedName("package_name")
    private String packageName;

    @SerializedName("device")
    private DeviceInfo device;

    @SerializedName("properties")
    private ActivityStayProperties properties;

    /**
     * Private, so instances come only from build(); values are copied, so later setter calls on
     * the same builder leave an already built event unchanged, though device and properties still
     * point to the same objects.
     */
    private ActivityStayEvent(ActivityStayEventBuilder builder) {
        originId = builder.originId;
        time = builder.time;
        type = builder.type;
        event = builder.event;
        packageName = builder.packageName;
        device = builder.device;
        properties = builder.properties;
    }

    public static final class ActivityStayEventBuilder {
        private String originId;
        private long time;
        private String type;
        private String event;
        private String packageName;
        private DeviceInfo device;
        private ActivityStayProperties properties;

        public ActivityStayEventBuilder() {
            //empty
        }

        public ActivityStayEventBuilder originId(String val) {
            originId = val;
            return this;
        }

        public ActivityStayEventBuilder time(long val) {
            time = val;
            return this;
        }

        public ActivityStayEventBuilder type(String val) {
            type = val;
            return this;
        }

        public ActivityStayEventBuilder event(String val) {
            event = val;
            return this;
        }

        public ActivityStayEventBuilder packageName(String val) {
            packageName = val;
            return this;
        }

        public ActivityStayEventBuilder device(DeviceInfo val) {
            device = val;
            return this;
        }

        public ActivityStayEventBuilder properties(ActivityStayProperties val) {
            properties = val;
            return this;
        }

        /**
         * May be called repeatedly; each call makes a separate event from the builder's current
         * values, and any field never set stays null or 0.
         */
        public ActivityStayEvent build() {
            return new ActivityStayEvent(this);
        }
    }

    /**
     * Payload written under "properties"; its int "type" is separate from the outer event's String
     * "type", as the two keys sit at different nesting levels.
     */
    public static class ActivityStayProperties {

        @SerializedName("type")
        private int type;

        @SerializedName("activity")
        private String activity;

        @SerializedName("leave_time_offset")
        private long leaveTimeOffset;

        @SerializedName("stay_time")
        private long stayTime;

        private ActivityStayProperties(ActivityStayPropertiesBuilder builder) {
            type = builder.type;
            activity = builder.activity;
            leaveTimeOffset = builder.leaveTimeOffset;
            stayTime = builder.stayTime;
        }

        public static final class ActivityStayPropertiesBuilder {
            private int type;
            private String activity;
            private long leaveTimeOffset;
            private long stayTime;

            public ActivityStayPropertiesBuilder() {
                //empty
            }

            public ActivityStayPropertiesBuilder type(int val) {
                type = val;
                return this;
            }

            public ActivityStayPropertiesBuilder activity(String val) {
                activity = val;
                return this;
            }

            public ActivityStayPropertiesBuilder leaveTimeOffset(long val) {
                leaveTimeOffset = val;
                return this;
            }

            public ActivityStayPropertiesBuilder stayTime(long val) {
                stayTime = val;
                return this;
            }

            /**
             * Builds a new properties object each call; the event builder stores only the
             * reference, so pass it in before building the event.
             */
            public ActivityStayProperties build() {
                return new ActivityStayProperties(this);
            }
        }
    }
}
