/*
 * Traces the route to a host hop by hop. Each round sends a ping command through the shared
 * TaskExecutor with a TTL one higher than the last, and turns the reply into a PingResult appended
 * to one PingReport. Rounds chain from inside the reply callback rather than from a loop, so they
 * run strictly one after another. The report goes to the callback when a round's responding node
 * equals the reply's target address, or when the TTL passes a limit taken from the config.
 */
package com.tortetix.health.plugin.ping;

import android.text.TextUtils;

import com.tortetix.health.plugin.task.ResponseCallback;
import com.tortetix.health.plugin.task.Response2;
import com.tortetix.health.plugin.task.TaskExecutor;
import com.tortetix.health.plugin.ping.PingCommand;
import com.tortetix.health.plugin.ping.PingCommand.PingCommandBuilder;
import com.tortetix.health.plugin.ping.PingHop;
import com.tortetix.health.plugin.ping.PingReply;
import com.tortetix.health.plugin.util.Logger;
import com.tortetix.health.plugin.util.NumberUtils;

import java.util.LinkedList;

/**
 * <p>Ping的单例</p>
 */
public class PingRunner {
    /**
     * Created lazily by getInstance. The second check inside the class lock keeps two racing
     * callers from each building an instance.
     */
    private static PingRunner instance = null;

    private PingRunner() {
    }

    public static PingRunner getInstance() {
        if (instance == null) {
            synchronized (PingRunner.class) {
                if (instance == null) {
                    instance = new PingRunner();
                }
            }
        }
        return instance;
    }

    /**
     * Starts at TTL 1 with a fresh report. Each call gets its own report, so separate runs do not
     * share results.
     */
    public void ping(PingConfig pingConfig, PingCallback callback) {
        PingReport report = new PingReport();
        runRound(pingConfig, callback, report, 1);
    }

    private void runRound(final PingConfig pingConfig, final PingCallback callback, final PingReport report, final int ttl) {
        // With no config or no callback, nothing is sent and no result is ever delivered.
        if (pingConfig == null || callback == null) {
            return;
        }
        if (ttl > pingConfig.getPacketSize()) {
            callback.onResult(report);
            return;
        }

        final PingResult result = new PingResult();
        result.setSequence(ttl);

        PingCommandBuilder pingCommandBuilder = new PingCommandBuilder();
        pingCommandBuilder.setHost(pingConfig.getHost());
        pingCommandBuilder.setCount(pingConfig.getCount());
        pingCommandBuilder.setTtl(ttl);
        PingCommand pingCommand = pingCommandBuilder.build();

        // Taken before execute, so totalTime spans the whole command until its reply arrives, in
        // milliseconds.
        final long start = System.currentTimeMillis();
        TaskExecutor.getInstance().execute(pingCommand, new ResponseCallback<PingReply>() {
            @Override
            public void onResponse(Response2<PingReply> response) {
                if (response.getData() == null || !(response.getData() instanceof PingReply)) {
                    return;
                }
                PingReply pingReply = response.getData();
                long now = System.currentTimeMillis();
                result.setTotalTime(NumberUtils.round(now - start));

                result.setNote(pingReply.getNote());
                result.setNote(pingReply.getDetail());
                result.setTargetIp(pingReply.getTargetIp());
                result.setTargetIp(pingReply.getHost());

                result.setIntervalSeconds(NumberUtils.round(pingReply.getIntervalSeconds()));
                result.setStatus(pingReply.getStatus());
                result.setAvgTime(NumberUtils.round(pingReply.getAvgTime()));
                result.setMaxTime(NumberUtils.round(pingReply.getMaxTime()));
                result.setMinTime(NumberUtils.round(pingReply.getMinTime()));
                result.setMdev(NumberUtils.round(pingReply.getMdev()));
                result.setLossPercent(NumberUtils.round(pingReply.getLossPercent()));
                result.setException(pingReply.getException());
                result.setPacketsReceived(pingReply.getPacketsReceived());
                result.setPacketsSent(pingReply.getPacketsSent());
                result.setTimeoutSeconds(NumberUtils.round(pingReply.getTimeoutSeconds()));
                result.setPacketSize(pingReply.getPacketSize());

                LinkedList<PingHop> pingHops = pingReply.getHops();
                if (pingHops != null && pingHops.size() > 0) {
                    LinkedList<Float> timeList = new LinkedList<>();
                    // The node address ends as that of the last successful hop. For example, hops
                    // [answered by A in 0.012 s, failed] give timeList [0.012, -1.0] and node A.
                    for (PingHop hop : pingHops) {
                        if (hop.isSuccess()) {
                            timeList.add(NumberUtils.round(hop.getTimeSeconds()));
                        } else {
                            timeList.add(NumberUtils.round(-1.0f));
                        }
                        if (hop.isSuccess()) {
                            result.setNodeIp(hop.getNodeIp());
                        }
                    }
                    // Hops existed but none answered, so the node is marked "*" and the time is
                    // zeroed; the round then shows no responder and no elapsed time.
                    if (TextUtils.isEmpty(result.getNodeIp())) {
                        result.setNodeIp("*");
                        result.setTotalTime(NumberUtils.round(0f));
                    }
                    result.setTimeList(timeList);
                }
                if (report.getPings() != null) {
                    report.getPings().add(result);
                }
                if (result != null) {
                    Logger.log(result.toString());
                }
                // When the reply had no hops, the node stays null, which counts as not reached and
                // moves on to the next TTL. "*" only matches a target literally equal to it.
                String nodeIp = result.getNodeIp();
                if (!TextUtils.isEmpty(nodeIp) && nodeIp.equals(pingReply.getTargetIp())) {
                    report.setFinished(true);
                    callback.onResult(report);
                } else {
                    // The recursion happens inside the callback, so the next round starts only
                    // after this reply is handled. The same report and callback travel through
                    // every round.
                    runRound(pingConfig, callback, report, ttl + 1);
                }
            }
        });
    }
}
