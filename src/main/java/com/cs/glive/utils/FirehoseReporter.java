/*
 * Turns app events into analytics and diagnostic reports: player stats and warnings, API timings,
 * ping probes, hardware snapshots, payment, chat, video and social stats. Each report builds a
 * typed event from a properties builder plus device info from buildCommonParams, serializes it
 * with GsonUtils and passes the JSON to ErrorMonitor.report under a named stream, sometimes
 * followed by ErrorMonitor.flushReports. Most public methods return at once when
 * AWSAlarmService.isAwsEnabled() is false, then post their work to one shared HandlerThread so
 * reports are built one at a time, off the caller's thread. Network reports chain TaskExecutor
 * requests, first DNS lookup and then pings, and send from the innermost callback. Shared state
 * lives in PrefsHelper stores: "common" holds the periodic-report time, a saved warning snapshot
 * and a crash flag that together carry a crash report to the next start.
 */
package com.cs.glive.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.app.login.LoginManager;
import com.cs.glive.common.analytics.ActivityStayEvent;
import com.cs.glive.common.analytics.AnchorEvent;
import com.cs.glive.common.analytics.CpuEvent;
import com.cs.glive.common.analytics.DiskEvent;
import com.cs.glive.common.analytics.DurationEvent;
import com.cs.glive.common.analytics.EventLog;
import com.cs.glive.common.analytics.FollowInfo;
import com.cs.glive.common.analytics.JoinFlowEvent;
import com.cs.glive.common.analytics.MemoryEvent;
import com.cs.glive.common.analytics.MessageEvent;
import com.cs.glive.common.analytics.NetworkEvent;
import com.cs.glive.common.analytics.NetworkEvent2;
import com.cs.glive.common.analytics.OriginEvent;
import com.cs.glive.common.analytics.PlayEvent;
import com.cs.glive.common.analytics.PlayerStatsEvent;
import com.cs.glive.common.analytics.RoomEnterEvent;
import com.cs.glive.common.analytics.RoomLeaveEvent;
import com.cs.glive.common.analytics.StreamEvent;
import com.cs.glive.common.analytics.StreamJoinEvent;
import com.cs.glive.common.analytics.TrackEvent;
import com.cs.glive.common.analytics.VideoEvent;
import com.cs.glive.common.analytics.VideoPerfEvent;
import com.cs.glive.common.analytics.VideoPlayEvent;
import com.cs.glive.common.analytics.VideoSourceEvent;
import com.cs.glive.common.analytics.VideoWatchEvent;
import com.cs.glive.common.analytics.WarningEvent;
import com.cs.glive.common.constant.ServerHosts;
import com.cs.glive.utils.buildprop.AppConfig;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.location.LocationResult;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.NearbyLocationManager;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.service.AWSAlarmService;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.reporting.ErrorMonitor;
import com.tortetix.gomopay.model.PaymentInfo;
import com.tortetix.health.plugin.task.Response2;
import com.tortetix.health.plugin.task.ResponseCallback;
import com.tortetix.health.plugin.task.TaskExecutor;
import com.tortetix.health.plugin.netinfo.NetInfoItem;
import com.tortetix.health.plugin.netinfo.NetInfoReply;
import com.tortetix.health.plugin.netinfo.NetInfoRequest;
import com.tortetix.health.plugin.ping.PingCommand;
import com.tortetix.health.plugin.ping.PingReply;
import com.tortetix.health.plugin.ping.PingResult;
import com.tortetix.liveaccountsdk.device.DeviceHelper;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has only static members and no instance state; everything it shares between calls is the monitor
 * thread below and values kept in PrefsHelper stores.
 */
public class FirehoseReporter {

    /**
     * Log tag for the LogUtils.d line that echoes each JSON payload before it is handed to
     * ErrorMonitor.
     */
    private static final String TAG = "ad";

    /**
     * Warning codes that reportPlayerWarning and reportVideoWarning drop before posting any work;
     * the check is List.contains on boxed Integers, so an int argument is autoboxed and compared
     * by value.
     */
    public static final List<Integer> ignoredErrorCodes = Arrays.asList(2105, 1101, 1006, 2003, 2007, 2004, 2005, 2105);

    /**
     * One background thread for every posted report, so Runnables run in the order they were
     * posted and never overlap one another on this thread.
     */
    private static final HandlerThread monitorThread;
    /**
     * Handler bound to the monitor thread's looper; every report method posts to it rather than
     * running its work on the calling thread.
     */
    private static final Handler monitorHandler;

    static {
        // The static initializer runs once, on first use of the class, so the thread exists before
        // any report method can post to it.
        monitorThread = new HandlerThread("MonitorHandler");
        // The thread must be started before getLooper is asked for its looper;
        // HandlerThread.getLooper waits until the started thread has created one.
        monitorThread.start();
        monitorHandler = new Handler(monitorThread.getLooper());
    }

    /**
     * Stamping aws_last_time with the current time makes the next reportAwsPeriodically call
     * within 60 seconds skip its hardware snapshot; it then uploads any crash snapshot that an
     * earlier run flagged.
     */
    public static void recordAwsLastTime() {
        // Written before the crash check, so the periodic throttle starts counting from this call.
        PrefsHelper.getInstance("common").putLong("aws_last_time", System.currentTimeMillis());
        reportLiveCrashOnStart();
    }

    /**
     * Sends the counters of the submit store, then of the save store, then the one-shot rename
     * flag; each step reads its own PrefsHelper store, so they do not depend on one another.
     */
    public static void reportFileMonitor() {
        reportMonitorStats("file_monitor_submit");
        reportMonitorStats("file_monitor_save");
        reportFileRename();
    }

