/*
 * Analytics record for a video playback outcome, serialized by Gson under the same envelope keys
 * as the other event classes. VideoPlayPropertiesBuilder gathers the video id, type and result
 * codes, message, duration and user type. Its build() output is handed to
 * VideoPlayEventBuilder.properties. VideoPlayEventBuilder.build() then copies all envelope fields
 * into a new event through the private constructor.
 */
package com.cs.glive.common.analytics;

import com.google.gson.annotations.SerializedName;

public class VideoPlayEvent {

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
    private VideoPlayProperties properties;

    /**
     * Private constructor reached only from build(); each value is copied at build time, so
     * reusing the builder for another event is possible.
     */
    private VideoPlayEvent(VideoPlayEventBuilder builder) {
        originId = builder.originId;
        time = builder.time;
        type = builder.type;
        event = builder.event;
        packageName = builder.packageName;
        device = builder.device;
        properties = builder.properties;
    }

    public static final class VideoPlayEventBuilder {
        private String originId;
        private long time;
        private String type;
        private String event;
        private String packageName;
        private DeviceInfo device;
        private VideoPlayProperties properties;

        public VideoPlayEventBuilder() {
            //empty
        }

        public VideoPlayEventBuilder originId(String val) {
            originId = val;
            return this;
        }

        public VideoPlayEventBuilder time(long val) {
            time = val;
            return this;
        }

        public VideoPlayEventBuilder type(String val) {
            type = val;
            return this;
        }

        public VideoPlayEventBuilder event(String val) {
            event = val;
            return this;
        }

        public VideoPlayEventBuilder packageName(String val) {
            packageName = val;
            return this;
        }

        public VideoPlayEventBuilder device(DeviceInfo val) {
            device = val;
            return this;
        }

        public VideoPlayEventBuilder properties(VideoPlayProperties val) {
            properties = val;
            return this;
        }

        /**
         * Each call produces a new event; fields not set on the builder default to null or 0 in
         * the result.
         */
        public VideoPlayEvent build() {
            return new VideoPlayEvent(this);
        }
    }

    /**
     * The field names message and userType differ from their JSON keys "msg" and "user_type", so
     * consumers of the output must use the annotation names.
     */
    public static class VideoPlayProperties {

        @SerializedName("video_id")
        private String videoId;

        @SerializedName("type")
        private int type;

        @SerializedName("result")
        private int result;

        @SerializedName("msg")
        private String message;

        /**
         * A plain long with no unit or range enforced here; whatever the caller passes is written
         * unchanged.
         */
        @SerializedName("duration")
        private long duration;

        @SerializedName("user_type")
        private int userType;

        /**
         * Copies all six builder values; result and type are not checked, so any int passes
         * through.
         */
        private VideoPlayProperties(VideoPlayPropertiesBuilder builder) {
            videoId = builder.videoId;
            type = builder.type;
            result = builder.result;
            message = builder.message;
            duration = builder.duration;
            userType = builder.userType;
        }

        public static final class VideoPlayPropertiesBuilder {
            private String videoId;
            private int type;
            private int result;
            private String message;
            private long duration;
            private int userType;

            public VideoPlayPropertiesBuilder() {
                //empty
            }

            public VideoPlayPropertiesBuilder videoId(String val) {
                videoId = val;
                return this;
            }

            public VideoPlayPropertiesBuilder type(int val) {
                type = val;
                return this;
            }

            public VideoPlayPropertiesBuilder result(int val) {
                result = val;
                return this;
            }

            public VideoPlayPropertiesBuilder message(String val) {
                message = val;
                return this;
            }

            public VideoPlayPropertiesBuilder duration(long val) {
                duration = val;
                return this;
            }

            public VideoPlayPropertiesBuilder userType(int val) {
                userType = val;
                return this;
            }

            /**
             * Creates a new properties object from the builder's current values on every call.
             */
            public VideoPlayProperties build() {
                return new VideoPlayProperties(this);
            }
        }
    }
}
