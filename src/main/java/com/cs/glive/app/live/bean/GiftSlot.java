/*
 * Mutable counter pairing a GiftItem with how many units have arrived, a consumed flag and a
 * caller-set timestamp.
 */
package com.cs.glive.app.live.bean;

public class GiftSlot {
    private int count;
    private GiftItem giftItem;
    private boolean consumed;
    private long timestamp;

    public int getCount() {
        return count;
    }

    public void increment() {
        count++;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public GiftItem getGiftItem() {
        return giftItem;
    }

    public void setGiftItem(GiftItem giftItem) {
        this.giftItem = giftItem;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    /**
     * Example: with a unit value of 5, the slot is complete once count reaches 5. A slot without
     * an item counts as complete.
     */
    public boolean isComplete() {
        return giftItem == null || count >= giftItem.getUnitValue();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