    /**
     * Reads counters kept in the PrefsHelper store named by key; when success, error and begin
     * counts are all zero nothing is sent and the store stays as it is, otherwise events are
     * tracked and the whole store is cleared so counting starts again from zero.
     */
    private static void reportMonitorStats(String key) {
        PrefsHelper helper = PrefsHelper.getInstance(key);
        int successNum = helper.getIntWithDefault("monitor_success_num", 0);
        int errorNum = helper.getIntWithDefault("monitor_error_num", 0);
        int submitBeginNum = helper.getIntWithDefault("monitor_submit_begin_num", 0);
        // Prefer the origin id saved next to the counters; when it is missing or empty, fall back
        // to the stored login user id.
        String originId = helper.getStringWithDefault("monitor_origin_id", "");
        if (TextUtils.isEmpty(originId)) {
            originId = LoginManager.getStoredUserId();
        }
        // Any one nonzero count is enough; for the save store a nonzero begin count still triggers
        // a report even though that branch does not send the begin count.
        if (successNum != 0 || errorNum != 0 || submitBeginNum != 0) {
            long errorTime = helper.getLong("monitor_last_error_time");
            long successTime = helper.getLong("monitor_last_success_time");
            String unknownError = helper.getString("monitor_unknown_error");
            // Builds a detail string of per-code counts for every code in ErrorMonitor.knownErrors
            // whose count is nonzero, each written as code:count followed by '#'.
            StringBuilder buffer = new StringBuilder();
            for (String code : ErrorMonitor.knownErrors) {
                int c = helper.getIntWithDefault(code, 0);
                if (c != 0) {
                    buffer.append(code).append(":").append(c).append("#");
                }
            }
            // With two counted codes, say X at 3 and Y at 1, the buffer holds "X:3#Y:1#" and the
            // trailing '#' is cut, leaving "X:3#Y:1"; with no counted codes the string stays
            // empty.
            String detail = buffer.toString();
            if (!TextUtils.isEmpty(detail)) {
                // buffer.length() equals detail.length() here, so this drops exactly the final
                // '#'.
                detail = detail.substring(0, buffer.length() - 1);
            }
            // The submit store reports three events: t000 with the begin count, a000 with the
            // success count and last success time, and u000 with the error count, last unknown
            // error message, last error time and detail.
            if (key.equals("file_monitor_submit")) {
                // setValue takes a string, so each count and time is turned into text before
                // tracking.
                EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("t000_aws_monitor_submit").setValue(String.valueOf(submitBeginNum)).setOriginId(originId));
                EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("a000_aws_monitor_submit").setValue(successNum + "").setTime(successTime + "").setOriginId(originId));
                EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("u000_aws_monitor_submit").setValue(errorNum + "").setErrorMessage(unknownError).setTime(errorTime + "").setDetail(detail).setOriginId(originId));
            } else {
                // The save store reports only the error event, without a success count or an
                // unknown-error message.
                EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("u000_aws_monitor_save").setValue(errorNum + "").setTime(errorTime + "").setDetail(detail).setOriginId(originId));
            }

            // Clears every key in this store, including per-code counts and the saved origin id,
            // so each event counts only what happened since the previous report.
            helper.clear();
        }
    }

    /**
     * A one-shot flag: when set, it is reset to false and one rename event is tracked; when unset
     * nothing happens.
     */
    private static void reportFileRename() {
        boolean isRenamed = PrefsHelper.getInstance("file_aws").getBooleanWithDefault("aws_is_file_rename", false);
        if (isRenamed) {
            // The flag is cleared before tracking, so a failure later in this method cannot make
            // the same rename be reported twice.
            PrefsHelper.getInstance("file_aws").putBoolean("aws_is_file_rename", false);
            // Unlike reportMonitorStats, this prefers the current profile's user id and only falls
            // back to the stored login id when that is empty.
            String originId = UserProfile.getInstance().getUserId();
            if (TextUtils.isEmpty(originId)) {
                originId = LoginManager.getStoredUserId();
            }
            EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("t000_aws_monitor_file_rename").setOriginId(originId));
        }
    }

    /**
     * Device fields from DeviceHelper and AppConfig, plus network and location details cached as
     * strings in the "common" store; missing cached values come back as empty strings.
     */
    public static com.cs.glive.common.analytics.DeviceInfo buildCommonParams() {
        Context context = LiveApplication.getInstance().getApplicationContext();
        // dtype is fixed at 1; setLang is called twice in the chain, first with getLang and then
        // with getLanguageCode.
        com.cs.glive.common.analytics.DeviceInfo.DeviceInfoBuilder builder = new com.cs.glive.common.analytics.DeviceInfo.DeviceInfoBuilder().setDid(DeviceHelper.getDeviceId(context)).setDtype(1).setLang(DeviceHelper.getLang(context)).setCountry(DeviceHelper.getCountry(context)).setNetType(DeviceHelper.getNetType(context)).setChannel(AppConfig.getChannel()).setPhoneModel(DeviceHelper.getPhoneModel()).setAppVersionName(DeviceHelper.getAppVersionName(context)).setLang(DeviceHelper.getLanguageCode(context)).setSystemVersionName(DeviceHelper.getSystemVersion());
        String ip = PrefsHelper.getInstance("common").getStringWithDefault("device_ip_info", "");
        String isp = PrefsHelper.getInstance("common").getStringWithDefault("device_isp_info", "");
        String city = PrefsHelper.getInstance("common").getStringWithDefault("device_city_info", "");
        String regionName = PrefsHelper.getInstance("common").getStringWithDefault("device_region_info", "");
        String country = PrefsHelper.getInstance("common").getStringWithDefault("device_country_info", "");
        // The cached ip, isp, city and region are always set, even when empty.
        builder.setIp(ip).setIsp(isp).setCity(city).setRegionName(regionName);
        // The cached country is used only when DeviceHelper gave no country, so a live device
        // value wins over the stored one.
        if (TextUtils.isEmpty(builder.getCountry())) {
            builder.setCountry(country);
        }
        return builder.build();
    }

    /**
     * Same device fields as buildCommonParams without the cached ip, isp, city, region and country
     * fallback.
     */
    public static com.cs.glive.common.analytics.DeviceInfo buildBaseParams() {
        Context context = LiveApplication.getInstance().getApplicationContext();
        return new com.cs.glive.common.analytics.DeviceInfo.DeviceInfoBuilder().setDid(DeviceHelper.getDeviceId(context)).setDtype(1).setLang(DeviceHelper.getLang(context)).setCountry(DeviceHelper.getCountry(context)).setNetType(DeviceHelper.getNetType(context)).setChannel(AppConfig.getChannel()).setPhoneModel(DeviceHelper.getPhoneModel()).setAppVersionName(DeviceHelper.getAppVersionName(context)).setLang(DeviceHelper.getLanguageCode(context)).setSystemVersionName(DeviceHelper.getSystemVersion()).build();
    }

    @SuppressWarnings("ConstantConditions")
    public static void reportPlayerNet(final String url, final Bundle bundle, final int cost, final String videoUrl, final int join, final String connectOriginId) {
        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }

        // The bundle is read later on the monitor thread, so changes the caller makes to it after
        // this call can show up in the report.
        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                // Parsing and builder setup happen on the monitor thread; the DNS callback then
                // adds dns1 and dns2 to this same builder.
                PlayerStatsEvent.PlayerStatsProperties.PlayerStatsPropertiesBuilder builder = buildPlayerNetInfo(bundle, url, cost, videoUrl, join, connectOriginId);

                NetInfoRequest netInfoRequest = new NetInfoRequest();
                TaskExecutor.getInstance().execute(netInfoRequest, new ResponseCallback<NetInfoReply>() {
                    @Override
                    public void onResponse(Response2<NetInfoReply> response) {
                        NetInfoReply netInfoReply = response.getData();
                        // A null reply leaves dns1 and dns2 unset but the report is still sent.
                        if (netInfoReply != null) {
                            for (NetInfoItem item : netInfoReply.getItems()) {
                                // Only the net.dns1 and net.dns2 keys are used; any other item in
                                // the reply is ignored.
                                if ("net.dns1".equals(item.getKey())) {
                                    String dns1 = item.getValue();
                                    builder.setDns1(dns1);
                                }
                                if ("net.dns2".equals(item.getKey())) {
                                    String dns2 = item.getValue();
                                    builder.setDns2(dns2);
                                }
                            }
                        }
                        // The event timestamp is taken when the DNS reply arrives, not when
                        // reportPlayerNet was called; device info is built again here at send
                        // time.
                        String json = GsonUtils.toJson(new PlayerStatsEvent.PlayerStatsEventBuilder().setOriginId(UserProfile.getInstance().getUserId()).setTime(System.currentTimeMillis()).setType("player").setEvent("net").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(buildCommonParams()).build());
                        LogUtils.d(TAG, "player-net save: " + json);
                        // Player reports go to the go_live_firehose_player stream.
                        ErrorMonitor.report(json, "go_live_firehose_player");
                    }
                });
            }
        });
    }

    /**
     * Maps a player stats bundle to a properties builder; a key missing from the bundle reads as 0
     * for ints and null for strings, as Bundle does.
     */
    private static PlayerStatsEvent.PlayerStatsProperties.PlayerStatsPropertiesBuilder buildPlayerNetInfo(Bundle bundle, String url, int cost, String videoUrl, int join, String connectOriginId) {
        float appCpuRatio = 0;
        float systemCpuRatio = 0;
        // For a value like "CPU：18%/24%" the split on '/' gives two halves, and the digit runs 18
        // and 24 become the app and system ratios.
        String cpuUsage = bundle.getString("CPU_USAGE"); // 解码上报的性能数据为CPU：18%/24%
        if (cpuUsage != null) {
            try {
                String[] values = cpuUsage.split("/");
                // Any other number of parts, such as a value with no '/', leaves both ratios at 0.
                if (values.length == 2) {
                    Pattern cpuPattern = Pattern.compile("\\d+");
                    try {
                        Matcher matcher = cpuPattern.matcher(values[0]);
                        // Each match overwrites the previous one, so a half keeps the last run of
                        // digits it contains.
                        while (matcher.find()) {
                            appCpuRatio = Float.parseFloat(matcher.group(0));
                            // A '-' or full-width '－' anywhere in the half makes the value
                            // negative, so "-5%" gives -5.
                            if (values[0].contains("-") || values[0].contains("－")) {
                                appCpuRatio = -appCpuRatio;
                            }
                        }
                        matcher = cpuPattern.matcher(values[1]);
                        while (matcher.find()) {
                            systemCpuRatio = Float.parseFloat(matcher.group(0));
                            if (values[1].contains("-") || values[1].contains("－")) {
                                systemCpuRatio = -systemCpuRatio;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int videoWidth = bundle.getInt("VIDEO_WIDTH"); // 视频宽度
        int videoHeight = bundle.getInt("VIDEO_HEIGHT"); // 视频高度
        // Missing size keys read as 0 and give "0*0".
        String res = videoWidth + "*" + videoHeight; // 1280*720
        String serverIp = bundle.getString("SERVER_IP");// 获取服务器信息
        int spd = bundle.getInt("NET_SPEED");// 获取下载速度
        // Jitter is sent as text, so an int of 7 becomes "7".
        String jitter = bundle.getInt("NET_JITTER") + "";// 获取网络抖动
        int fps = bundle.getInt("VIDEO_FPS");// 视频帧率
        int videoBitrate = bundle.getInt("VIDEO_BITRATE");// 视频码率 kbps
        int audioBitrate = bundle.getInt("AUDIO_BITRATE");// 音频码率 kbps
        int cacheSize = bundle.getInt("CACHE_SIZE");// 缓存大小

        int dropCount = bundle.getInt("DROP_SIZE");// 视频丢帧数
        PlayerStatsEvent.PlayerStatsProperties.PlayerStatsPropertiesBuilder builder = new PlayerStatsEvent.PlayerStatsProperties.PlayerStatsPropertiesBuilder();

        // cdnType is 2 when the url contains "bscloud" and 1 otherwise; url must not be null or
        // contains throws.
        int cdnType = 1;
        if (url.contains("bscloud")) {
            cdnType = 2;
        }
        // cost goes into type, videoUrl into roomId, and shouldSpd is the sum of both bitrates, so
        // 1200 kbps video and 64 kbps audio give 1264.
        builder.setAppCpu(appCpuRatio).setSysCpu(systemCpuRatio).setRes(res).setSpd(spd).setJitter(jitter).setFps(fps).setVideoBitrate(videoBitrate).setAudioBitrate(audioBitrate).setCacheSizeNum(cacheSize).setDropCount(dropCount).setServerIp(serverIp).setUrl(url).setType(cost).setRoomId(videoUrl).setShouldSpd(videoBitrate + audioBitrate).setCdnType(cdnType).setJoin(join).setConnectOrginId(connectOriginId);

        // The geo field is "latitude,longitude" from the last known location and stays unset when
        // there is none.
        LocationResult locationResult = NearbyLocationManager.getInstance().getLastLocation();
        if (locationResult != null) {
            builder.setGeoLocation(locationResult.getLatitude() + "," + locationResult.getLongitude());
        }
        return builder;
    }

    /**
     * Returns early when reporting is off, the code is in ignoredErrorCodes, or playRoomId is
     * empty; otherwise it sends the warning and then saves a crash snapshot built from the same
     * builder.
     */
    public static void reportPlayerWarning(int warning, final int cost, final String videoUrl, final int join, final String playRoomId, final String connectOriginId, final boolean isPublish, final String warningMsg) {
        if (!AWSAlarmService.isAwsEnabled() || ignoredErrorCodes.contains(warning)) {
            return;
        }
        if (TextUtils.isEmpty(playRoomId)) {
            return;
        }

        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                // Device info is built once and shared by the sent report and the saved snapshot.
                final com.cs.glive.common.analytics.DeviceInfo params = buildCommonParams();

                int cdnType = 1;
                // Here the CDN type is derived from playRoomId, which also becomes the url field.
                if (playRoomId.contains("bscloud")) {
                    cdnType = 2;
                }
                // join goes into notifyType, connectOriginId into serverIp, and isPublish into
                // join as 1 or 0.
                final WarningEvent.WarningProperties.WarningPropertiesBuilder builder = new WarningEvent.WarningProperties.WarningPropertiesBuilder().setWarning(warning + "").setType(cost).setRoomId(videoUrl).setNotifyType(join).setCdnType(cdnType).setUrl(playRoomId).setWarningMsg(warningMsg).setServerIp(connectOriginId).setJoin(isPublish ? 1 : 0);

                NetInfoRequest netInfoRequest = new NetInfoRequest();
                TaskExecutor.getInstance().execute(netInfoRequest, new ResponseCallback<NetInfoReply>() {
                    @Override
                    public void onResponse(Response2<NetInfoReply> response) {
                        NetInfoReply netInfoReply = response.getData();
                        if (netInfoReply != null) {
                            for (NetInfoItem item : netInfoReply.getItems()) {
                                if ("net.dns1".equals(item.getKey())) {
                                    String dns1 = item.getValue();
                                    builder.setDns1(dns1);
                                }
                                if ("net.dns2".equals(item.getKey())) {
                                    String dns2 = item.getValue();
                                    builder.setDns2(dns2);
                                }
                            }
                        }

                        // The JSON string is made before reportWarningCode changes the builder, so
                        // the report sent here keeps the original warning, notifyType and message.
                        String json = GsonUtils.toJson(new WarningEvent.WarningEventBuilder().setOriginId(UserProfile.getInstance().getUserId()).setTime(System.currentTimeMillis()).setType("player").setEvent("warning").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(params).build());
                        LogUtils.d(TAG, "player-warning save: " + json);
                        ErrorMonitor.report(json, "go_live_firehose_event");
                        // Must run after the send above, since it overwrites fields on the shared
                        // builder.
                        reportWarningCode(cost, builder, params);
                    }
                });
            }
        });
    }

    /**
     * Rewrites the warning for a saved snapshot: cost 1 becomes 9002 and cost 2 becomes 9001, both
     * with notifyType 2, while other costs keep their code and notifyType; the message is set to
     * "unknown" in every case.
     */
    private static void reportWarningCode(int cost, WarningEvent.WarningProperties.WarningPropertiesBuilder builder, com.cs.glive.common.analytics.DeviceInfo params) {
        if (cost == 1) {
            builder.setWarning("9002");
            builder.setNotifyType(2);
        }

        if (cost == 2) {
            builder.setWarning("9001");
            builder.setNotifyType(2);
        }
        builder.setWarningMsg("unknown");
        String json = GsonUtils.toJson(new WarningEvent.WarningEventBuilder().setOriginId(UserProfile.getInstance().getUserId()).setTime(System.currentTimeMillis()).setType("player").setEvent("warning").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(params).build());

        // Stored, not sent; each call replaces the previous snapshot, so the last warning before a
        // crash is the one kept.
        saveCrashStatus(json);
    }

    /**
     * All snapshots share one key in the "common" store, so a new one replaces the old.
     */
    private static void saveCrashStatus(String json) {
        PrefsHelper.getInstance("common").putString("live_room_crash_status", json);
    }

    public static String getCrashStatus() {
        return PrefsHelper.getInstance("common").getString("live_room_crash_status");
    }

    /**
     * Loads the saved snapshot and, if it holds properties, puts crashInfo into its warning
     * message, stores it again and sets the crash flag that reportLiveCrashOnStart reads on the
     * next start.
     */
    static void appendCrashInfo(String crashInfo) {
        String json = getCrashStatus();
        WarningEvent warningEvent = GsonUtils.fromJson(json, WarningEvent.class);
        // With no stored snapshot, or one without properties, nothing is saved and the flag stays
        // unset, so no crash report follows.
        if (warningEvent != null && warningEvent.getProperties() != null) {
            warningEvent.getProperties().setWarningMsg(crashInfo);
            saveCrashStatus(GsonUtils.toJson(warningEvent));
            // putBooleanCommit is used for the flag, unlike the other writes in this class, which
            // use put.
            PrefsHelper.getInstance("common").putBooleanCommit("live_room_has_crash", true);
        }
    }

    /**
     * Reads CPU times and reports them; it has no enable check of its own, and
     * reportAwsPeriodically checks before calling it.
     */
    public static void reportHardwareCpu() {
        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                final com.cs.glive.common.analytics.DeviceInfo params = buildCommonParams();
                float cupAppRatio = 0;
                float cpuSystemRatio = 0;
                // Index 0 is taken as the app value and index 1 as the system value; a null or
                // shorter array leaves both at 0.
                int[] cpuTimes = DeviceInfo.getCpuTimes();
                if (cpuTimes != null && cpuTimes.length >= 2) {
                    cupAppRatio = cpuTimes[0];
                    cpuSystemRatio = cpuTimes[1];
                }

                // sysCpu is sent as system plus app, so app 10 and system 25 give appCpu 10 and
                // sysCpu 35.
                final CpuEvent.CpuProperties.CpuPropertiesBuilder builder = new CpuEvent.CpuProperties.CpuPropertiesBuilder().setAppCpu(cupAppRatio).setSysCpu(cpuSystemRatio + cupAppRatio);

                String json = GsonUtils.toJson(new CpuEvent.CpuEventBuilder().setOriginId(UserProfile.getInstance().getUserId()).setTime(System.currentTimeMillis()).setType("hardware").setEvent("cpu").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(params).build());
                LogUtils.d(TAG, "hardware-cpu save : " + json);
                ErrorMonitor.report(json, "go_live_firehose_hardware");
            }
        });
    }

    /**
     * Reports total, free and used memory; called from the periodic report, which supplies the
     * application context.
     */
    private static void reportHardwareMemory(final Context context) {
        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                final com.cs.glive.common.analytics.DeviceInfo params = buildCommonParams();

                long totalMemory = DeviceInfo.getTotalMemory();
                // Integer division truncates, so 4,194,304,000 becomes 4,096,000.
                totalMemory = totalMemory / 1024; // kb
                long availMemory = DeviceInfo.getAvailableMemory(context);
                availMemory = availMemory / 1024;// kb
                // Used is derived rather than read: a total of 4,096,000 with 1,024,000 free gives
                // 3,072,000.
                long useMemory = totalMemory - availMemory;// kb
                final MemoryEvent.MemoryProperties.MemoryPropertiesBuilder builder = new MemoryEvent.MemoryProperties.MemoryPropertiesBuilder().setFree(availMemory).setTotal(totalMemory).setUsed(useMemory);
                String json = GsonUtils.toJson(new MemoryEvent.MemoryEventBuilder().setOriginId(UserProfile.getInstance().getUserId()).setTime(System.currentTimeMillis()).setType("hardware").setEvent("memory").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(params).build());
                LogUtils.d(TAG, "hardware-memory save : " + json);
                ErrorMonitor.report(json, "go_live_firehose_hardware");
            }
        });
    }

    /**
     * Reports disk space as floats; each raw value is divided by 1024 twice, so 67,108,864 becomes
     * 64.0.
     */
    private static void reportHardwareStorage() {
        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                final com.cs.glive.common.analytics.DeviceInfo params = buildCommonParams();

                float total = DiskUtils.getTotalSpace() / 1024.0F / 1024.0F;
                float free = DiskUtils.getFreeSpace() / 1024.0F / 1024.0F;
                // Used is total minus free, computed after both divisions.
                final DiskEvent.DiskProperties.DiskPropertiesBuilder builder = new DiskEvent.DiskProperties.DiskPropertiesBuilder().setFree(free).setTotal(total).setUsed(total - free);

                String json = GsonUtils.toJson(new DiskEvent.DiskEventBuilder().setOriginId(UserProfile.getInstance().getUserId()).setTime(System.currentTimeMillis()).setType("hardware").setEvent("storage").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(params).build());
                LogUtils.d(TAG, "hardware-storage save : " + json);
                ErrorMonitor.report(json, "go_live_firehose_hardware");
            }
        });
    }

    /**
     * Probes the path to a server in four chained async steps: DNS lookup, a five-count ping to
     * the matched known host, a five-count ping to NSlookup, then the report.
     */
    public static void reportNetworkPing(final Context context, final String dstHost, final String NSlookup, final int status) {
        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }

        monitorHandler.post(new Runnable() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void run() {
                final com.cs.glive.common.analytics.DeviceInfo params = buildCommonParams();
                // status is reported as type, dstHost as url and NSlookup as urlIp.
                final NetworkEvent2.NetworkProbeProperties.NetworkProbePropertiesBuilder builder = new NetworkEvent2.NetworkProbeProperties.NetworkProbePropertiesBuilder().setType(status).setUrl(dstHost).setUrlIp(NSlookup);
                String preHost = "";
                // Picks the first entry of ServerHosts.hosts contained in dstHost; when none
                // matches, preHost stays empty and that empty host is what gets pinged.
                String[] servers = ServerHosts.hosts.toArray(new String[0]);
                for (String host : servers) {
                    if (dstHost.contains(host)) {
                        preHost = host;
                        break;
                    }
                }

                NetInfoRequest netInfoRequest = new NetInfoRequest();
                // A final copy so the anonymous callback can capture the host chosen in the loop.
                final String finalPreHost = preHost;
                TaskExecutor.getInstance().execute(netInfoRequest, new ResponseCallback<NetInfoReply>() {
                    @Override
                    public void onResponse(Response2<NetInfoReply> response) {
                        NetInfoReply netInfoReply = response.getData();
                        if (netInfoReply != null) {
                            for (NetInfoItem item : netInfoReply.getItems()) {
                                if ("net.dns1".equals(item.getKey())) {
                                    String dns1 = item.getValue();
                                    builder.setDns1(dns1);
                                }
                                if ("net.dns2".equals(item.getKey())) {
                                    String dns2 = item.getValue();
                                    builder.setDns2(dns2);
                                }
                            }
                        }

                        // Five pings one second apart; this request is made only after the DNS
                        // reply arrives.
                        PingCommand command1 = new PingCommand.PingCommandBuilder().setHost(finalPreHost).setCount(5).setInterval(1.0F).build();
                        TaskExecutor.getInstance().execute(command1, new ResponseCallback<PingReply>() {
                            @Override
                            public void onResponse(Response2<PingReply> response1) {
                                PingReply reply = response1.getData();
                                if (reply != null) {
                                    List<PingResult> resultList = reply.getResults();
                                    StringBuilder buffer = new StringBuilder();
                                    for (int i = 0; i < resultList.size(); i++) {
                                        // A result with status 0 contributes its total time; any
                                        // other status contributes '*', so times 12 and 15 and one
                                        // failure give "12#15#*" after the trim.
                                        if (resultList.get(i).getStatus() == 0) {
                                            String time = resultList.get(i).getTotalTime() + "";
                                            buffer.append(time + "#");
                                        } else {
                                            buffer.append("*#");
                                        }
                                    }
                                    String time = buffer.toString();
                                    // An empty result list yields "*" instead of an empty string.
                                    if (!TextUtils.isEmpty(time)) {
                                        time = time.substring(0, time.length() - 1);
                                    } else {
                                        time = "*";
                                    }
                                    builder.setTimeUrl(time);
                                }

                                // The second ping starts inside the first one's callback, so the
                                // two never run at the same time, and it runs even when the first
                                // reply was null.
                                PingCommand command2 = new PingCommand.PingCommandBuilder().setHost(NSlookup).setCount(5).setInterval(1.0F).build();
                                TaskExecutor.getInstance().execute(command2, new ResponseCallback<PingReply>() {
                                    @Override
                                    public void onResponse(Response2<PingReply> response2) {
                                        PingReply reply = response2.getData();
                                        if (reply != null) {
                                            List<PingResult> resultList = reply.getResults();
                                            StringBuilder buffer = new StringBuilder();
                                            for (int i = 0; i < resultList.size(); i++) {
                                                if (resultList.get(i).getStatus() == 0) {
                                                    String time = resultList.get(i).getTotalTime() + "";
                                                    buffer.append(time + "#");
                                                } else {
                                                    buffer.append("*#");
                                                }
                                            }
                                            String time = buffer.toString();
                                            if (!TextUtils.isEmpty(time)) {
                                                time = time.substring(0, time.length() - 1);
                                            } else {
                                                time = "*";
                                            }
                                            builder.setTimeIp(time);
                                        }

                                        // Sent only after both pings answer, with timeUrl and
                                        // timeIp left unset for any null reply.
                                        String json = GsonUtils.toJson(new NetworkEvent2.NetworkEventBuilder().setOriginId(UserProfile.getInstance().getUserId()).setTime(System.currentTimeMillis()).setType("network").setEvent("ping").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(params).build());
                                        LogUtils.d(TAG, "network-ping save : " + json);
                                        ErrorMonitor.report(json, "go_live_firehose_network");
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Elapsed milliseconds are computed on the calling thread before posting, so time spent
     * waiting in the monitor queue is not counted; a start 850 ms ago gives 850.
     */
    public static void reportApiTimeSince(final String url, final long time, final int responseCode, final String code, final String errorMsg, final boolean ping, final String realUrl) {
        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }
        // The long difference is cast to int.
        final int second = (int) (System.currentTimeMillis() - time);
        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                final com.cs.glive.common.analytics.DeviceInfo builder = buildCommonParams();
                sendApiTime(builder, url, second, responseCode, code, errorMsg, ping, realUrl);
            }
        });
    }

    /**
     * Takes an already measured duration and builds device info on the monitor thread.
     */
    public static void reportApiTimeDetail(final Context context, final String url, final int second, final int responseCode, final String code, final String errorMsg, final boolean ping, final String realUrl) {
        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }
        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                final com.cs.glive.common.analytics.DeviceInfo builder = buildCommonParams();
                sendApiTime(builder, url, second, responseCode, code, errorMsg, ping, realUrl);
            }
        });
    }

    /**
     * Uses the caller's DeviceInfo instead of building one, so the device fields reflect when the
     * caller built them.
     */
    public static void reportApiTimeWithParams(final com.cs.glive.common.analytics.DeviceInfo params, final String url, final int second, final int responseCode, final String code, final String errorMsg, final boolean ping, final String realUrl) {
        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }
        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                sendApiTime(params, url, second, responseCode, code, errorMsg, ping, realUrl);
            }
        });
    }

    /**
     * Strips the query, looks up DNS, optionally pings the matched server host, then sends an api
     * time report to go_live_firehose_api.
     */
    private static void sendApiTime(final com.cs.glive.common.analytics.DeviceInfo params, final String url, final int second, final int rc, final String code, final String errorMsg, final boolean ping, final String realUrl) {
        final NetworkEvent.NetworkProperties.Builder builder = new NetworkEvent.NetworkProperties.Builder();
        String temUrl = url;
        if (temUrl.contains("?")) {
            temUrl = temUrl.substring(0, temUrl.indexOf("?"));
        }
        builder.setUrl(temUrl).setResponseTime(second).setHttpCode(rc).setErrorCode(code).setErrorMsg(errorMsg);
        // A non-empty realUrl replaces the reported url, but host matching for the ping still uses
        // the stripped original url.
        if (!TextUtils.isEmpty(realUrl)) {
            builder.setUrl(realUrl);
        }

        final String tem = temUrl;

        final NetInfoRequest netInfoRequest = new NetInfoRequest();
        TaskExecutor.getInstance().execute(netInfoRequest, new ResponseCallback<NetInfoReply>() {
            @Override
            public void onResponse(Response2<NetInfoReply> response) {
                NetInfoReply netInfoReply = response.getData();
                if (netInfoReply != null) {
                    for (NetInfoItem item : netInfoReply.getItems()) {
                        if ("net.dns1".equals(item.getKey())) {
                            String dns1 = item.getValue();
                            builder.setDns1(dns1);
                        }
                        if ("net.dns2".equals(item.getKey())) {
                            String dns2 = item.getValue();
                            builder.setDns2(dns2);
                        }
                    }
                }
                // When ping is false the report is sent right after DNS, with no remote ip or ping
                // times.
                if (ping) {
                    String preHost = "";
                    String[] servers = ServerHosts.hosts.toArray(new String[0]);
                    for (String host : servers) {
                        if (tem.contains(host)) {
                            preHost = host;
                            break;
                        }
                    }

                    // Two pings one second apart, fewer than reportNetworkPing's five.
                    final PingCommand pingCommand = new PingCommand.PingCommandBuilder().setHost(preHost).setCount(2).setInterval(1.0F).build();
                    TaskExecutor.getInstance().execute(pingCommand, new ResponseCallback<PingReply>() {
                        @Override
                        public void onResponse(Response2<PingReply> response2) {
                            PingReply reply = response2.getData();
                            if (reply != null) {
                                // The remote ip reported is the address the ping reply resolved
                                // to.
                                builder.setRemoteIp(reply.getRemoteIp());
                                List<PingResult> resultList = reply.getResults();
                                StringBuilder buffer = new StringBuilder();
                                // Same encoding as the probe report: times for status 0, '*'
                                // otherwise, joined with '#', or "*" for an empty list.
                                for (int i = 0; i < resultList.size(); i++) {
                                    if (resultList.get(i).getStatus() == 0) {
                                        String time = resultList.get(i).getTotalTime() + "";
                                        buffer.append(time + "#");
                                    } else {
                                        buffer.append("*#");
                                    }
                                }
                                String time = buffer.toString();
                                if (!TextUtils.isEmpty(time)) {
                                    time = time.substring(0, time.length() - 1);
                                } else {
                                    time = "*";
                                }
                                builder.setPingIp(time);
                            }
                            String json = GsonUtils.toJson(new NetworkEvent.Builder().setOriginId(UserProfile.getInstance().getUserId()).setTimestamp(System.currentTimeMillis()).setType("api").setEventName("time").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(params).build());
                            LogUtils.d(TAG, "api-time save： " + json);
                            ErrorMonitor.report(json, "go_live_firehose_api");
                        }
                    });
                } else {
                    String json = GsonUtils.toJson(new NetworkEvent.Builder().setOriginId(UserProfile.getInstance().getUserId()).setTimestamp(System.currentTimeMillis()).setType("api").setEventName("time").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(params).build());
                    LogUtils.d(TAG, "api-time save： " + json);
                    ErrorMonitor.report(json, "go_live_firehose_api");
                }
            }
        });
    }

    /**
     * second is reported as time and time as secondTime, widened to long.
     */
    public static void reportPlayerTime(final String url, final String videoUrl, final int second, final int time, final String connectOriginId, final int join) {
        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }
        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                com.cs.glive.common.analytics.DeviceInfo deviceInfo = buildCommonParams();
                int cdnType = 1;
                // Same rule as the other player reports: 2 for "bscloud" urls, 1 otherwise.
                if (url.contains("bscloud")) {
                    cdnType = 2;
                }
                PlayEvent.PlayProperties.PlayPropertiesBuilder builder = new PlayEvent.PlayProperties.PlayPropertiesBuilder().setUrl(url).setRoomId(videoUrl).setTime(second).setSecondTime((long) time).setCdnType(cdnType).setServerIp(connectOriginId).setJoin(join);
                String json = GsonUtils.toJson(new PlayEvent.PlayEventBuilder().setOriginId(UserProfile.getInstance().getUserId()).setTime(System.currentTimeMillis()).setType("player").setEvent("time").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(deviceInfo).build());
                LogUtils.d(TAG, "player-time save : " + json);
                ErrorMonitor.report(json, "go_live_firehose_player");
            }
        });
    }

    /**
     * Reports a "kartun" player event with its time, CDN type, server and join fields.
     */
    public static void reportPlayerKartun(final String url, final String videoUrl, final int time, final String connectOriginId, final int join) {
        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }
        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                com.cs.glive.common.analytics.DeviceInfo deviceInfo = buildCommonParams();

                int cdnType = 1;
                if (url.contains("bscloud")) {
                    cdnType = 2;
                }
                // connectOriginId is sent in the serverIp field.
                StreamJoinEvent.StreamJoinProperties.StreamJoinPropertiesBuilder builder = new StreamJoinEvent.StreamJoinProperties.StreamJoinPropertiesBuilder().setUrl(url).setRoomId(videoUrl).setTime(time).setCdnType(cdnType).setServerIp(connectOriginId).setJoin(join);
                String json = GsonUtils.toJson(new StreamJoinEvent.StreamJoinEventBuilder().setOriginId(UserProfile.getInstance().getUserId()).setTime(System.currentTimeMillis()).setType("player").setEvent("kartun").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(deviceInfo).build());
                LogUtils.d(TAG, "player-kartun save : " + json);
                ErrorMonitor.report(json, "go_live_firehose_player");
            }
        });
    }

    /**
     * Reports how long an activity was shown; the event time is now minus leaveTime, so a
     * leaveTime of 3000 stamps the event 3 seconds back.
     */
    public static void reportLoginStat(final int type, final String activity, final long leaveTime, final long stayTime) {
        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }
        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                com.cs.glive.common.analytics.DeviceInfo deviceInfo = buildCommonParams();
                ActivityStayEvent.ActivityStayProperties.ActivityStayPropertiesBuilder builder = new ActivityStayEvent.ActivityStayProperties.ActivityStayPropertiesBuilder().type(type).activity(activity).leaveTimeOffset(leaveTime).stayTime(stayTime);
                // Falls back to the stored login id when the profile has no user id yet.
                String orginId = UserProfile.getInstance().getUserId();
                if (TextUtils.isEmpty(orginId)) {
                    orginId = LoginManager.getStoredUserId();
                }
                String json = GsonUtils.toJson(new ActivityStayEvent.ActivityStayEventBuilder().originId(orginId).time(System.currentTimeMillis() - leaveTime).type("stat").event("login").packageName("com.cs.glive").properties(builder.build()).device(deviceInfo).build());
                LogUtils.d(TAG, "stat-login save : " + json);
                ErrorMonitor.report(json, "go_live_firehose_stat");
                // Flushes right away instead of waiting for a later flush.
                ErrorMonitor.flushReports();
            }
        });
    }

    /**
     * Reports the encoding type used for a stream url, with the same CDN type rule.
     */
    public static void reportPlayerEncode(final String url, final String videoUrl, final int encode) {
        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }
        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                com.cs.glive.common.analytics.DeviceInfo deviceInfo = buildCommonParams();

                int cdnType = 1;
                if (url.contains("bscloud")) {
                    cdnType = 2;
                }
                StreamEvent.StreamProperties.StreamPropertiesBuilder builder = new StreamEvent.StreamProperties.StreamPropertiesBuilder().setUrl(url).setRoomId(videoUrl).setCdnType(cdnType).setEncodingType(encode);
                String json = GsonUtils.toJson(new StreamEvent.StreamEventBuilder().setOriginId(UserProfile.getInstance().getUserId()).setTime(System.currentTimeMillis()).setType("player").setEvent("encode").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(deviceInfo).build());
                LogUtils.d(TAG, "player-encode save : " + json);
                ErrorMonitor.report(json, "go_live_firehose_player");
            }
        });
    }

    /**
     * Payment details go out only for a non-null info with a nonzero provider number; that check
     * runs before the enable check.
     */
    public static void reportPayApi(final PaymentInfo payInfo) {
        if (payInfo == null || payInfo.getTranProviderNumber() == 0) {
            return;
        }

        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }

        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                com.cs.glive.common.analytics.DeviceInfo deviceInfo = buildCommonParams();
                // payInfo is read later on the monitor thread, so changes made to it after this
                // call can show up.
                EventLog.PaymentProperties.Builder builder = new EventLog.PaymentProperties.Builder().setUrl(payInfo.getUrl()).setPayType(payInfo.getTranProviderNumber()).setPayChannel(payInfo.getSubTranProvider()).setResponseTime(payInfo.getResponseTime()).setHttpCode(payInfo.getHttpCode()).setSdkVersion(payInfo.getSdkVersion()).setErrorCode(payInfo.getErrorCode()).setErrorMsg(payInfo.getErrorMsg());
                String json = GsonUtils.toJson(new EventLog.Builder().setOriginId(UserProfile.getInstance().getUserId()).setTimestamp(System.currentTimeMillis()).setType("api").setEventName("pay").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(deviceInfo).build());
                LogUtils.d(TAG, "api-pay save : " + json);
                ErrorMonitor.report(json, "go_live_firehose_api");
            }
        });
    }

    /**
     * 往roomId房间离开
     *
     * @param enterTime 进入时间
     * @param leaveTime 离开时间
     */
    public static void reportViewingTime(final long enterTime, final long leaveTime, final String originId, final String roomId) {
        // Viewing time needs both stamps nonzero and a gap over 5000 ms: exactly 5000 is dropped,
        // 5001 is sent.
        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }
        if (enterTime == 0 || leaveTime == 0 || leaveTime - enterTime <= 5 * 1000) {
            return;
        }

        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                com.cs.glive.common.analytics.DeviceInfo deviceInfo = buildCommonParams();
                // viewingTime is leaveTime minus enterTime, in the units the caller passes.
                AnchorEvent.RoomViewingProperties.RoomViewingPropertiesBuilder builder = new AnchorEvent.RoomViewingProperties.RoomViewingPropertiesBuilder().setEnterTime(enterTime).setLeaveTime(leaveTime).setViewingTime(leaveTime - enterTime).setRoomId(roomId);
                // The current profile's user id is the user and originId is the anchor.
                String json = GsonUtils.toJson(new AnchorEvent.AnchorEventBuilder().setUserId(UserProfile.getInstance().getUserId()).setAnchorId(originId).setTime(System.currentTimeMillis()).setType("stat").setEvent("live.viewing.time").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(deviceInfo).build());
                LogUtils.d(TAG, "viewing-time save : " + json);
                ErrorMonitor.report(json, "go_live_firehose_live");
            }
        });
    }

    /**
     * @param praiseCount 点赞数
     * @param roomId      主播的聊天室id
     * @param userId      用户的id
     * @param originId    聊天对方的用户id
     */
    public static void reportLivePraise(final int praiseCount, final String roomId, final String userId, final String originId) {
        // Sends a praise count for a room through the RoomLeaveEvent types, under event name
        // "live.praise".
        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }
        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                com.cs.glive.common.analytics.DeviceInfo deviceInfo = buildCommonParams();
                // A zero count is dropped only inside the posted work, after device info is
                // already built, so it still takes a turn on the monitor thread.
                if (praiseCount == 0) {
                    return;
                }
                RoomLeaveEvent.RoomLeaveProperties.RoomLeavePropertiesBuilder builder = new RoomLeaveEvent.RoomLeaveProperties.RoomLeavePropertiesBuilder().setCount(praiseCount).setRoomId(roomId);
                String json = GsonUtils.toJson(new RoomLeaveEvent.RoomLeaveEventBuilder().setUserId(userId).setAnchorId(originId).setTime(System.currentTimeMillis()).setType("stat").setEvent("live.praise").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(deviceInfo).build());
                LogUtils.d(TAG, "live.praise save : " + json);
                ErrorMonitor.report(json, "go_live_firehose_live");
            }
        });
    }

    /**
     * @param messageCount 聊天的消息数
     * @param roomId       主播的聊天室id
     * @param userId       用户的id
     * @param originId     聊天对方的用户id
     */
    public static void reportImChatting(final int messageCount, final String roomId, final String userId, final String originId) {
        // Sends a chat message count for a room through the RoomEnterEvent types, under event name
        // "im.chatting".
        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }
        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                com.cs.glive.common.analytics.DeviceInfo deviceInfo = buildCommonParams();
                // As with praise, zero counts are dropped only after posting.
                if (messageCount == 0) {
                    return;
                }
                RoomEnterEvent.RoomEnterProperties.RoomEnterPropertiesBuilder builder = new RoomEnterEvent.RoomEnterProperties.RoomEnterPropertiesBuilder().setCount(messageCount).setRoomId(roomId);
                String json = GsonUtils.toJson(new RoomEnterEvent.RoomEnterEventBuilder().setUserId(userId).setAnchorId(originId).setTime(System.currentTimeMillis()).setType("stat").setEvent("im.chatting").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(deviceInfo).build());
                LogUtils.d(TAG, "im.chatting save : " + json);
                ErrorMonitor.report(json, "go_live_firehose_live");
            }
        });
    }

    /**
     * The first stage maps to mixedFlow: 1 when publishing, 2 otherwise.
     */
    public static void reportPlayerJoinFirst(boolean isPublish) {
        sendPlayerJoin(isPublish ? 1 : 2, -1, -1);
    }

    /**
     * The last stage maps to changeJoinUrl.
     */
    public static void reportPlayerJoinLast(boolean isPublish) {
        sendPlayerJoin(-1, -1, isPublish ? 1 : 2);
    }

    /**
     * The middle stage maps to needJoinUrl.
     */
    public static void reportPlayerJoinMiddle(boolean isPublish) {
        sendPlayerJoin(-1, isPublish ? 1 : 2, -1);
    }

    /**
     * The first argument not equal to -1, checked in the order mixedFlow, needJoinUrl,
     * changeJoinUrl, is the one set; with all three at -1 nothing is sent.
     */
    private static void sendPlayerJoin(final int mixedFlow, final int needJoinUrl, final int changeJoinUrl) {
        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }
        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                com.cs.glive.common.analytics.DeviceInfo deviceInfo = buildCommonParams();

                JoinFlowEvent.JoinFlowProperties.JoinFlowPropertiesBuilder builder = new JoinFlowEvent.JoinFlowProperties.JoinFlowPropertiesBuilder();
                new JoinFlowEvent.JoinFlowProperties.JoinFlowPropertiesBuilder();
                if (mixedFlow != -1) {
                    builder.setMixedFlow(mixedFlow);
                } else if (needJoinUrl != -1) {
                    builder.setNeedJoinUrl(needJoinUrl);
                } else if (changeJoinUrl != -1) {
                    builder.setChangeJoinUrl(changeJoinUrl);
                } else {
                    return;
                }

                String json = GsonUtils.toJson(new JoinFlowEvent.JoinFlowEventBuilder().setOriginId(UserProfile.getInstance().getUserId()).setTime(System.currentTimeMillis()).setType("player").setEvent("join").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(deviceInfo).build());
                LogUtils.d(TAG, "player-join save : " + json);
                ErrorMonitor.report(json, "go_live_firehose_player");
            }
        });
    }

    /**
     * Reports an IM result code; when crashReportEnabled is set, message types 1 and 4 are also
     * logged locally through StorageUtils, but only when reporting is enabled, since the enable
     * check comes first.
     */
    public static void reportImcode(final int code, final String codeMsg, final String playerRoomId, final String imRoomId, final String groupId, final boolean listener, final String msgId, final int msgType, final String msgContent) {
        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }
        if (TestServerConfig.crashReportEnabled) {
            // The local log is written on the calling thread, before the report is posted.
            if (msgType == 4 || msgType == 1) {
                StorageUtils.recordImcodeLog(groupId, imRoomId, msgType, msgId, code, msgContent);
            }
        }
        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                com.cs.glive.common.analytics.DeviceInfo deviceInfo = buildCommonParams();

                // imRoomId is sent as operationType and listener as hasListener.
                final MessageEvent.MessageProperties.MessagePropertiesBuilder builder = new MessageEvent.MessageProperties.MessagePropertiesBuilder().setCode(code).setRoomId(playerRoomId).setOperationType(imRoomId).setGroupId(groupId).setHasListener(listener).setCodeMsg(codeMsg).setMsgId(msgId).setMsgType(msgType).setMsgContent(msgContent);
                String json = GsonUtils.toJson(new MessageEvent.MessageEventBuilder().setOriginId(UserProfile.getInstance().getUserId()).setTime(System.currentTimeMillis()).setType("player").setEvent("imcode").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(deviceInfo).build());
                LogUtils.d(TAG, "imcode save : " + json);
                ErrorMonitor.report(json, "go_live_firehose_event");
            }
        });
    }

    /**
     * Fills the message fields with the literal text "null" and type -1, which also keeps the
     * local log from running, since -1 is neither 1 nor 4.
     */
    public static void reportImcodeDefault(int code, String codeMsg, String playerRoomId, String imRoomId, String groupId, boolean listener) {
        reportImcode(code, codeMsg, playerRoomId, imRoomId, groupId, listener, "null", -1, "null");
    }

    public static void reportLoginMsg(final int code, final String codeMsg) {
        // The user id is read on the calling thread before the enable check, so it reflects the
        // caller's moment, not when the work runs.
        final String originId = NetworkManager.getInstance().getUserId();
        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }
        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                com.cs.glive.common.analytics.DeviceInfo deviceInfo = buildCommonParams();
                OriginEvent.ErrorProperties.ErrorPropertiesBuilder builder = new OriginEvent.ErrorProperties.ErrorPropertiesBuilder().setType(code).setMsg(codeMsg);
                String json = GsonUtils.toJson(new OriginEvent.OriginEventBuilder().setOriginId(originId).setTime(System.currentTimeMillis()).setType("api").setEvent("info").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(deviceInfo).build());
                LogUtils.d(TAG, "login-msg save : " + json);
                ErrorMonitor.report(json, "go_live_firehose_api");
                // Flushed immediately, like the other login report.
                ErrorMonitor.flushReports();
            }
        });
    }

    /**
     * Reports a duration as an "api" event named "live".
     */
    public static void reportGameInfo(final long duration) {
        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }
        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                com.cs.glive.common.analytics.DeviceInfo deviceInfo = buildCommonParams();
                DurationEvent.DurationProperties.DurationPropertiesBuilder builder = new DurationEvent.DurationProperties.DurationPropertiesBuilder().setDuration(duration);
                String json = GsonUtils.toJson(new DurationEvent.DurationEventBuilder().setOriginId(UserProfile.getInstance().getUserId()).setTime(System.currentTimeMillis()).setType("api").setEvent("live").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(deviceInfo).build());
                LogUtils.d(TAG, "game-info save : " + json);
                ErrorMonitor.report(json, "go_live_firehose_api");
            }
        });
    }

    /**
     * Reports a count for a video; userType is 1 for an anchor and 2 for anyone else.
     */
    public static void reportVideoStat(final String videoId, final int type, final int num) {
        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }
        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                com.cs.glive.common.analytics.DeviceInfo deviceInfo = buildCommonParams();
                VideoEvent.VideoEventProperties.Builder builder = new VideoEvent.VideoEventProperties.Builder().setVideoId(videoId).setType(type).setNum(num).setUserType(UserProfile.getInstance().isAnchor() ? 1 : 2);
                String json = GsonUtils.toJson(new VideoEvent.Builder().setOriginId(UserProfile.getInstance().getUserId()).setTimestamp(System.currentTimeMillis()).setType("stat").setEventName("event").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(deviceInfo).build());
                LogUtils.d(TAG, "video-stat save : " + json);
                ErrorMonitor.report(json, "go_video_firehose_stat");
                // Flushes right after queuing the report.
                ErrorMonitor.flushReports();
            }
        });
    }

    /**
     * Sends start, end and end minus start for a watched video.
     */
    public static void reportVideoWatchStat(final String videoId, final long startTime, final long endTime) {
        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }
        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                com.cs.glive.common.analytics.DeviceInfo deviceInfo = buildCommonParams();
                VideoWatchEvent.WatchProperties.Builder builder = new VideoWatchEvent.WatchProperties.Builder().setVideoId(videoId).setStartTime(startTime).setEndTime(endTime).setDuration(endTime - startTime).setUserType(UserProfile.getInstance().isAnchor() ? 1 : 2);
                String json = GsonUtils.toJson(new VideoWatchEvent.Builder().setOriginId(UserProfile.getInstance().getUserId()).setTimestamp(System.currentTimeMillis()).setType("stat").setEventName("watch").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(deviceInfo).build());
                LogUtils.d(TAG, "video-watch-stat save : " + json);
                ErrorMonitor.report(json, "go_video_firehose_stat");
            }
        });
    }

    /**
     * notifyType is fixed at 1; goes to the go_video_firehose_event stream after the DNS lookup.
     */
    public static void reportVideoWarning(final String videoId, final String url, final int warning, final String warningMessage) {
        if (!AWSAlarmService.isAwsEnabled() || ignoredErrorCodes.contains(warning)) {
            return;
        }

        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                final com.cs.glive.common.analytics.DeviceInfo deviceInfo = buildCommonParams();

                final VideoSourceEvent.VideoSourceProperties.VideoSourcePropertiesBuilder builder = new VideoSourceEvent.VideoSourceProperties.VideoSourcePropertiesBuilder().videoId(videoId).url(url).warning(warning).warningMessage(warningMessage).notifyType(1);

                NetInfoRequest netInfoRequest = new NetInfoRequest();
                TaskExecutor.getInstance().execute(netInfoRequest, new ResponseCallback<NetInfoReply>() {
                    @Override
                    public void onResponse(Response2<NetInfoReply> response) {
                        NetInfoReply netInfoReply = response.getData();
                        if (netInfoReply != null) {
                            for (NetInfoItem item : netInfoReply.getItems()) {
                                if ("net.dns1".equals(item.getKey())) {
                                    String dns1 = item.getValue();
                                    // This builder names the DNS fields primaryDns and
                                    // secondaryDns.
                                    builder.primaryDns(dns1);
                                }
                                if ("net.dns2".equals(item.getKey())) {
                                    String dns2 = item.getValue();
                                    builder.secondaryDns(dns2);
                                }
                            }
                        }

                        String json = GsonUtils.toJson(new VideoSourceEvent.VideoSourceEventBuilder().originId(UserProfile.getInstance().getUserId()).time(System.currentTimeMillis()).type("player").event("warning").packageName("com.cs.glive").properties(builder.build()).device(deviceInfo).build());
                        LogUtils.d(TAG, "player-warning save : " + json);
                        ErrorMonitor.report(json, "go_video_firehose_event");
                    }
                });
            }
        });
    }

    /**
     * Video-player counterpart of reportPlayerNet: the same CPU parsing inline, with net speed and
     * codec cache in place of the live player's bitrate and drop fields.
     */
    @SuppressWarnings("ConstantConditions")
    public static void reportVideoPlayerNet(final String videoId, final String url, final Bundle bundle) {
        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }

        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                final com.cs.glive.common.analytics.DeviceInfo deviceInfo = buildCommonParams();

                float appCpuRatio = 0;
                float systemCpuRatio = 0;
                // For "CPU：18%/24%" this yields 18 and 24, with the same last-run and sign rules
                // as buildPlayerNetInfo.
                String cpuUsage = bundle.getString("CPU_USAGE"); // 解码上报的性能数据为CPU：18%/24%
                if (cpuUsage != null) {
                    try {
                        String[] values = cpuUsage.split("/");
                        if (values.length == 2) {
                            Pattern cpuPattern = Pattern.compile("\\d+");
                            Matcher matcher = cpuPattern.matcher(values[0]);
                            while (matcher.find()) {
                                appCpuRatio = Float.parseFloat(matcher.group(0));
                                if (values[0].contains("-") || values[0].contains("－")) {
                                    appCpuRatio = -appCpuRatio;
                                }
                            }
                            matcher = cpuPattern.matcher(values[1]);
                            while (matcher.find()) {
                                systemCpuRatio = Float.parseFloat(matcher.group(0));
                                if (values[1].contains("-") || values[1].contains("－")) {
                                    systemCpuRatio = -systemCpuRatio;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // a parse failure keeps the values read so far
                    }
                }

                int videoWidth = bundle.getInt("VIDEO_WIDTH"); // 视频宽度
                int videoHeight = bundle.getInt("VIDEO_HEIGHT"); // 视频高度
                // Missing width and height read as 0 and give "0*0".
                String res = videoWidth + "*" + videoHeight; // 720*1280
                String serverIp = bundle.getString("SERVER_IP");// 获取服务器信息
                int avgNetSpeed = bundle.getInt("NET_SPEED");

                int fps = bundle.getInt("VIDEO_FPS");// 视频帧率
                int codecCache = bundle.getInt("CODEC_CACHE");// 视频缓存大小

                // Completed in the DNS callback below, then sent to go_video_firehose_player.
                final VideoPerfEvent.VideoPerfProperties.Builder builder = new VideoPerfEvent.VideoPerfProperties.Builder();
                builder.setVideoId(videoId).setUrl(url).setAppCpu(appCpuRatio).setSysCpu(systemCpuRatio).setRes(res).setFps(fps).setNetSpeed(avgNetSpeed).setCacheSize(codecCache).setServerIp(serverIp);

                NetInfoRequest netInfoRequest = new NetInfoRequest();
                TaskExecutor.getInstance().execute(netInfoRequest, new ResponseCallback<NetInfoReply>() {
                    @Override
                    public void onResponse(Response2<NetInfoReply> response) {
                        NetInfoReply netInfoReply = response.getData();
                        if (netInfoReply != null) {
                            for (NetInfoItem item : netInfoReply.getItems()) {
                                if ("net.dns1".equals(item.getKey())) {
                                    String dns1 = item.getValue();
                                    builder.setDns1(dns1);
                                }
                                if ("net.dns2".equals(item.getKey())) {
                                    String dns2 = item.getValue();
                                    builder.setDns2(dns2);
                                }
                            }
                        }

                        String json = GsonUtils.toJson(new VideoPerfEvent.Builder().setOriginId(UserProfile.getInstance().getUserId()).setTimestamp(System.currentTimeMillis()).setType("player").setEventName("net").setPackageName("com.cs.glive").setProperties(builder.build()).setDevice(deviceInfo).build());
                        LogUtils.d(TAG, "player-net save: " + json);
                        ErrorMonitor.report(json, "go_video_firehose_player");
                    }
                });
            }
        });
    }

    /**
     * @param videoId   视频id
     * @param duration  起播 卡顿时间
     */
    public static void reportVideoErrorStat(final String videoId, final int loadType, final int source, final String extraInfo, final long duration) {
        // A zero duration leaves the field unset; otherwise it is divided by 1000 with truncation,
        // so 2500 gives 2.
        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }
        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                com.cs.glive.common.analytics.DeviceInfo deviceInfo = buildCommonParams();
                // loadType is sent as type, source as result and extraInfo as message.
                VideoPlayEvent.VideoPlayProperties.VideoPlayPropertiesBuilder builder = new VideoPlayEvent.VideoPlayProperties.VideoPlayPropertiesBuilder().videoId(videoId).type(loadType).result(source).message(extraInfo).userType(UserProfile.getInstance().isAnchor() ? 1 : 2);
                if (duration != 0) {
                    builder.duration(duration / 1000);
                }
                String json = GsonUtils.toJson(new VideoPlayEvent.VideoPlayEventBuilder().originId(UserProfile.getInstance().getUserId()).time(System.currentTimeMillis()).type("stat").event("error").packageName("com.cs.glive").properties(builder.build()).device(deviceInfo).build());
                LogUtils.d(TAG, "video-error-stat save : " + json);
                ErrorMonitor.report(json, "go_video_firehose_stat");
                ErrorMonitor.flushReports();
            }
        });
    }

    /**
     * originId becomes sourceId, while the event's own origin is the current profile's user id.
     */
    public static void reportSocialEvent(final String originId, final String targetId, final int type, final FollowInfo followInfo) {
        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }
        monitorHandler.post(new Runnable() {
            @Override
            public void run() {
                com.cs.glive.common.analytics.DeviceInfo deviceInfo = buildCommonParams();
                final TrackEvent.TrackEventProperties.TrackEventPropertiesBuilder builder = new TrackEvent.TrackEventProperties.TrackEventPropertiesBuilder().sourceId(originId).targetId(targetId).type(type).details(followInfo);
                String json = GsonUtils.toJson(new TrackEvent.TrackEventBuilder().originId(UserProfile.getInstance().getUserId()).time(System.currentTimeMillis()).type("social").event("social").packageName("com.cs.glive").properties(builder.build()).device(deviceInfo).build());
                LogUtils.d(TAG, "social-event save : " + json);
                ErrorMonitor.report(json, "go_video_firehose_social_event");
                ErrorMonitor.flushReports();
            }
        });
    }

    /**
     * Sends storage, CPU and memory snapshots at most once per 60 seconds, measured from
     * aws_last_time, which recordAwsLastTime also sets.
     */
    public static void reportAwsPeriodically() {
        if (!AWSAlarmService.isAwsEnabled()) {
            return;
        }
        monitorHandler.post(new Runnable() {
            @Override
            public void run() {

                Context context = LiveApplication.getInstance().getApplicationContext();

                // With no stored time the default is 0, so the difference is huge and the first
                // call reports.
                long lastTime = PrefsHelper.getInstance("common").getLongWithDefault("aws_last_time", 0L);
                long currentTime = System.currentTimeMillis();
                LogUtils.d(TAG, "距离上一次时间 ： " + (currentTime - lastTime) / 1000 + "s");
                // Last report 30 s ago skips; 61 s ago reports and moves the stamp forward.
                if (currentTime - lastTime >= 60 * 1000) {
                    // The stamp is written before the reports are queued, so a quick second call
                    // is skipped.
                    PrefsHelper.getInstance("common").putLong("aws_last_time", currentTime);
                    // These post their own Runnables to this same thread, so they run after this
                    // one returns, which puts the flush below ahead of them.
                    reportHardwareStorage();
                    reportHardwareCpu();
                    reportHardwareMemory(context);
                    ErrorMonitor.flushReports();
                }
            }
        });
    }

    /**
     * Uploads the saved warning snapshot if the last run set the crash flag, then clears the flag;
     * there is no enable check here.
     */
    private static void reportLiveCrashOnStart() {
        boolean hasCrash = PrefsHelper.getInstance("common").getBooleanWithDefault("live_room_has_crash", false);
        if (hasCrash) {
            monitorHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("LiveApplication", "直播间中崩溃，上传日志");
                    // The snapshot is read when the work runs, so one saved between posting and
                    // running is the one sent.
                    ErrorMonitor.report(getCrashStatus(), "go_live_firehose_event");
                    ErrorMonitor.flushReports();
                }
            });
        }
        // Cleared at once on the calling thread, whether or not a crash was found, so a flagged
        // snapshot is queued for upload once.
        PrefsHelper.getInstance("common").putBoolean("live_room_has_crash", false);
    }
}
