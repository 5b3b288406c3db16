/*
 * Packages one playback performance sample for Gson serialization. It holds a common event header
 * and device, plus VideoPerfProperties under properties with video id, CPU, res, fps, net speed,
 * cache size, server address, DNS entries, url and cdn_type. The caller builds the properties
 * first with their own builder and passes them to VideoPerfEvent.Builder.setProperties. It then
 * calls build, which copies every header value into the private fields.
 */
package com.cs.glive.common.analytics;

import com.google.gson.annotations.SerializedName;

public class VideoPerfEvent {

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
  private VideoPerfProperties properties;

  /**
   * References to device and properties are stored as given, not cloned.
   */
  private VideoPerfEvent(Builder builder) {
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
    private VideoPerfProperties properties;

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

    public Builder setProperties(VideoPerfProperties val) {
      properties = val;
      return this;
    }

    public VideoPerfEvent build() {
      return new VideoPerfEvent(this);
    }
  }


  public static class VideoPerfProperties {

    @SerializedName("video_id")
    private String videoId;
    @SerializedName("app_cpu")
    private float appCpu;
    @SerializedName("sys_cpu")
    private float sysCpu;
    /**
     * res is free text; nothing here parses or checks its format.
     */
    @SerializedName("res")
    private String res;
    @SerializedName("fps")
    private int fps;
    /**
     * fps, net_speed and cache_size are ints, so a fractional reading such as 29.97 needs a cast
     * or rounding by the caller before setFps accepts it.
     */
    @SerializedName("net_speed")
    private int netSpeed;
    @SerializedName("cache_size")
    private int cacheSize;
    @SerializedName("server_ip")
    private String serverIp;
    @SerializedName("dns1")
    private String dns1;
    @SerializedName("dns2")
    private String dns2;
    @SerializedName("url")
    private String url;
    /**
     * No builder setter exists for cdnType, so every built VideoPerfProperties carries 0 here and
     * the JSON always shows cdn_type as 0.
     */
    @SerializedName("cdn_type")
    private int cdnType;


    /**
     * Copies all twelve fields from the builder, including cdnType, whose builder value can only
     * be its default.
     */
    private VideoPerfProperties(Builder builder) {
      videoId = builder.videoId;
      appCpu = builder.appCpu;
      sysCpu = builder.sysCpu;
      res = builder.res;
      fps = builder.fps;
      netSpeed = builder.netSpeed;
      cacheSize = builder.cacheSize;
      serverIp = builder.serverIp;
      dns1 = builder.dns1;
      dns2 = builder.dns2;
      url = builder.url;
      cdnType = builder.cdnType;
    }


    /**
     * Setters chain in any order, and later calls overwrite earlier ones. build may be called
     * repeatedly, each time producing a new object from the current values.
     */
    public static final class Builder {

      private String videoId;
      private float appCpu;
      private float sysCpu;
      private String res;
      private int fps;
      private int netSpeed;
      private int cacheSize;
      private String serverIp;
      private String dns1;
      private String dns2;
      private String url;
      private int cdnType;

      public Builder() {
      }

      public Builder setVideoId(String val) {
        videoId = val;
        return this;
      }

      public Builder setAppCpu(float val) {
        appCpu = val;
        return this;
      }

      public Builder setFps(int val) {
        fps = val;
        return this;
      }

      public Builder setRes(String val) {
        res = val;
        return this;
      }

      /**
       * Unlike PerfMetrics.Builder, this builder does accept sys_cpu, so a value set here reaches
       * the JSON.
       */
      public Builder setSysCpu(float val) {
        sysCpu = val;
        return this;
      }

      public Builder setNetSpeed(int val) {
        netSpeed = val;
        return this;
      }

      public Builder setServerIp(String val) {
        serverIp = val;
        return this;
      }

      public Builder setCacheSize(int val) {
        cacheSize = val;
        return this;
      }

      public Builder setDns1(String val) {
        dns1 = val;
        return this;
      }

      public Builder setDns2(String val) {
        dns2 = val;
        return this;
      }

      public Builder setUrl(String val) {
        url = val;
        return this;
      }

      public VideoPerfProperties build() {
        return new VideoPerfProperties(this);
      }
    }
  }


}
