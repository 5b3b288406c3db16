/*
 * Describes the result of one network request as a Gson-serialized record: a header of origin id,
 * time, type, event name, package name and device, with request details nested under properties.
 * The nested NetworkProperties is built first with its own builder and passed to
 * NetworkEvent.Builder.setProperties. The outer build call then copies every value into the
 * private fields. Both constructors are private, so the builders are the only way the shown code
 * creates these objects.
 */
package com.cs.glive.common.analytics;

import com.google.gson.annotations.SerializedName;

public class NetworkEvent {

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
  private NetworkProperties properties;


  /**
   * Field-by-field copy. The properties and device references are stored, not cloned, so they are
   * the same objects the caller handed to the builder.
   */
  private NetworkEvent(Builder builder) {
    originId = builder.originId;
    timestamp = builder.timestamp;
    type = builder.type;
    eventName = builder.eventName;
    packageName = builder.packageName;
    device = builder.device;
    properties = builder.properties;
  }

  /**
   * Setters may come in any order and may repeat, and the last value wins. Anything never set
   * stays null or 0.
   */
  public static final class Builder {

    private String originId;
    private long timestamp;
    private String type;
    private String eventName;
    private String packageName;
    private DeviceInfo device;
    private NetworkProperties properties;

    public Builder() {
    }

    public Builder setOriginId(String val) {
      originId = val;
      return this;
    }

    public Builder setProperties(NetworkProperties val) {
      properties = val;
      return this;
    }

    public Builder setDevice(DeviceInfo val) {
      device = val;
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

    public NetworkEvent build() {
      return new NetworkEvent(this);
    }
  }

  public static class NetworkProperties {

    @SerializedName("url")
    private String url;
    @SerializedName("dns1")
    private String dns1;
    @SerializedName("dns2")
    private String dns2;
    /**
     * response_time and http_code are ints, so a request that never set them is still serialized
     * with 0, which a receiver cannot tell apart from a real 0.
     */
    @SerializedName("response_time")
    private int responseTime;
    @SerializedName("http_code")
    private int httpCode;
    /**
     * error_code is a String in this event, unlike the int that EventLog's payment properties use
     * under the same key.
     */
    @SerializedName("error_code")
    private String errorCode;
    @SerializedName("error_msg")
    private String errorMsg;
    @SerializedName("remote_ip")
    private String remoteIp;
    @SerializedName("ping_ip")
    private String pingIp;

    private NetworkProperties(Builder builder) {
      url = builder.url;
      dns1 = builder.dns1;
      dns2 = builder.dns2;
      responseTime = builder.responseTime;
      httpCode = builder.httpCode;
      errorCode = builder.errorCode;
      errorMsg = builder.errorMsg;
      remoteIp = builder.remoteIp;
      pingIp = builder.pingIp;
    }

    /**
     * Chained setters fill the same instance, and build can be called repeatedly, each call taking
     * a fresh snapshot of the current values. For example, one builder reused with only setUrl
     * changed between two build calls gives two objects that differ only in url.
     */
    public static final class Builder {

      private String url;
      private String dns1;
      private String dns2;
      private int responseTime;
      private int httpCode;
      private String errorCode;
      private String errorMsg;
      private String remoteIp;
      private String pingIp;

      public Builder() {
      }

      public Builder setUrl(String val) {
        url = val;
        return this;
      }

      public Builder setResponseTime(int val) {
        responseTime = val;
        return this;
      }

      public Builder setDns1(String val) {
        dns1 = val;
        return this;
      }

      public Builder setHttpCode(int val) {
        httpCode = val;
        return this;
      }

      public Builder setDns2(String val) {
        dns2 = val;
        return this;
      }

      public Builder setErrorCode(String val) {
        errorCode = val;
        return this;
      }

      public Builder setErrorMsg(String val) {
        errorMsg = val;
        return this;
      }

      public Builder setRemoteIp(String val) {
        remoteIp = val;
        return this;
      }

      public Builder setPingIp(String val) {
        pingIp = val;
        return this;
      }

      public NetworkProperties build() {
        return new NetworkProperties(this);
      }
    }
  }


}
