/*
 * Analytics record for a tracking event between a source and a target id, with a FollowInfo
 * detail, serialized by Gson using the annotated keys. A caller builds a TrackEventProperties
 * through TrackEventPropertiesBuilder and passes it to TrackEventBuilder.properties. It sets the
 * shared envelope fields and calls build(). Each build() copies the builder's fields into a new
 * object through a private constructor.
 */
package com.cs.glive.common.analytics;

import com.google.gson.annotations.SerializedName;

public class TrackEvent {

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

    /**
     * Stays null if the builder never receives properties; with Gson's default settings a null
     * field is left out of the JSON.
     */
    @SerializedName("properties")
    private TrackEventProperties properties;

    /**
     * Private so only the builder creates events; assigns each value once, so the event does not
     * follow later changes to the builder.
     */
    private TrackEvent(TrackEventBuilder builder) {
        originId = builder.originId;
        time = builder.time;
        type = builder.type;
        event = builder.event;
        packageName = builder.packageName;
        device = builder.device;
        properties = builder.properties;
    }

    public static final class TrackEventBuilder {
        private String originId;
        private long time;
        private String type;
        private String event;
        private String packageName;
        private DeviceInfo device;
        private TrackEventProperties properties;

        public TrackEventBuilder() {
            //empty
        }

        public TrackEventBuilder originId(String val) {
            originId = val;
            return this;
        }

        public TrackEventBuilder time(long val) {
            time = val;
            return this;
        }

        public TrackEventBuilder type(String val) {
            type = val;
            return this;
        }

        public TrackEventBuilder event(String val) {
            event = val;
            return this;
        }

        public TrackEventBuilder packageName(String val) {
            packageName = val;
            return this;
        }

        public TrackEventBuilder device(DeviceInfo val) {
            device = val;
            return this;
        }

        public TrackEventBuilder properties(TrackEventProperties val) {
            properties = val;
            return this;
        }

        public TrackEvent build() {
            return new TrackEvent(this);
        }
    }

    /**
     * Payload under "properties": source and target ids, an int type, and a FollowInfo nested as
     * the "details" object.
     */
    public static class TrackEventProperties {

        @SerializedName("source_id")
        private String sourceId;

        @SerializedName("target_id")
        private String targetId;

        @SerializedName("type")
        private int type;

        @SerializedName("details")
        private FollowInfo details;

        /**
         * Copies the four builder fields; the FollowInfo reference is stored as is, not
         * duplicated.
         */
        private TrackEventProperties(TrackEventPropertiesBuilder builder) {
            sourceId = builder.sourceId;
            targetId = builder.targetId;
            type = builder.type;
            details = builder.details;
        }

        public static final class TrackEventPropertiesBuilder {
            private String sourceId;
            private String targetId;
            private int type;
            private FollowInfo details;

            public TrackEventPropertiesBuilder() {
                //empty
            }

            public TrackEventPropertiesBuilder sourceId(String val) {
                sourceId = val;
                return this;
            }

            public TrackEventPropertiesBuilder targetId(String val) {
                targetId = val;
                return this;
            }

            public TrackEventPropertiesBuilder type(int val) {
                type = val;
                return this;
            }

            public TrackEventPropertiesBuilder details(FollowInfo val) {
                details = val;
                return this;
            }

            /**
             * Returns a fresh properties object per call from whatever the builder holds at that
             * moment; unset ids stay null and type stays 0.
             */
            public TrackEventProperties build() {
                return new TrackEventProperties(this);
            }
        }
    }
}
