/*
 * Holds one payment analytics record that Gson turns into JSON, with each @SerializedName value
 * giving the JSON key of its field. A caller fills a PaymentProperties.Builder and an
 * EventLog.Builder through chained setters. The built properties go to setProperties, and build
 * then copies every value into the outer object. The properties object nests under the properties
 * key, beside the header keys time, type, event, device, orgin_id and package_name. Both
 * constructors are private and neither class has setters, so in the shown code the builders are
 * the only way to make or fill these objects.
 */
package com.cs.glive.common.analytics;

import com.google.gson.annotations.SerializedName;

public class EventLog {

    /**
     * Gson writes this long under the key time exactly as set; the class applies no clock or unit
     * of its own, and a builder that never calls setTimestamp leaves 0.
     */
    @SerializedName("time")
    private long timestamp;
    @SerializedName("type")
    private String type;
    @SerializedName("event")
    private String eventName;
    @SerializedName("device")
    private DeviceInfo device;
    @SerializedName("properties")
    private PaymentProperties properties;
    /**
     * The JSON key is orgin_id as written here. Changing the annotation value changes the key
     * every receiver reads, while the Java field name can change freely.
     */
    @SerializedName("orgin_id")
    private String originId;
    @SerializedName("package_name")
    private String packageName;

    /**
     * Copies each builder value once, so setters called on the same builder after build do not
     * reach this object. Object references such as device and properties are stored as given, not
     * cloned.
     */
    private EventLog(Builder builder) {
        timestamp = builder.timestamp;
        type = builder.type;
        eventName = builder.eventName;
        device = builder.device;
        properties = builder.properties;
        originId = builder.originId;
        packageName = builder.packageName;
    }

    /**
     * Mutable and unsynchronized. Each setter returns the same builder so calls chain, and any
     * field never set stays null or 0 in the built event.
     */
    public static final class Builder {
        private long timestamp;
        private String type;
        private String eventName;
        private DeviceInfo device;
        private PaymentProperties properties;
        private String originId;
        private String packageName;

        public Builder() {
        }

        public Builder setTimestamp(long val) {
            timestamp = val;
            return this;
        }

        public Builder setType(String val) {
            type = val;
            return this;
        }

        public Builder setEventName(String val) {
            eventName = val;
            return this;
        }

        public Builder setDevice(DeviceInfo val) {
            device = val;
            return this;
        }

        public Builder setProperties(PaymentProperties val) {
            properties = val;
            return this;
        }

        public Builder setOriginId(String val) {
            originId = val;
            return this;
        }

        public Builder setPackageName(String val) {
            packageName = val;
            return this;
        }

        /**
         * May be called more than once; each call yields a new EventLog holding the builder's
         * current values.
         */
        public EventLog build() {
            return new EventLog(this);
        }
    }


    public static class PaymentProperties {

        private PaymentProperties(Builder builder) {
            url = builder.url;
            payType = builder.payType;
            payChannel = builder.payChannel;
            responseTime = builder.responseTime;
            httpCode = builder.httpCode;
            sdkVersion = builder.sdkVersion;
            errorCode = builder.errorCode;
            errorMsg = builder.errorMsg;
        }

        @SerializedName("url")
        private String url;
        /**
         * pay_type is an int, so when never set it still appears in the JSON as 0, while an unset
         * String field stays null.
         */
        @SerializedName("pay_type")
        private int payType;
        @SerializedName("pay_channel")
        private String payChannel;
        @SerializedName("response_time")
        private int responseTime;
        @SerializedName("http_code")
        private int httpCode;
        @SerializedName("sdk_version")
        private String sdkVersion;
        /**
         * Here error_code is a number. NetworkProperties sends a String under the same key, so a
         * receiver reading both events sees two JSON types for it.
         */
        @SerializedName("error_code")
        private int errorCode;
        @SerializedName("error_msg")
        private String errorMsg;


        /**
         * Set this builder's values, call build, then hand the result to
         * EventLog.Builder.setProperties; the outer builder keeps the reference rather than a
         * copy.
         */
        public static final class Builder {
            private String url;
            private int payType;
            private String payChannel;
            private int responseTime;
            private int httpCode;
            private String sdkVersion;
            private int errorCode;
            private String errorMsg;

            public Builder() {
            }

            public Builder setUrl(String val) {
                url = val;
                return this;
            }

            public Builder setPayType(int val) {
                payType = val;
                return this;
            }

            public Builder setPayChannel(String val) {
                payChannel = val;
                return this;
            }

            public Builder setResponseTime(int val) {
                responseTime = val;
                return this;
            }

            public Builder setSdkVersion(String val) {
                sdkVersion = val;
                return this;
            }

            public Builder setHttpCode(int val) {
                httpCode = val;
                return this;
            }

            public Builder setErrorMsg(String val) {
                errorMsg = val;
                return this;
            }

            public Builder setErrorCode(int val) {
                errorCode = val;
                return this;
            }

            public PaymentProperties build() {
                return new PaymentProperties(this);
            }
        }
    }

}
