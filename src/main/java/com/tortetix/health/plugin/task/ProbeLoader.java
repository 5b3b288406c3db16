/*
 * Turns a JSON task description into ping, HTTP and timing probe commands, runs them, and sends
 * all replies in one report once every command has answered. The constructor parses the JSON and
 * raises a pending counter once per accepted command. start then launches the three kinds, and
 * each reply lowers the counter. When the counter reaches zero, ReportSender receives the task id
 * and the three reply lists. Backup addresses from the optional target array are handed to
 * ReportSender during parsing.
 */
package com.tortetix.health.plugin.task;

import android.content.Context;

import com.tortetix.health.plugin.task.ResponseCallback;
import com.tortetix.health.plugin.task.Response2;
import com.tortetix.health.plugin.task.TaskExecutor;
import com.tortetix.health.plugin.http.HttpBatchListener;
import com.tortetix.health.plugin.http.HttpBatchRunner;
import com.tortetix.health.plugin.http.HttpCommand;
import com.tortetix.health.plugin.http.HttpReply;
import com.tortetix.health.plugin.ping.PingCommand;
import com.tortetix.health.plugin.ping.PingCommand.PingCommandBuilder;
import com.tortetix.health.plugin.ping.PingReply;
import com.tortetix.health.plugin.util.Logger;
import com.tortetix.health.plugin.util.NumberUtils;
import com.tortetix.health.plugin.util.ReportSender;
import com.tortetix.health.plugin.timing.TimingBatchListener;
import com.tortetix.health.plugin.timing.TimingBatchRunner;
import com.tortetix.health.plugin.timing.TimingCommand;
import com.tortetix.health.plugin.timing.TimingReply;
import com.tortetix.http.HttpMethod;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>拨测指令解析类</p>
 */

public class ProbeLoader {
    /**
     * The command lists are filled only while parsing in the constructor. The reply lists are
     * filled by the probe callbacks, and the HTTP and timing lists are replaced by the lists the
     * batch runners hand back.
     */
    private List<PingCommand> pingCommands = new LinkedList<>();
    private List<PingReply> pingReplies = new LinkedList<>();
    private List<HttpCommand> httpCommands = new LinkedList<>();
    private List<HttpReply> httpReplies = new LinkedList<>();
    private List<TimingCommand> timingCommands = new LinkedList<>();
    private List<TimingReply> timingReplies = new LinkedList<>();
    private LinkedList<String> backupIps = new LinkedList<>();

    /**
     * Number of commands still waiting for a reply. It rises by one per parsed command and falls
     * by one per reply, and reaching zero triggers the report.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);
    private int taskId;
    private Context context;

    public ProbeLoader(Context context, int taskId, String jsonText) {
        this.context = context;
        this.taskId = taskId;
        parseConfig(jsonText);
    }

    /**
     * The three kinds start without waiting for each other. Pings go out as one task per command,
     * while HTTP and timing commands each run as one batch.
     */
    public void start() {
        runPingTasks();
        runHttpTasks();
        runTimingTasks();
    }

