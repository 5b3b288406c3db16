/*
 * Records one watch session of a video as a Gson-serialized record. It carries the shared header
 * of origin id, time, type, event, package name and device. WatchProperties under properties holds
 * the video id, start and end times, duration and user type. WatchProperties is built first and
 * given to VideoWatchEvent.Builder.setProperties before the outer build.
 */
package com.cs.glive.common.analytics;

import com.google.gson.annotations.SerializedName;

public class VideoWatchEvent {

  @SerializedName("orgin_id")
  private String originId;
  /**
   * This header time is set separately from start_time and end_time in properties; nothing here
   * ties the three together.
   */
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
  private WatchProperties properties;

  private VideoWatchEvent(Builder builder) {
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
    private WatchProperties properties;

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

    public Builder setProperties(WatchProperties val) {
      properties = val;
      return this;
    }

    public VideoWatchEvent build() {
      return new VideoWatchEvent(this);
    }
  }

  public static class WatchProperties {

    @SerializedName("video_id")
    private String videoId;
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("end_time")
    private long endTime;
    /**
     * duration is stored as given and never computed from the two times. A start of 1000 and an
     * end of 4000 with no setDuration call is sent as duration 0, not 3000.
     */
    @SerializedName("duration")
    private long duration;
    @SerializedName("user_type")
    private int userType;

    /**
     * Plain copy with no checks, so an end_time earlier than start_time is accepted as is.
     */
    private WatchProperties(Builder builder) {
      videoId = builder.videoId;
      startTime = builder.startTime;
      endTime = builder.endTime;
      duration = builder.duration;
      userType = builder.userType;
    }

    /**
     * Unset longs and the int user type default to 0 and are serialized as 0; setters may be
     * called in any order, and the last value wins.
     */
    public static final class Builder {

      private String videoId;
      private long startTime;
      private long endTime;
      private long duration;
      private int userType;

      public Builder() {
      }

      public Builder setVideoId(String val) {
        videoId = val;
        return this;
      }

      public Builder setStartTime(long val) {
        startTime = val;
        return this;
      }

      public Builder setEndTime(long val) {
        endTime = val;
        return this;
      }

      public Builder setDuration(long val) {
        duration = val;
        return this;
      }

      public Builder setUserType(int val) {
        userType = val;
        return this;
      }

      public WatchProperties build() {
        return new WatchProperties(this);
      }
    }
  }


}
