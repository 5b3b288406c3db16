package com.tortetix.health.plugin.timing;

import java.util.List;

public interface TimingBatchListener {
    /** One reply per command, in the order they were added. */
    void onComplete(List<TimingReply> replies);
}
