/*
 * Runs a network diagnostic screen: it gathers device and memory figures, times a test upload and
 * a test download over the S3 transfer utility, then for each server host walks a chain of
 * asynchronous steps (network info, DNS servers, a five-packet ping, a multi-hop route probe)
 * before moving to the next host. Each step's callback starts the next one, and every step writes
 * a human-readable line into a scrolling text view through appendLine. The results accumulate in
 * the shared deviceInfo metrics builder and two per-host lists. The upload, download and
 * host-probe paths run independently, and uploadResults sends the combined report only once all
 * three have set their done flags.
 */
package com.cs.glive.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.common.constant.ServerHosts;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.analytics.PerfEvent;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.utils.reporting.ErrorMonitor;
import com.cs.glive.utils.reporting.S3Uploader;
import com.cs.glive.view.NormalHeadLayout;
import com.tortetix.health.plugin.task.ResponseCallback;
import com.tortetix.health.plugin.task.Response2;
import com.tortetix.health.plugin.task.TaskExecutor;
import com.tortetix.health.plugin.netinfo.NetInfoItem;
import com.tortetix.health.plugin.netinfo.NetInfoReply;
import com.tortetix.health.plugin.netinfo.NetInfoRequest;
import com.tortetix.health.plugin.ping.PingCommand;
import com.tortetix.health.plugin.ping.PingReply;
import com.tortetix.health.plugin.ping.PingSample;
import com.tortetix.health.plugin.util.NumberUtils;
import com.tortetix.health.plugin.ping.PingConfig;
import com.tortetix.health.plugin.ping.PingReport;
import com.tortetix.health.plugin.ping.PingResult;
import com.tortetix.health.plugin.ping.PingRunner;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NetworkDetectionActivity extends Activity implements View.OnClickListener,
        NormalHeadLayout.OnNormalHeadClickListener {
    private static final String TAG = "NetworkDetectionActivity";

    private TextView resultText;
    private ScrollView scrollView;
    /**
     * Host list probed in order; domainIndex is the cursor into it, and an empty list ends the
     * probing at once with nothing measured.
     */
    final List<String> domains = ServerHosts.hosts;

    /**
     * Metrics builder filled piece by piece by every test (memory, CPU, speeds, DNS, connectivity,
     * per-host lists) and built only in uploadResults.
     */
    private PerfEvent.PerfMetrics.Builder deviceInfo = new PerfEvent.PerfMetrics.Builder();

    /**
     * Created on the worker thread in collectInfo before any test starts; showDeviceInfo and
     * NetworkInfoCallback read its device part, so it must exist before they run.
     */
    private PerfEvent.Builder report;

    private int domainIndex = 0;
    /**
     * Receives one built ping entry per host from PingCallback, even when the ping reply was null.
     */
    private List<PerfEvent.PerfMetrics.PingResult> traceRouteItems = new ArrayList<>();
    /**
     * Ping builder for the host being probed; nextDomain replaces it with a fresh one for each
     * host.
     */
    private PerfEvent.PerfMetrics.PingResult.Builder currentTraceRoute;
    /**
     * Receives one built route entry per host from TraceRouteCallback, even when no hops came
     * back.
     */
    private List<PerfEvent.PerfMetrics.TraceRoute> pingResults = new ArrayList<>();
    /**
     * Route builder for the host being probed; also replaced per host in nextDomain.
     */
    private PerfEvent.PerfMetrics.TraceRoute.Builder currentPingResult;
    private String currentDomain;
    /**
     * Set when the upload listener sees IN_PROGRESS; both the completion and the ten-second
     * cut-off measure elapsed time from it.
     */
    private long uploadStartTime;
    private long downloadStartTime;

    /**
     * The three flags below are the join point for the parallel tests: each is set once its test
     * reports, and uploadResults checks all three.
     */
    private boolean traceDone = false;
    private boolean downloadDone = false;
    private boolean uploadDone = false;

    /**
     * Launches the screen from any context with a plain intent and no extras.
     */
    public static void start(Context from) {
        Intent i = new Intent(from, NetworkDetectionActivity.class);
        from.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_network_detection);

        initViews();

    }

    /**
     * Wires the copy button and header, keeps the views appendLine writes to, then starts the
     * diagnostics, so the views must be found before collectInfo runs.
     */
    private void initViews() {
        findViewById(R.id.network_detection_copy).setOnClickListener(this);

        resultText = (TextView) findViewById(R.id.network_detection_content);
        scrollView = (ScrollView) findViewById(R.id.network_detection_scroll);

        NormalHeadLayout normalHeadLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        normalHeadLayout.setNormalHeadOnClickListener(this);

        collectInfo();
    }

    private void collectInfo() {
        // All collection runs on a worker thread, and each later step is handed off through async
        // callbacks from there.
        LiveApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                // 获取设备信息
                com.cs.glive.common.analytics.DeviceInfo deviceInfo = FirehoseReporter
                        .buildCommonParams();

                long totalMem = DeviceInfo.getTotalMemory();
                long availableMemory = DeviceInfo.getAvailableMemory(LiveApplication
                        .getInstance().getApplicationContext());
                // Casting to float before dividing keeps the fraction: total 4000 and available
                // 1000 give 3000 / 4000 * 100 = 75.
                float usage = (float) (totalMem - availableMemory) / totalMem * 100;
                // The division happens on longs before widening, so the remainder is dropped: 2047
                // becomes 1.0.
                float memoryLeft = availableMemory / 1024l;

                int[] cpuTimes = DeviceInfo.getCpuTimes();
                float appCpuRate = 0;
                // Only the second CPU time value is used, and only when the array has at least two
                // entries; otherwise the rate stays 0.
                if (cpuTimes != null && cpuTimes.length >= 2) {
                    appCpuRate = cpuTimes[1];
                }
                NetworkDetectionActivity.this.deviceInfo
                        .setMemoryLeft(memoryLeft)
                        .setMemoryTotal(totalMem / 1024l)
                        .setAppCpu(appCpuRate)
                        .setMemoryUsedRatio(usage);

                NetworkDetectionActivity.this.report = new PerfEvent.Builder()
                        .setOriginId(UserProfile.getInstance().getUserId())
                        .setTimestamp(System.currentTimeMillis())
                        .setType("diagnose")
                        .setEventName("ping")
                        .setPackageName("com.cs.glive")
                        .setDevice(deviceInfo);

                // Must follow the report assignment, since showDeviceInfo reads
                // report.getDevice().
                showDeviceInfo();

                runAllTests();
            }
        });
    }


    /**
     * The transfer tests only start async transfers and return, so host probing begins without
     * waiting for them.
     */
    private void runAllTests() {
        runTransferTests();
        nextDomain();
    }

    private void runTransferTests() {
        runUploadTest();
        runDownloadTest();
    }

    private void runUploadTest() {
        // Creates a 10 MiB file in the cache directory and uploads it under its file name as the
        // key.
        File file = new File(AppConstants.PathConstants.cachePath + fileKey);
        try {
            FileUtils2.preallocate(file, TEST_FILE_SIZE);
            TransferUtility transferUtility = S3Uploader.getTransferUtility(LiveApplication.getInstance()
                    .getApplicationContext());

            TransferObserver uploadObserver =
                    transferUtility.upload(bucket, file.getName(), file);

            uploadObserver.setTransferListener(new UploadListener(this, transferUtility));

        } catch (IOException e) {
            // A failure before the upload starts still counts as upload done with speed 0, so the
            // final report is not blocked.
            onUploadSpeed(0);
            e.printStackTrace();
        }
    }

    /**
     * Stores the speed, swaps the upload placeholder written by showDeviceInfo for the measured
     * value, then marks upload done and tries to send the report.
     */
    private void onUploadSpeed(float speed) {
        deviceInfo.setUploadSpeed(speed);
        // The placeholder resource string is used as a regular-expression pattern by replaceAll,
        // so any regex metacharacters in it take regex meaning.
        resultText.setText(resultText.getText().toString().replaceAll(getString(R.string
                .network_detection_upload_speeding), speed + "kb/s"));

        uploadDone = true;
        uploadResults();
    }

    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes; the same figure is the byte count in the
     * completed-transfer speed formulas.
     */
    private static final long TEST_FILE_SIZE = 1024 * 1024 * 10;
    private static final String fileKey = "test10M";
    private static final String bucket = "gomo-glive";

    /**
     * Downloads a fixed object from the same bucket into the cache directory; the listener times
     * it and reports the speed.
     */
    private void runDownloadTest() {
        File file = new File(AppConstants.PathConstants.cachePath + "Test10Mf1c96-17-06-06-LLXynsbX");

        TransferUtility transferUtility = S3Uploader.getTransferUtility(LiveApplication.getInstance()
                .getApplicationContext());

        TransferObserver observer = transferUtility
                .download(bucket, "Test10Mf1c96-17-06-06-LLXynsbX",
                        file);

        observer.setTransferListener(new DownloadListener2(NetworkDetectionActivity.this, transferUtility));
    }

    /**
     * Download counterpart of onUploadSpeed: records the speed, swaps the download placeholder,
     * and tries to send the report.
     */
    private void onDownloadSpeed(float speed) {
        deviceInfo.setDownloadSpeed(speed);
        downloadDone = true;
        resultText.setText(resultText.getText().toString().replaceAll(getString(R.string.network_detection_download_speeding),
                speed + "kb/s"));

        uploadResults();
    }

    /**
     * Advances the per-host chain. Past the last host it prints the end line, attaches both
     * per-host lists to the metrics, marks probing done and tries to send the report.
     */
    private void nextDomain() {

        if (domainIndex >= domains.size()) {
            showEnd();
            traceDone = true;
            deviceInfo.setPing(traceRouteItems);
            deviceInfo.setTraceroute(pingResults);
            uploadResults();
            return;
        }

        // Fresh builders per host, so one host's fields never leak into the next host's entries.
        currentTraceRoute = new PerfEvent.PerfMetrics.PingResult.Builder();
        currentPingResult = new PerfEvent.PerfMetrics.TraceRoute.Builder();

        currentDomain = domains.get(domainIndex);
        checkNetworkInfo();
    }

    /**
     * First step for a host: a blank separator line, then a network-info request whose callback
     * continues the chain.
     */
    private void checkNetworkInfo() {
        appendLine("");
        NetInfoRequest request = new NetInfoRequest();
        TaskExecutor.getInstance().execute(request,
                new NetworkInfoCallback(this));
    }

    /**
     * Continues after the network-info request. It prints the host, connectivity, network type and
     * IP, then starts DNS lookup. The response data is not read; connection state comes from
     * DeviceInfo.
     */
    private static class NetworkInfoCallback implements ResponseCallback {
        private WeakReference<NetworkDetectionActivity> activityRef;

        public NetworkInfoCallback(NetworkDetectionActivity activity) {
            this.activityRef = new WeakReference<NetworkDetectionActivity>(activity);
        }

        @Override
        public void onResponse(Response2 response) {
            // A weak reference lets the activity be collected while a task is pending; if it has
            // been, the chain stops here and nothing more is recorded.
            NetworkDetectionActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.showDomain(activity.currentDomain);

            boolean networkAvailable = DeviceInfo.isNetworkAvailable(LiveApplication
                    .getInstance()
                    .getApplicationContext());
            String networkType = DeviceInfo.getNetworkType2(LiveApplication
                    .getInstance().getApplicationContext());
            activity.deviceInfo.setNetworkConnected(networkAvailable);
            activity.showConnectState(networkAvailable);
            activity.showNetworkType(networkType);
            // Depends on report having been built in collectInfo.
            activity.showIp(activity.report.getDevice().getIp());
            activity.resolveDns();
        }
    }

    /**
     * Issues a second network-info request, whose reply DnsCallback searches for the DNS server
     * entries.
     */
    private void resolveDns() {
        NetInfoRequest request = new NetInfoRequest();
        TaskExecutor.getInstance().execute(request, new DnsCallback(this));
    }

    private static class DnsCallback implements ResponseCallback<NetInfoReply> {
        private WeakReference<NetworkDetectionActivity> activityRef;

        public DnsCallback(NetworkDetectionActivity activity) {
            this.activityRef = new WeakReference<NetworkDetectionActivity>(activity);
        }

        @Override
        public void onResponse(Response2<NetInfoReply> response) {
            NetworkDetectionActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            NetInfoReply dnsReply = response.getData();

            // A null reply skips DNS recording but still proceeds to the ping, so the chain never
            // stalls on this step.
            if (dnsReply != null) {
                List<NetInfoItem> records = dnsReply.getItems();
                for (NetInfoItem record : records) {
                    // Each key is checked on its own; a repeated key overwrites the stored value
                    // and prints a second line.
                    if ("net.dns1".equals(record.getKey())) {
                        activity.deviceInfo.setDns1(record.getValue());
                        activity.showDns1(record.getValue());
                    }
                    if ("net.dns2".equals(record.getKey())) {
                        activity.deviceInfo.setDns2(record.getValue());
                        activity.showDns2(record.getValue());
                    }
                }
            }

            activity.pingDomain(activity.currentDomain);
        }
    }

    /**
     * Sends five pings at one-second intervals to the host; PingCallback handles the reply.
     */
    private void pingDomain(String domain) {

        PingCommand pingCommand = new PingCommand.PingCommandBuilder()
                .setHost(domain)
                .setCount(5)
                .setInterval(1f)
                .build();

        TaskExecutor.getInstance().execute(pingCommand,
                new PingCallback(this));

    }

    private static class PingCallback implements ResponseCallback<PingReply> {
        private WeakReference<NetworkDetectionActivity> activityRef;

        public PingCallback(NetworkDetectionActivity activity) {
            this.activityRef = new WeakReference<NetworkDetectionActivity>(activity);
        }

        @Override
        public void onResponse(Response2<PingReply> response) {
            NetworkDetectionActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            PingReply reply = response.getData();

            // With a null reply the empty builder is still built and added below, keeping exactly
            // one ping entry per host.
            if (reply != null) {
                activity.currentTraceRoute.setHost(reply.getHost());
                activity.currentTraceRoute.setResolve(reply.getResolve());
                activity.currentTraceRoute.setResponseTime((int) reply.getResponseTime());

                List<Integer> timeSamples = new ArrayList<>();

                activity.showDnsResult(reply.getResolve());
                List<PingSample> samples = reply.getSamples();
                StringBuilder responseBuilder = new StringBuilder();

                // Failed samples are stored as 0 so list positions match sample numbers: successes
                // of 20 ms and 30 ms around a failure give [20, 0, 30] and "1's time:20 ms, 2's
                // time:*, 3's time:30 ms, ".
                for (int i = 0; i < samples.size(); i++) {
                    if (samples.get(i).isSuccess()) {
                        int time = (int) samples.get(i).getTime();
                        timeSamples.add(time);
                        responseBuilder.append("" + (i + 1) + "'s time:" + time + " ms, ");
                    } else {
                        timeSamples.add(0);
                        responseBuilder.append("" + (i + 1) + "'s time:*, ");
                    }
                }
                responseBuilder.append("avg time:" + reply.getAvgTime() + "ms");
                activity.showPing(responseBuilder.toString());

                activity.currentTraceRoute.setTimeSamples(timeSamples);

            }
            activity.traceRouteItems.add(activity.currentTraceRoute.build());

            // The route probe starts only after the ping entry is stored.
            activity.traceRoute();
        }
    }

    /**
     * Runs the route probe with four attempts and packet size 12 through PingRunner;
     * TraceRouteCallback receives the per-hop report.
     */
    private void traceRoute() {
        PingConfig pingConfig = new PingConfig.PingConfigBuilder()
                .setHost(currentDomain)
                .setCount(4)
                .setPacketSize(12)
                .build();

        PingRunner.getInstance().ping(pingConfig, new TraceRouteCallback(this));
    }

    private static class TraceRouteCallback implements com.tortetix.health.plugin.ping.PingCallback {
        private WeakReference<NetworkDetectionActivity> activityRef;

        public TraceRouteCallback(NetworkDetectionActivity activity) {
            this.activityRef = new WeakReference<NetworkDetectionActivity>(activity);
        }

        @Override
        public void onResult(PingReport report) {
            NetworkDetectionActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // The host is set even when no hops come back, so an entry naming the host is still
            // added.
            activity.currentPingResult.setHost(activity.currentDomain);

            List<PingResult> pings = report.getPings();

            if (!pings.isEmpty()) {
                activity.showTraceRoute("");
                List<PerfEvent.PerfMetrics.TraceRoute.TraceHop> path = new ArrayList<>();
                for (int i = 0; i < pings.size(); i++) {
                    PingResult item = pings.get(i);
                    PerfEvent.PerfMetrics.TraceRoute.TraceHop hop =
                            new PerfEvent.PerfMetrics.TraceRoute.TraceHop();
                    hop.setCount(i + 1);
                    hop.setHost(item.getNodeIp());
                    hop.setLatency((int) item.getTotalTime());
                    path.add(hop);

                    // Overwritten on every hop, so the stored resolve address and time are those
                    // of the last hop.
                    activity.currentPingResult.setResolve(item.getTargetIp());
                    activity.currentPingResult.setResponseTime((int) item.getTotalTime());

                    // Hops without status 1 print as "n ***" and log their exception; status-1
                    // hops print as "n <node ip> <formatted time> ms".
                    String info = (i + 1) + " ***";
                    if (item.getStatus() == 1) {
                        String formattedTime = "";
                        formattedTime += NumberUtils.format(item.getTotalTime());
                        info = String.format("%d %s %s ms", i + 1, item.getNodeIp(),
                                formattedTime);
                    } else {
                        LogUtils.d(TAG, item.getException());
                    }
                    activity.appendLine(info);
                }
                activity.currentPingResult.setPath(path);

                // The last hop's total time is taken as the end-to-end time for this host.
                float time = pings.get(pings.size() - 1).getTotalTime();
                activity.showSpeed(time + "ms");

                activity.currentPingResult.setResponseTime((int) time);

                int result;
                // Valid only for a nonzero time under 3000 ms: 2999 gives result 1, while 3000 or
                // 0 gives 0.
                if (time < 3 * 1000 && time != 0) {
                    activity.showResult(LiveApplication
                            .getInstance()
                            .getApplicationContext()
                            .getString(R.string.network_detection_result_valid));
                    result = 1;
                } else {
                    activity.showResult(LiveApplication
                            .getInstance()
                            .getApplicationContext()
                            .getString(R.string.network_detection_result_invalid));
                    result = 0;
                }
                activity.currentPingResult.setResult(result);
            }
            activity.pingResults.add(activity.currentPingResult.build());

            // Moving the index before nextDomain lets the chain reach the end branch after the
            // last host.
            activity.domainIndex++;
            activity.nextDomain();
        }
    }

    /**
     * Called by all three test paths; it sends only when upload, download and host probing have
     * all reported, and earlier calls do nothing.
     */
    private void uploadResults() {
        if (traceDone && downloadDone && uploadDone) {
            // Builds the metrics into the report and serializes it on the calling thread; only
            // sending and flushing go to the worker.
            String json = GsonUtils.toJson(report.setProperties(deviceInfo.build()).build());
            LogUtils.d(TAG, "保存记录 : " + json);
            LiveApplication.postToWorker(new Runnable() {
                @Override
                public void run() {
                    ErrorMonitor.report(json, "go_live_firehose_diagnose");
                    ErrorMonitor.flushReports();
                }
            });
        }
    }

    /**
     * Prints the device summary. The speed lines show placeholder text that onUploadSpeed and
     * onDownloadSpeed later replace in place.
     */
    private void showDeviceInfo() {
        appendLine(getString(R.string.network_detection_system_version) + " : " + report
                .getDevice().getSystemVersionName());
        appendLine(getString(R.string.network_detection_version) + " : " + report
                .getDevice().getAppVersionName());
        appendLine(getString(R.string.network_detection_total_mem) + " : " + deviceInfo
                .getMemoryTotal() + "M");
        appendLine(getString(R.string.network_detection_mem_left) + " : " + deviceInfo
                .getMemoryLeft() + "M");
        appendLine(getString(R.string.network_detection_mem_rate) + " : " + NumberUtils.format
                (deviceInfo.getMemoryUsedRatio()) + "%");
        appendLine(getString(R.string.network_detection_cpu_rate) + " : " + NumberUtils.format
                (deviceInfo.getAppCpu()) + "%");
        appendLine(getString(R.string.network_detection_download_speed)
                + " : "
                + getString(R.string.network_detection_download_speeding));
        appendLine(getString(R.string.network_detection_upload_speed)
                + " : "
                + getString(R.string.network_detection_upload_speeding));
        appendLine(getString(R.string.network_detection_language) + " : " + report
                .getDevice().getLang());
        appendLine(getString(R.string.network_detection_local) + " : " + report
                .getDevice().getCountry());
    }

    private void showConnectState(boolean connected) {
        if (connected) {
            appendLine(LiveApplication
                    .getInstance()
                    .getApplicationContext().getString(R.string
                            .network_detection_connect)
                    + " : "
                    + LiveApplication
                    .getInstance()
                    .getApplicationContext().getString(R.string
                            .network_detection_connected));
        } else {
            appendLine(LiveApplication
                    .getInstance()
                    .getApplicationContext().getString(R.string
                            .network_detection_connect)
                    + " : "
                    + LiveApplication
                    .getInstance()
                    .getApplicationContext()
                    .getString(R.string.network_detection_not_connected));
        }
    }

    private void showDomain(String domain) {
        appendLine(LiveApplication
                .getInstance()
                .getApplicationContext()
                .getString(R.string.network_detection_domain)
                + " : "
                + domain);
    }

    private void showNetworkType(String networkType) {
        appendLine(LiveApplication
                .getInstance()
                .getApplicationContext()
                .getString(R.string.network_detection_network_type)
                + " : "
                + networkType);
    }

    private void showDns1(String msg) {
        appendLine(LiveApplication
                .getInstance()
                .getApplicationContext()
                .getString(R.string.network_detection_dns1)
                + " : "
                + msg);
    }

    private void showDns2(String msg) {
        appendLine(LiveApplication
                .getInstance()
                .getApplicationContext()
                .getString(R.string.network_detection_dns2)
                + " : "
                + msg);
    }

    private void showDnsResult(String msg) {
        appendLine(LiveApplication
                .getInstance()
                .getApplicationContext()
                .getString(R.string.network_detection_dns_result)
                + " : "
                + msg);
    }

    private void showPing(String msg) {
        appendLine(LiveApplication
                .getInstance()
                .getApplicationContext()
                .getString(R.string.network_detection_ping)
                + " : "
                + msg);
    }

    private void showSpeed(String msg) {
        appendLine(LiveApplication
                .getInstance()
                .getApplicationContext()
                .getString(R.string.network_detection_speed)
                + " : "
                + msg);
    }

    private void showResult(String msg) {
        appendLine(LiveApplication
                .getInstance()
                .getApplicationContext()
                .getString(R.string.network_detection_result)
                + " : "
                + msg);
    }

    private void showTraceRoute(String msg) {
        appendLine(LiveApplication
                .getInstance()
                .getApplicationContext()
                .getString(R.string.network_detection_traceroute)
                + " : "
                + msg);
    }

    private void showIp(String msg) {
        appendLine(LiveApplication
                .getInstance()
                .getApplicationContext()
                .getString(R.string.network_detection_ip)
                + " : "
                + msg);
    }


    private void showEnd() {
        String msg = "\n" + getString(R.string.network_detection_end);
        appendLine(msg);
    }


    /**
     * Posts to the main thread so the worker and callback threads can write safely. Each call adds
     * a newline before its text, so the first line starts on a new line, and the view is then
     * scrolled to the bottom.
     */
    private void appendLine(String line) {
        LiveApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                resultText.setText(resultText.getText() + "\n" + line);
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Copies the whole diagnostic text, labelled "network", to the clipboard and shows a
        // confirmation toast.
        if (v.getId() == R.id.network_detection_copy) {
            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("network", resultText.getText().toString
                    ()));
            ToastUtils.showToastRes(R.string.network_detection_copy_success);
        }
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        switch (clickIndex) {
            case LEFT:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Times the test upload. Elapsed time starts at IN_PROGRESS, and the speed comes from the full
     * file size on completion or from bytes sent so far at the ten-second cut-off. Failures report
     * speed 0.
     */
    private static class UploadListener implements TransferListener {
        private WeakReference<NetworkDetectionActivity> activityRef;
        private TransferUtility transferUtility;

        public UploadListener(NetworkDetectionActivity activity, TransferUtility
                transferUtility) {
            this.activityRef = new WeakReference<NetworkDetectionActivity>(activity);
            this.transferUtility = transferUtility;
        }

        @Override
        public void onStateChanged(int id, TransferState state) {
            NetworkDetectionActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (state) {
                case IN_PROGRESS:
                    activity.uploadStartTime = System.currentTimeMillis();
                    LogUtils.d(TAG, "Begin to upload file ");
                    break;
                case COMPLETED:
                    LogUtils.d(TAG, "upload file Success!");
                    long uploadTakeTime = System.currentTimeMillis() -
                            activity.uploadStartTime;
                    // Long arithmetic truncates at each step: 10,485,760 bytes in 4000 ms gives
                    // 2621, then 2,621,000, then 2559 kb/s.
                    float uploadSpeed = (TEST_FILE_SIZE / uploadTakeTime * 1000) / 1024;

                    LogUtils.d(TAG, "上传速度：" + uploadSpeed + "kb/s");
                    activity.onUploadSpeed(uploadSpeed);
                    break;
                case FAILED:
                    LogUtils.d(TAG, "upload file failed!");
                    activity.onUploadSpeed(0);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            NetworkDetectionActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Checked on each progress event; once ten seconds have passed the transfer is
            // cancelled and the partial speed is reported.
            long takeTime = System.currentTimeMillis() -
                    activity.uploadStartTime;
            // 上传10秒
            if (takeTime >= 10 * 1000) {
                transferUtility.cancel(id);
                // Same truncating formula with bytes sent so far: 5,242,880 bytes in 10,000 ms
                // gives 524, then 524,000, then 511 kb/s.
                float speed = (bytesCurrent / takeTime * 1000) / 1024;

                activity.onUploadSpeed(speed);
                LogUtils.d(TAG, "上传速度：" + speed + "kb/s");
            }
        }

        @Override
        public void onError(int id, Exception ex) {
            NetworkDetectionActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onUploadSpeed(0);
            LogUtils.d(TAG, ex.toString());
        }
    }

    /**
     * Download counterpart of UploadListener with the same timing, the same ten-second cut-off and
     * the same zero-speed reporting on failure.
     */
    private static class DownloadListener2 implements TransferListener {
        private WeakReference<NetworkDetectionActivity> activityRef;
        private TransferUtility transferUtility;

        public DownloadListener2(NetworkDetectionActivity activity, TransferUtility transferUtility) {
            this.activityRef = new WeakReference<NetworkDetectionActivity>(activity);
            this.transferUtility = transferUtility;
        }


        @Override
        public void onStateChanged(int id, TransferState state) {
            NetworkDetectionActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (state) {
                case IN_PROGRESS:
                    activity.downloadStartTime = System.currentTimeMillis();
                    LogUtils.d(TAG, "Begin to download file ");
                    break;
                case COMPLETED:
                    LogUtils.d(TAG, "download file Success! ");
                    long downloadTakeTime = System.currentTimeMillis() -
                            activity.downloadStartTime;
                    // Uses the same truncating long arithmetic as the upload, based on the full 10
                    // MiB size.
                    float speed = (TEST_FILE_SIZE / downloadTakeTime * 1000) / 1024;

                    LogUtils.d(TAG, "下载速度：" + speed + "kb/s");
                    activity.deviceInfo.setDownloadSpeed(speed);
                    activity.onDownloadSpeed(speed);
                    break;
                case FAILED:
                    LogUtils.d(TAG, "download file failed! ");
                    activity.onDownloadSpeed(0);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            NetworkDetectionActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            LogUtils.d(TAG, "bytesCurrent : " + bytesCurrent);
            LogUtils.d(TAG, "bytesTotal : " + bytesTotal);

            //执行10秒
            long takeTime = System.currentTimeMillis() -
                    activity.downloadStartTime;
            // After ten seconds the download is cancelled and its partial speed reported.
            if (takeTime >= 10 * 1000) {
                transferUtility.cancel(id);
                float speed = bytesCurrent / takeTime * 1000 / 1024;

                LogUtils.d(TAG, "下载速度：" + speed + "kb/s");
                activity.deviceInfo.setDownloadSpeed(speed);
                activity.onDownloadSpeed(speed);
            }
        }

        @Override
        public void onError(int id, Exception ex) {
            NetworkDetectionActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onDownloadSpeed(0);
            LogUtils.d(TAG, ex.toString());
        }
    }

}
