/*
 * Builds one analytics record about a message operation. MessagePropertiesBuilder gathers the
 * result code, its text, the operation type, room and group ids, whether a listener received the
 * message, and the message id, type and content. MessageEventBuilder then adds the envelope fields
 * and a DeviceInfo, and its build() copies everything into a MessageEvent. No getters exist, so
 * the values leave only by reflection, such as Gson, under the annotated keys, with properties and
 * device nested as objects.
 */
package com.cs.glive.common.analytics;

import com.google.gson.annotations.SerializedName;

public class MessageEvent {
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
    private MessageProperties properties;

    /**
     * Private, so only MessageEventBuilder.build() calls it. The properties and device are stored
     * by reference, so later changes through shared objects would show in this event.
     */
    private MessageEvent(MessageEventBuilder builder) {
        this.originId = builder.originId;
        this.time = builder.time;
        this.type = builder.type;
        this.event = builder.event;
        this.packageName = builder.packageName;
        this.device = builder.device;
        this.properties = builder.properties;
    }

    /**
     * code and msgType default to 0 and hasListener to false when unset. Gson writes primitives by
     * default, so an unset value cannot be told apart from an explicit 0 or false in the JSON.
     * Unset strings stay null and are left out under Gson's defaults.
     */
    public static class MessageProperties {

        @SerializedName("code")
        private int code;  //结果状态码
        @SerializedName("code_msg")
        private String codeMsg;  //结果状态码描述
        @SerializedName("operation_type")
        private String operationType;  //操作类型
        @SerializedName("room_id")
        private String roomId;  //房间号
        @SerializedName("group_id")
        private String groupId;
        @SerializedName("has_listener")
        private boolean hasListener;  //消息是否有监听器接收
        @SerializedName("msg_id")
        private String msgId;  //消息唯一id
        @SerializedName("msg_type")
        private int msgType;  //消息的类型号
        @SerializedName("msg_content")
        private String msgContent;  //消息的内容

        /**
         * Copies all nine builder fields in one step, so the properties reflect the builder's
         * state at the moment build() was called.
         */
        private MessageProperties(MessagePropertiesBuilder builder) {
            this.code = builder.code;
            this.codeMsg = builder.codeMsg;
            this.operationType = builder.operationType;
            this.roomId = builder.roomId;
            this.groupId = builder.groupId;
            this.hasListener = builder.hasListener;
            this.msgId = builder.msgId;
            this.msgType = builder.msgType;
            this.msgContent = builder.msgContent;
        }

        /**
         * Setters may be called in any order and repeatedly, with the last value winning.
         * msgContent is stored exactly as passed, with no length limit or trimming, so a large
         * message body makes an equally large serialized event.
         */
        public static final class MessagePropertiesBuilder {
            private int code;
            private String codeMsg;
            private String operationType;
            private String roomId;
            private String groupId;
            private boolean hasListener;
            private String msgId;
            private int msgType;
            private String msgContent;

            public MessagePropertiesBuilder setCode(int code) {
                this.code = code;
                return this;
            }

            public MessagePropertiesBuilder setCodeMsg(String codeMsg) {
                this.codeMsg = codeMsg;
                return this;
            }

            public MessagePropertiesBuilder setOperationType(String operationType) {
                this.operationType = operationType;
                return this;
            }

            public MessagePropertiesBuilder setRoomId(String roomId) {
                this.roomId = roomId;
                return this;
            }

            public MessagePropertiesBuilder setGroupId(String groupId) {
                this.groupId = groupId;
                return this;
            }

            public MessagePropertiesBuilder setHasListener(boolean hasListener) {
                this.hasListener = hasListener;
                return this;
            }

            public MessagePropertiesBuilder setMsgId(String msgId) {
                this.msgId = msgId;
                return this;
            }

            public MessagePropertiesBuilder setMsgType(int msgType) {
                this.msgType = msgType;
                return this;
            }

            public MessagePropertiesBuilder setMsgContent(String msgContent) {
                this.msgContent = msgContent;
                return this;
            }

            public MessageProperties build() {
                return new MessageProperties(this);
            }
        }
    }

    /**
     * Unset strings stay null and are omitted under Gson's defaults, and an unset time is written
     * as 0. The builder can build several events, and each one takes the current values.
     */
    public static final class MessageEventBuilder {
        private String originId;
        private long time;
        private String type;
        private String event;
        private String packageName;
        private DeviceInfo device;
        private MessageProperties properties;

        public MessageEventBuilder setOriginId(String originId) {
            this.originId = originId;
            return this;
        }

        public MessageEventBuilder setTime(long time) {
            this.time = time;
            return this;
        }

        public MessageEventBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public MessageEventBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public MessageEventBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public MessageEventBuilder setDevice(DeviceInfo device) {
            this.device = device;
            return this;
        }

        public MessageEventBuilder setProperties(MessageProperties properties) {
            this.properties = properties;
            return this;
        }

        public MessageEvent build() {
            return new MessageEvent(this);
        }
    }
}
