/*
 * Gathers the replies of one probe task into one multi-line text and writes it to the plugin's
 * log. setBackupIps keeps its own copy of the list in static state shared by every send, so each
 * report names the list set last. The first line holds the task id and those addresses, followed
 * by one line per ping, HTTP and timing reply, in that order.
 */
package com.tortetix.health.plugin.util;

import android.content.Context;

import com.tortetix.health.plugin.http.HttpReply;
import com.tortetix.health.plugin.ping.PingReply;
import com.tortetix.health.plugin.timing.TimingReply;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a finished probe task's replies on: the report is written to the plugin's log, with the
 * backup addresses the task named.
 */
public class ReportSender {
    private static List<String> backupIps = new ArrayList<>();

    public static void setBackupIps(List<String> ips) {
        // Copied, so later changes to the caller's list do not show up in reports.
        backupIps = new ArrayList<>(ips);
    }

    public static void send(Context context, int taskId, List<PingReply> pings, List<HttpReply> https,
                            List<TimingReply> timings) {
        StringBuilder report = new StringBuilder("task " + taskId + " backup " + backupIps);
        for (PingReply reply : pings) {
            // Pings are written field by field, as host, average time and loss, while the HTTP and
            // timing replies use their own toString.
            report.append("\nping ").append(reply.getHost()).append(' ').append(reply.getAvgTime()).append("ms loss ")
                    .append(reply.getLossPercent()).append('%');
        }
        for (HttpReply reply : https) {
            report.append("\nhttp ").append(reply);
        }
        for (TimingReply reply : timings) {
            report.append("\ntiming ").append(reply);
        }
        Logger.log(report.toString());
    }
}
