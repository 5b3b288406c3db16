/*
 * Extends the TIM message with an id fixed once, at construction, from the clock and hash code.
 */
package com.cs.glive.app.live.bean;

import com.tencent.TIMMessage;

public class LiveTimMessage extends TIMMessage {
    private String uniqueId = System.currentTimeMillis() + "_" + Integer.toHexString(hashCode());
    public String getUniqueId() {
        return uniqueId;
    }
}
