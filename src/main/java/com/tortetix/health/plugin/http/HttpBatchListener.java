package com.tortetix.health.plugin.http;

import java.util.List;

public interface HttpBatchListener {
    /** One reply per command, in the order they were added. */
    void onComplete(List<HttpReply> replies);
}
