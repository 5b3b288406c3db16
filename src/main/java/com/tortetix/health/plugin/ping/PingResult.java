/*
 * Carries the data of one ping round: the target and responding node addresses, elapsed time,
 * status, error text, per-hop times, and the packet and timing statistics copied from a reply.
 * Values arrive through setters, and toString renders most of them on one line for logging.
 */
package com.tortetix.health.plugin.ping;

import java.util.LinkedList;

/**
 * <p>Ping跳转信息类</p>
 */

public class PingResult {
    /**
     * Round number. PingRunner sets it to the TTL of that round, so the first round is 1.
     */
    private int sequence;
    private String targetIp;
    /**
     * Address of the last hop that answered in the round, or "*" when PingRunner found hops but
     * none of them succeeded.
     */
    private String nodeIp;
    /**
     * Milliseconds from sending the command to receiving its reply, as measured by PingRunner. It
     * is reset to 0 when no hop answered.
     */
    private float totalTime;
    private int status;
    private String exception;
    /**
     * Per-hop times in seconds. PingRunner stores -1 for a hop that failed, so a list [0.012,
     * -1.0] means the first hop answered and the second did not. The list starts empty rather than
     * null.
     */
    private LinkedList<Float> timeList = new LinkedList<>();
    private String note;
    private int count;
    private int ttl;
    private float intervalSeconds;
    private int packetSize;
    private float timeoutSeconds;
    private int packetsSent;
    private int packetsReceived;
    private float lossPercent;
    private float minTime;
    private float avgTime;
    private float maxTime;
    private float mdev;

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getNodeIp() {
        return nodeIp;
    }

    public void setNodeIp(String nodeIp) {
        this.nodeIp = nodeIp;
    }

    public void setTimeList(LinkedList<Float> timeList) {
        this.timeList = timeList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTargetIp() {
        return targetIp;
    }

    public void setTargetIp(String targetIp) {
        this.targetIp = targetIp;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setIntervalSeconds(float intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

    public void setTimeoutSeconds(float timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public void setPacketsSent(int packetsSent) {
        this.packetsSent = packetsSent;
    }

    public void setPacketsReceived(int packetsReceived) {
        this.packetsReceived = packetsReceived;
    }

    public void setLossPercent(float lossPercent) {
        this.lossPercent = lossPercent;
    }

    public float getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(float totalTime) {
        this.totalTime = totalTime;
    }

    public void setAvgTime(float avgTime) {
        this.avgTime = avgTime;
    }

    public void setMinTime(float minTime) {
        this.minTime = minTime;
    }

    public void setMaxTime(float maxTime) {
        this.maxTime = maxTime;
    }

    public void setMdev(float mdev) {
        this.mdev = mdev;
    }

    @Override
    public String toString() {
        // Floats print with two decimals using the default locale, so 3.14159 shows as 3.14 and
        // the decimal separator may be a comma in some locales. The sequence number leads the line
        // without a label.
        return String.format(
                "%d , mTargetIp = %s , mNodeIp=%s , mTotalTime = %.2f , mStatus = %d , mException = %s , mTimeList = %s ," +
                        "mCount = %d , mPacketSend = %d , mPacketReceived = %d , mLoosPercent = %.2f ," +
                        "  mMinTime = %.2f , mAvgTime = %.2f , mMaxTime = %.2f , mMdev = %.2f ",
                sequence, "" + targetIp, "" + nodeIp, totalTime, status, "" + exception, "" + timeList.toString(),
                count, packetsSent, packetsReceived, lossPercent, minTime, avgTime, maxTime, mdev);
    }
}
