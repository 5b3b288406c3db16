/*
 * Represents one video-related action as a Gson-serialized record. It carries the common header of
 * origin id, time, type, event, package name and device, plus VideoEventProperties nested under
 * properties with the video id and three integer codes. The caller builds VideoEventProperties
 * first, passes it to VideoEvent.Builder.setProperties, then calls build. Both constructors are
 * private, so in code these builders are the way to create both objects.
 */
package com.cs.glive.common.analytics;

import com.google.gson.annotations.SerializedName;

public class VideoEvent {
  @SerializedName("orgin_id")
  private String originId;
  @SerializedName("time")
  private long timestamp;
  @SerializedName("type")
  private String type;
  @SerializedName("event")
  private String eventName;
  @SerializedName("package_name")
  private String packageName;
  @SerializedName("device")
  private DeviceInfo device;
  @SerializedName("properties")
  private VideoEventProperties properties;

  /**
   * Copies the builder's current values; setters called afterward on the same builder do not
   * affect this event.
   */
  private VideoEvent(Builder builder) {
    originId = builder.originId;
    timestamp = builder.timestamp;
    type = builder.type;
    eventName = builder.eventName;
    packageName = builder.packageName;
    device = builder.device;
    properties = builder.properties;
  }

  public static final class Builder {

    private String originId;
    private long timestamp;
    private String type;
    private String eventName;
    private String packageName;
    private DeviceInfo device;
    private VideoEventProperties properties;

    public Builder() {
    }

    public Builder setOriginId(String val) {
      originId = val;
      return this;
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

    public Builder setPackageName(String val) {
      packageName = val;
      return this;
    }

    public Builder setDevice(DeviceInfo val) {
      device = val;
      return this;
    }

    public Builder setProperties(VideoEventProperties val) {
      properties = val;
      return this;
    }

    public VideoEvent build() {
      return new VideoEvent(this);
    }
  }

  public static class VideoEventProperties {

    private VideoEventProperties(Builder builder) {
      videoId = builder.videoId;
      type = builder.type;
      num = builder.num;
      userType = builder.userType;
    }

    @SerializedName("video_id")
    private String videoId;
    /**
     * This type key is an int inside properties, separate from the outer String type key, so the
     * two never collide in the JSON.
     */
    @SerializedName("type")
    private int type;
    @SerializedName("num")
    private int num;
    @SerializedName("user_type")
    private int userType;

    /**
     * Fields never set stay 0 or null. Because the three codes are ints, an unset one is
     * serialized as 0.
     */
    public static final class Builder {
      private String videoId;
      private int type;
      private int num;
      private int userType;

      public Builder() {
      }

      public Builder setVideoId(String val) {
        videoId = val;
        return this;
      }

      public Builder setType(int val) {
        type = val;
        return this;
      }

      public Builder setNum(int val) {
        num = val;
        return this;
      }

      public Builder setUserType(int val) {
        userType = val;
        return this;
      }

      public VideoEventProperties build() {
        return new VideoEventProperties(this);
      }
    }
  }


}
