/*
 * Builds a device performance snapshot for Gson serialization. The outer PerfEvent carries the
 * common header and device, and PerfMetrics under properties carries CPU, network speed, DNS,
 * memory and connectivity values plus lists of ping and traceroute results. Data flows bottom-up:
 * TraceHop objects fill a TraceRoute path, PingResult and TraceRoute builders produce list
 * entries, those lists go into PerfMetrics.Builder, and the built PerfMetrics goes into
 * PerfEvent.Builder before its build. Unlike every other class here, TraceHop has a default
 * constructor and plain setters instead of a builder. Lists are passed and stored by reference at
 * every level.
 */
package com.cs.glive.common.analytics;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PerfEvent {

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
  @SerializedName("properties")
  private PerfMetrics properties;
  @SerializedName("device")
  private DeviceInfo device;

  /**
   * Copies builder values. The metrics and device references stay shared with whatever the caller
   * still holds.
   */
  private PerfEvent(Builder builder) {
    originId = builder.originId;
    timestamp = builder.timestamp;
    type = builder.type;
    eventName = builder.eventName;
    packageName = builder.packageName;
    properties = builder.properties;
    device = builder.device;
  }

  public static final class Builder {

    private String originId;
    private long timestamp;
    private String type;
    private String eventName;
    private String packageName;
    private PerfMetrics properties;
    private DeviceInfo device;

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

    public Builder setProperties(PerfMetrics val) {
      properties = val;
      return this;
    }

    public Builder setDevice(DeviceInfo val) {
      device = val;
      return this;
    }

    /**
     * Reads back the device reference already set on this builder, or null if setDevice has not
     * been called; it does not create or copy anything.
     */
    public DeviceInfo getDevice() {
      return device;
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

    public PerfEvent build() {
      return new PerfEvent(this);
    }
  }


  public static class PerfMetrics {

    @SerializedName("app_cpu")
    private float appCpu;
    @SerializedName("sys_cpu")
    private float sysCpu;
    @SerializedName("download_speed")
    private float downloadSpeed;
    @SerializedName("upload_speed")
    private float uploadSpeed;
    @SerializedName("dns1")
    private String dns1;
    @SerializedName("dns2")
    private String dns2;
    @SerializedName("memory_total")
    private float memoryTotal;
    @SerializedName("memory_left")
    private float memoryLeft;
    /**
     * The ratio is stored as given and never derived from memory_total and memory_left. A total of
     * 4096 and a left of 1024 with no setMemoryUsedRatio call is sent as 0.0, not 0.75.
     */
    @SerializedName("memory_used_ratio")
    private float memoryUsedRatio;
    /**
     * Serialized as a JSON array of PingResult objects in list order; an empty list becomes an
     * empty array.
     */
    @SerializedName("ping")
    private List<PingResult> ping;
    @SerializedName("traceroute")
    private List<TraceRoute> traceroute;
    /**
     * A primitive boolean, so a builder that never calls setNetworkConnected reports false rather
     * than an unknown state.
     */
    @SerializedName("is_network_connect")
    private boolean networkConnected;


    /**
     * ping and traceroute are stored by reference, so adding to those lists after build changes
     * this object's JSON too.
     */
    private PerfMetrics(Builder builder) {
      appCpu = builder.appCpu;
      sysCpu = builder.sysCpu;
      downloadSpeed = builder.downloadSpeed;
      uploadSpeed = builder.uploadSpeed;
      dns1 = builder.dns1;
      dns2 = builder.dns2;
      memoryTotal = builder.memoryTotal;
      memoryLeft = builder.memoryLeft;
      memoryUsedRatio = builder.memoryUsedRatio;
      ping = builder.ping;
      traceroute = builder.traceroute;
      networkConnected = builder.networkConnected;
    }

    public static final class Builder {

      // sysCpu has no setter and is always passed on as its default value
      private float appCpu;
      private float sysCpu;
      private float downloadSpeed;
      private float uploadSpeed;
      private String dns1;
      private String dns2;
      private float memoryTotal;
      private float memoryLeft;
      private float memoryUsedRatio;
      private List<PingResult> ping;
      private List<TraceRoute> traceroute;
      private boolean networkConnected;

      public Builder() {
      }

      /**
       * These getters only read back values already given to the builder and compute nothing; a
       * field not yet set returns 0.
       */
      public float getAppCpu() {
        return appCpu;
      }

      public float getMemoryTotal() {
        return memoryTotal;
      }

      public float getMemoryLeft() {
        return memoryLeft;
      }

      public float getMemoryUsedRatio() {
        return memoryUsedRatio;
      }

      public Builder setAppCpu(float val) {
        appCpu = val;
        return this;
      }

      public Builder setUploadSpeed(float val) {
        uploadSpeed = val;
        return this;
      }

      public Builder setDownloadSpeed(float val) {
        downloadSpeed = val;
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

      public Builder setMemoryTotal(float val) {
        memoryTotal = val;
        return this;
      }

      public Builder setMemoryLeft(float val) {
        memoryLeft = val;
        return this;
      }

      public Builder setMemoryUsedRatio(float val) {
        memoryUsedRatio = val;
        return this;
      }

      /**
       * Keeps the caller's list itself, not a copy.
       */
      public Builder setPing(List<PingResult> val) {
        ping = val;
        return this;
      }

      public Builder setTraceroute(List<TraceRoute> val) {
        traceroute = val;
        return this;
      }

      public Builder setNetworkConnected(boolean val) {
        networkConnected = val;
        return this;
      }

      public PerfMetrics build() {
        return new PerfMetrics(this);
      }
    }


    /**
     * One ping target: host and resolve as strings, a single response_time, and the individual
     * samples under the key time.
     */
    public static class PingResult {

      private PingResult(Builder builder) {
        host = builder.host;
        resolve = builder.resolve;
        responseTime = builder.responseTime;
        timeSamples = builder.timeSamples;
      }


      @SerializedName("host")
      private String host;
      @SerializedName("resolve")
      private String resolve;
      @SerializedName("response_time")
      private int responseTime;
      /**
       * The sample list is independent of response_time; build neither checks nor averages it.
       * Samples 10, 20 and 30 with no setResponseTime call are sent with response_time 0.
       */
      @SerializedName("time")
      private List<Integer> timeSamples;

      public static final class Builder {

        private String host;
        private String resolve;
        private int responseTime;
        private List<Integer> timeSamples;

        public Builder() {
        }

        public Builder setHost(String val) {
          host = val;
          return this;
        }

        public Builder setResolve(String val) {
          resolve = val;
          return this;
        }

        public Builder setResponseTime(int val) {
          responseTime = val;
          return this;
        }

        public Builder setTimeSamples(List<Integer> val) {
          timeSamples = val;
          return this;
        }

        public PingResult build() {
          return new PingResult(this);
        }
      }
    }


    /**
     * One traceroute run whose path is an ordered list of TraceHop entries; result is an int
     * stored exactly as the caller sets it.
     */
    public static class TraceRoute {

      private TraceRoute(Builder builder) {
        responseTime = builder.responseTime;
        result = builder.result;
        path = builder.path;
        host = builder.host;
        resolve = builder.resolve;
      }

      @SerializedName("response_time")
      private int responseTime;
      @SerializedName("result")
      private int result;
      @SerializedName("path")
      private List<TraceHop> path;
      @SerializedName("host")
      private String host;
      @SerializedName("resolve")
      private String resolve;

      public static final class Builder {

        private int responseTime;
        private int result;
        private List<TraceHop> path;
        private String host;
        private String resolve;

        public Builder() {
        }

        public Builder setResponseTime(int val) {
          responseTime = val;
          return this;
        }

        public Builder setResult(int val) {
          result = val;
          return this;
        }

        public Builder setPath(List<TraceHop> val) {
          path = val;
          return this;
        }

        public Builder setHost(String val) {
          host = val;
          return this;
        }

        public Builder setResolve(String val) {
          resolve = val;
          return this;
        }

        public TraceRoute build() {
          return new TraceRoute(this);
        }
      }


      /**
       * Mutable hop entry with an implicit public no-arg constructor. Callers create it with new
       * and setters, then add it to the list passed to TraceRoute.Builder.setPath. Its setters
       * stay callable after the TraceRoute is built, and any later change shows up in that route's
       * JSON.
       */
      public static class TraceHop {

        @SerializedName("host")
        private String host;
        /**
         * The Java names latency and count map to the JSON keys time and num. Renaming the fields
         * leaves the JSON unchanged, but renaming the annotation values does not.
         */
        @SerializedName("time")
        private int latency;
        @SerializedName("num")
        private int count;

        public void setHost(String host) {
          this.host = host;
        }

        public void setLatency(int latency) {
          this.latency = latency;
        }

        public void setCount(int count) {
          this.count = count;
        }
      }
    }


  }


}