    private void parseConfig(String jsonText) {
        Logger.log("初始化：Json=" + jsonText);
        try {
            JSONObject rootJson = new JSONObject(jsonText);
            // getJSONArray throws when commands is missing; control then lands in the catch below
            // and skips the target array as well.
            parseCommands(rootJson.getJSONArray("commands"));
            JSONArray array = rootJson.optJSONArray("target");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    String ip = array.getString(i);
                    // Empty strings are skipped, so a target array with one empty and one
                    // non-empty entry yields one backup address.
                    if (!"".equals(ip)) {
                        backupIps.add(ip);
                    }
                }
                Logger.log("成功添加备用Ip");
                // Reached only when the array had entries, so an absent or empty target array
                // leaves setBackupIps uncalled.
                ReportSender.setBackupIps(backupIps);
            }
        } catch (JSONException e) {
            Logger.log("初始化时Json解析错误");
            e.printStackTrace();
        }
    }

    private void runPingTasks() {
        if (pingCommands == null || pingCommands.size() <= 0) {
            return;
        }
        TaskExecutor taskExecutor = TaskExecutor.getInstance();
        for (PingCommand pingCommand : pingCommands) {
            // Each ping command reports on its own, adding its reply and lowering the pending
            // count.
            taskExecutor.execute(pingCommand, new ResponseCallback<PingReply>() {
                @Override
                public void onResponse(Response2<PingReply> response) {
                    if (response.getData() == null || !(response.getData() instanceof PingReply)) {
                        return;
                    }
                    PingReply pingReply = response.getData();
                    pingReplies.add(pingReply);
                    onTaskDone();
                }
            });
        }
    }

    private void runHttpTasks() {
        if (httpCommands == null || httpCommands.size() <= 0) {
            return;
        }
        HttpBatchRunner runner = new HttpBatchRunner();
        for (HttpCommand cmd : httpCommands) {
            runner.add(cmd);
        }
        runner.run(context, new HttpBatchListener() {
            @Override
            public void onComplete(List<HttpReply> replies) {
                // The batch delivers its replies together, and the pending count drops once for
                // each reply in the list.
                httpReplies = replies;
                int size = httpReplies.size();
                for (int i = 0; i < size; i++) {
                    onTaskDone();
                }
            }
        });
    }

    private void runTimingTasks() {
        if (timingCommands == null || timingCommands.size() <= 0) {
            return;
        }
        TimingBatchRunner runner = new TimingBatchRunner();
        for (TimingCommand cmd : timingCommands) {
            runner.add(cmd);
        }
        runner.run(context, new TimingBatchListener() {
            @Override
            public void onComplete(List<TimingReply> replies) {
                // As with HTTP, the stored list is the one the batch runner handed over.
                timingReplies = replies;
                int size = timingReplies.size();
                for (int i = 0; i < size; i++) {
                    onTaskDone();
                }
            }
        });
    }

    /**
     * Sends whatever the three reply lists hold at that moment, together with the task id given to
     * the constructor.
     */
    private void reportResults() {
        ReportSender.send(context, taskId, pingReplies, httpReplies, timingReplies);
    }

    private void addPending() {
        pendingCount.addAndGet(1);
    }

    /**
     * Called once per reply from the probe callbacks, and the call that brings the count to zero
     * sends the report. If no command was parsed, start runs nothing and no report is sent.
     */
    private void onTaskDone() {
        pendingCount.decrementAndGet();
        if (pendingCount.get() == 0) {
            reportResults();
        }
    }

    /**
     * 根据返回的JsonArray来判断需要启动的子项目
     */
    private void parseCommands(JSONArray commandsArray) {
        // A null array just leaves all command lists empty.
        if (commandsArray == null) {
            return;
        }
        try {
            Logger.log("开始添加测试命令，Commands数量：" + commandsArray.length());
            for (int i = 0; i < commandsArray.length(); i++) {
                JSONObject obj = commandsArray.getJSONObject(i);
                if (obj == null) {
                    continue;
                }
                // getString throws for an entry without cmd, and the catch below then stops the
                // loop, so later entries are not added. Unknown cmd values are ignored.
                String cmd = obj.getString("cmd");
                // 判断需要运行的拨测项
                if ("ping".equals(cmd)) {
                    PingCommand pingCommand = parsePingCommand(obj);
                    if (pingCommand != null) {
                        pingCommands.add(pingCommand);
                        Logger.log("成功添加测试Ping: " + pingCommand.toString());
                        // The pending count rises only for commands that parsed, so it equals the
                        // number of commands placed in the lists.
                        addPending();
                    }
                } else if ("http".equals(cmd)) {
                    HttpCommand httpCommand = parseHttpCommand(obj);
                    if (httpCommand != null) {
                        httpCommands.add(httpCommand);
                        Logger.log("成功添加测试Http: " + httpCommand.toString());
                        addPending();
                    }
                } else if ("timing".equals(cmd)) {
                    TimingCommand timingCommand = parseTimingCommand(obj);
                    if (timingCommand != null) {
                        timingCommands.add(timingCommand);
                        Logger.log("成功添加测试Timing: " + timingCommand.toString());
                        addPending();
                    }
                }
            }
        } catch (JSONException e) {
            Logger.log("初始化时Json解析错误");
            e.printStackTrace();
        }
    }


    /**
     * 解析Ping的JSON
     *
     * @return PingCommand 实例
     */
    private PingCommand parsePingCommand(JSONObject pingJson) {
        // domain and count are required, so a missing one returns null and the entry is skipped.
        // The optional fields read as 0 when absent, and a 0 keeps the builder's default.
        try {
            String cmd = pingJson.getString("cmd");
            if ("ping".equals(cmd)) {
                String domain = pingJson.getString("domain");
                int count = pingJson.getInt("count");
                int ttl = pingJson.optInt("ttl");
                int interval = pingJson.optInt("interval");
                int packet_size = pingJson.optInt("packet");
                int timeout = pingJson.optInt("timeout");

                PingCommandBuilder pingCommandBuilder = new PingCommandBuilder();
                pingCommandBuilder.setHost(domain);
                pingCommandBuilder.setCount(count);
                if (ttl != 0) {
                    pingCommandBuilder.setTtl(ttl);
                }
                if (interval != 0) {
                    //原始为毫秒
                    float intervalInSeconds = (float) interval / 1000;
                    pingCommandBuilder.setInterval(NumberUtils.round(intervalInSeconds, 3));
                }
                if (packet_size != 0) {
                    pingCommandBuilder.setPacketSize(packet_size);
                }
                if (timeout != 0) {
                    // The timeout is also given in milliseconds; for example, 2000 becomes 2.0
                    // seconds.
                    float timeOutInSecond = (float) timeout / 1000;
                    pingCommandBuilder.setTimeout(NumberUtils.round(timeOutInSecond, 3));
                }

                PingCommand pingCommand = pingCommandBuilder.build();
                return pingCommand;
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据给定的JSON来构建HTTP命令
     * method 字段指定发送的HTTP类型：HEAD 为HEAD方法，POST 为POST方法，其余按GET方法处理
     *
     * @return 返回 HttpCommand 实例
     */
    private HttpCommand parseHttpCommand(JSONObject httpJson) {
        try {
            String cmd = httpJson.getString("cmd");
            if ("http".equals(cmd)) {
                String method = httpJson.getString("method");
                String url = httpJson.getString("url");
                // mock_size is read for every method but used only for POST; HEAD and GET pass 0.
                int postFileSize = httpJson.optInt("mock_size");
                int httpTimeout = httpJson.optInt("timeout");

                HttpCommand httpCommand;
                // The method is matched exactly against String.valueOf of each HttpMethod
                // constant, and any value that matches neither falls back to GET. A missing method
                // or url key throws, and the method returns null.
                if (String.valueOf(HttpMethod.HEAD).equals(method)) {
                    httpCommand = new HttpCommand(HttpMethod.HEAD, url, 0);
                } else if (String.valueOf(HttpMethod.POST).equals(method)) {
                    httpCommand = new HttpCommand(HttpMethod.POST, url, postFileSize);
                } else {
                    httpCommand = new HttpCommand(HttpMethod.GET, url, 0);
                }
                // The timeout is passed through as given with no unit conversion, unlike the ping
                // parser, which divides by 1000.
                if (httpTimeout != 0) {
                    httpCommand.setTimeout(httpTimeout);
                }
                return httpCommand;
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * timing 的json 解析方法
     *
     * @return TimingCommand 实例
     */
    private TimingCommand parseTimingCommand(JSONObject timingJson) {
        try {
            String cmd = timingJson.getString("cmd");
            if ("timing".equals(cmd)) {
                // url is required, and a missing one returns null. An absent or zero timeout keeps
                // TimingCommand's own setting.
                String url = timingJson.getString("url");
                int timeout = timingJson.optInt("timeout");
                TimingCommand timingCommand = new TimingCommand(url);
                if (timeout != 0) {
                    timingCommand.setTimeout(timeout);
                }
                return timingCommand;
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
