/*
 * Analytics record describing a video source: the video id, two DNS entries, warning and notify
 * codes, the URL, a warning message and a CDN type. It uses the same Gson envelope keys as the
 * other event classes. VideoSourcePropertiesBuilder collects the source details and build() turns
 * them into a VideoSourceProperties. That object is passed to VideoSourceEventBuilder.properties.
 * VideoSourceEventBuilder.build() then creates the event through a private constructor that copies
 * every builder field.
 */
package com.cs.glive.common.analytics;

import com.google.gson.annotations.SerializedName;

public class VideoSourceEvent {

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
    private VideoSourceProperties properties;

    /**
     * Private so events only come from the builder; values are copied at this point, so later
     * builder changes do not reach this event.
     */
    private VideoSourceEvent(VideoSourceEventBuilder builder) {
        originId = builder.originId;
        time = builder.time;
        type = builder.type;
        event = builder.event;
        packageName = builder.packageName;
        device = builder.device;
        properties = builder.properties;
    }

    public static final class VideoSourceEventBuilder {
        private String originId;
        private long time;
        private String type;
        private String event;
        private String packageName;
        private DeviceInfo device;
        private VideoSourceProperties properties;

        public VideoSourceEventBuilder() {
            //empty
        }

        public VideoSourceEventBuilder originId(String val) {
            originId = val;
            return this;
        }

        public VideoSourceEventBuilder time(long val) {
            time = val;
            return this;
        }

        public VideoSourceEventBuilder type(String val) {
            type = val;
            return this;
        }

        public VideoSourceEventBuilder event(String val) {
            event = val;
            return this;
        }

        public VideoSourceEventBuilder packageName(String val) {
            packageName = val;
            return this;
        }

        public VideoSourceEventBuilder device(DeviceInfo val) {
            device = val;
            return this;
        }

        public VideoSourceEventBuilder properties(VideoSourceProperties val) {
            properties = val;
            return this;
        }

        /**
         * Each call returns a new event; unset string fields stay null and time stays 0.
         */
        public VideoSourceEvent build() {
            return new VideoSourceEvent(this);
        }
    }

    public static class VideoSourceProperties {

        @SerializedName("video_id")
        private String videoId;

        /**
         * primaryDns and secondaryDns are written under the short keys "dns1" and "dns2".
         */
        @SerializedName("dns1")
        private String primaryDns;

        @SerializedName("dns2")
        private String secondaryDns;

        @SerializedName("warning")
        private int warning;

        @SerializedName("notify_type")
        private int notifyType;

        @SerializedName("url")
        private String url;

        @SerializedName("warning_msg")
        private String warningMessage;

        @SerializedName("cdn_type")
        private int cdnType;

        /**
         * Copies every builder field into the new properties object; references such as url are
         * shared, not duplicated.
         */
        private VideoSourceProperties(VideoSourcePropertiesBuilder builder) {
            videoId = builder.videoId;
            primaryDns = builder.primaryDns;
            secondaryDns = builder.secondaryDns;
            warning = builder.warning;
            notifyType = builder.notifyType;
            url = builder.url;
            warningMessage = builder.warningMessage;
            cdnType = builder.cdnType;
        }

        /**
         * Setters return the builder so calls chain; setting a field twice keeps only the last
         * value.
         */
        public static final class VideoSourcePropertiesBuilder {
            private String videoId;
            private String primaryDns;
            private String secondaryDns;
            private int warning;
            private int notifyType;
            private String url;
            private String warningMessage;
            private int cdnType;

            public VideoSourcePropertiesBuilder() {
                //empty
            }

            public VideoSourcePropertiesBuilder videoId(String val) {
                videoId = val;
                return this;
            }

            public VideoSourcePropertiesBuilder primaryDns(String val) {
                primaryDns = val;
                return this;
            }

            public VideoSourcePropertiesBuilder secondaryDns(String val) {
                secondaryDns = val;
                return this;
            }

            /**
             * warning and notifyType are plain ints with no range check; any value given is
             * serialized unchanged.
             */
            public VideoSourcePropertiesBuilder warning(int val) {
                warning = val;
                return this;
            }

            public VideoSourcePropertiesBuilder notifyType(int val) {
                notifyType = val;
                return this;
            }

            public VideoSourcePropertiesBuilder url(String val) {
                url = val;
                return this;
            }

            /**
             * Serialized as "warning_msg"; null is accepted like the other string fields.
             */
            public VideoSourcePropertiesBuilder warningMessage(String val) {
                warningMessage = val;
                return this;
            }

            /**
             * Makes a new properties object from the builder's current state on each call.
             */
            public VideoSourceProperties build() {
                return new VideoSourceProperties(this);
            }
        }
    }
}
