/*
 * Tracks three kinds of red-dot tip state and mirrors each one through PrefsHelper: a message-tip
 * flag, live-start times per room (room_tip), and live-notification times per sender (avatar_tip).
 * The constructor reloads both maps, deleting entries older than 2 hours or dated in the future,
 * and cancels notifications for dropped senders. Changes to the message flag or the room tips are
 * announced to one listener on the main thread. Sender tips expire after 5 hours; reCheckAvatar
 * cancels expired notifications and books alarm id 2 with AlarmScheduler, whose handler calls
 * reCheckAvatar again.
 */
package com.cs.glive.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.app.live.bean.BaseMessageBean;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TipsManager {

    private PrefsHelper prefs;
    private PrefsHelper roomTipPrefs;

    private boolean hasMessageTips = false;
    /**
     * Wall-clock time of the last accepted setLiveTips list. The value -1 means none, which lets
     * the next call through.
     */
    private long lastLiveTipTime = -1;

    /**
     * In-memory copy of the room_tip preferences, mapping room id to live start time.
     */
    private Map<String, Long> roomTipTimes;

    private PrefsHelper avatarTipPrefs;
    private Map<String, Long> avatarTipTimes;
    /**
     * Newest sender tip time already covered by a scheduled alarm, or -1 when there is none.
     */
    private long latestAvatarTipTime = -1;

    private TipsManager() {
        prefs = PrefsHelper.getInstance("common");

        hasMessageTips = prefs.getBooleanWithDefault("key_have_message_tips", false);
        lastLiveTipTime = prefs.getLongWithDefault("key_last_live_tip_data_time", -1);

        roomTipPrefs = PrefsHelper.getInstance("room_tip");
        avatarTipPrefs = PrefsHelper.getInstance("avatar_tip");
        avatarTipTimes = new HashMap<>();

        roomTipTimes = new HashMap<>();
        Map<String, ?> actualRoomTips = roomTipPrefs.getPreferences().getAll();
        if (actualRoomTips != null && !actualRoomTips.isEmpty()) {
            for (String roomId : actualRoomTips.keySet()) {
                Object time = actualRoomTips.get(roomId);
                // Only Long values are used; entries of any other type are left in the preferences
                // untouched.
                if (time instanceof Long) {
                    Long realTime = (Long) time;
                    // 7200000 ms is 2 hours; older entries are removed from both memory and
                    // storage.
                    if (!isExpired(realTime, 7200000L)) {
                        roomTipTimes.put(roomId, realTime);
                    } else {
                        roomTipPrefs.remove(roomId);
                    }
                }
            }
        }

        List<String> expiredAvatarTips = new ArrayList<>();
        Map<String, ?> actualAvatarTips = avatarTipPrefs.getPreferences().getAll();
        if (actualAvatarTips != null && !actualAvatarTips.isEmpty()) {
            for (String senderId : actualAvatarTips.keySet()) {
                Object time = actualAvatarTips.get(senderId);
                if (time instanceof Long) {
                    Long realTime = (Long) time;
                    if (!isExpired(realTime, 7200000L)) {
                        avatarTipTimes.put(senderId, realTime);
                        if (realTime > latestAvatarTipTime) {
                            latestAvatarTipTime = realTime;
                        }
                    } else {
                        expiredAvatarTips.add(senderId);
                        avatarTipPrefs.remove(senderId);
                    }
                }
            }
            // Expired senders may still have notifications showing, so those notifications are
            // cancelled here.
            cancelNotifications(expiredAvatarTips);
        }
    }

    private static class InstanceHolder {
        private static final TipsManager instance = new TipsManager();
    }

    public static TipsManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * A sender's notification id is the int parsed from the digits-only form of the sender id. An
     * id that fails to parse, such as one with more digits than an int holds, or one that parses
     * to 0, is skipped.
     */
    private void cancelNotifications(List<String> senderIds) {
        if (senderIds == null || senderIds.isEmpty()) {
            return;
        }
        NotificationManager nm = (NotificationManager) LiveApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        int intId;
        for (String senderId : senderIds) {
            intId = 0;
            try {
                intId = Integer.parseInt(TextHelper.stripNonDigits(senderId));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (intId != 0) {
                nm.cancel(intId);
            }
        }
    }

    /**
     * Only ANCHOR_LIVING messages count. An older or equal timestamp for a known sender is
     * ignored, but the expiry check still runs.
     */
    void addLiveNotification(BaseMessageBean message) {
        if (!message.getType().equals("ANCHOR_LIVING")) {
            return;
        }
        long timestamp = message.getTimestamp();
        LogUtils.logDebug("TipsManager", "addLiveNotification: " + timestamp);
        Long currentTimestamp = avatarTipTimes.get(message.getSenderId());
        if (currentTimestamp == null || timestamp > currentTimestamp) {
            avatarTipPrefs.putLong(message.getSenderId(), timestamp);
            avatarTipTimes.put(message.getSenderId(), timestamp);
        }
        reCheckAvatar();
    }

    void reCheckAvatar() {
        LogUtils.logDebug("TipsManager", "reCheckAvatar");
        if (avatarTipTimes == null || avatarTipTimes.isEmpty()) {
            return;
        }
        long newLatestTime = -1;
        List<String> expiredAvatarTips = new ArrayList<>();
        for (String senderId : avatarTipTimes.keySet()) {
            Long time = avatarTipTimes.get(senderId);
            // 18000000 ms is 5 hours. Expired senders lose their notification here, while their
            // map and preference entries remain.
            if (isExpired(time, 18000000L)) {
                expiredAvatarTips.add(senderId);
            } else {
                if (time > newLatestTime) {
                    newLatestTime = time;
                }
            }
        }
        cancelNotifications(expiredAvatarTips);
        LogUtils.logDebug("TipsManager", "reCheckAvatar: " + newLatestTime + " " + latestAvatarTipTime);
        // An alarm is booked only when a newer tip appears, so repeated checks without new tips
        // schedule nothing further.
        if (newLatestTime > latestAvatarTipTime) {
            latestAvatarTipTime = newLatestTime;
            // This is the delay until the newest tip turns 5 hours old. For example, a tip
            // received 1 hour ago gives 18000000 - 3600000 = 14400000 ms, which is 4 hours.
            long nextCheckInterval = 18000000L - System.currentTimeMillis() + latestAvatarTipTime;
            LogUtils.logDebug("TipsManager", "reCheckAvatar: next check time: " + nextCheckInterval / 1000 / 60);
            // request id 2 brings the alarm back to reCheckAvatar
            AlarmScheduler.getInstance().scheduleAlarm(2, nextCheckInterval);
        }
    }

    /**
     * content tips 数据更新回调
     */
    public interface TipsCallback {
        /**
         * 开播提示或消息提示更新
         */
        void onTipsChanged();
    }

    private TipsCallback listener;

    public void setListener(TipsCallback listener) {
        this.listener = listener;
    }

    /**
     * A null time, or one in the future, counts as expired. For example, with a 2-hour interval, a
     * time 3 hours ago gives a span of 10800000 > 7200000 and is expired, while a time 1 hour ago
     * is kept.
     */
    private boolean isExpired(Long time, long interval) {
        if (time == null) {
            return true;
        }
        long span = System.currentTimeMillis() - time;
        return !(span <= interval && span >= 0);
    }

    /**
     * 设置我的拍档消息提示
     *
     * @param hasMessageTips
     */
    public void setHaveMessageTips(boolean hasMessageTips) {
        // Stores and notifies only on a real change, so repeated calls with the same value stay
        // silent.
        if (this.hasMessageTips != hasMessageTips) {
            this.hasMessageTips = hasMessageTips;
            prefs.putBoolean("key_have_message_tips", this.hasMessageTips);
            notifyListener();
        }
    }

    private void notifyListener() {
        // Posted to the main thread. The listener is read when the runnable runs, so a listener
        // set in between is the one called.
        LiveApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTipsChanged();
                }
            }
        });
    }

    /**
     * @return true:我的拍档有消息提示
     */
    public boolean isHaveMessageTips() {
        return hasMessageTips;
    }

    /**
     * @return true: 需要显示content tips
     */
    public boolean isNeedTips() {
        // Live room tips do not count here; only the message flag decides.
        boolean needTip = isHaveMessageTips();
        LogUtils.logDebug("TipsManager", "isNeedTips: " + needTip);
        return needTip;
    }

    /**
     * 清除拍档消息提示
     */
    public void clearTips() {
        setHaveMessageTips(false);
        setLiveTips(null);
    }

    /**
     * 设置同屏拍档开播提示
     *
     * @param rooms
     */
    public void setLiveTips(List<RoomBean> rooms) {
        // A null or empty list always clears room tips and notifies, bypassing the 2-hour limit
        // below.
        if (rooms == null || rooms.isEmpty()) {
            roomTipTimes.clear();
            roomTipPrefs.clear();
            notifyListener();
            return;
        }

        long timeSpan = System.currentTimeMillis() - lastLiveTipTime;
        // A new list is taken at most once per 2 hours. A negative span, such as after the clock
        // moves back, lets it through.
        if (timeSpan > 0 && timeSpan < 7200000L) {
            LogUtils.logDebug("TipsManager", "设置开播红点提示时间未超过2个小时");
            return;
        }
        lastLiveTipTime = System.currentTimeMillis();
        prefs.putLong("key_last_live_tip_data_time", lastLiveTipTime);

        // The previous rooms are discarded entirely, and only rooms that started within the last 2
        // hours are kept.
        roomTipPrefs.clear();
        roomTipTimes.clear();

        long liveTime;
        for (RoomBean room : rooms) {
            liveTime = room.getStartTime();
            if (!isExpired(liveTime, 7200000L)) {
                roomTipTimes.put(room.getRoomId(), liveTime);
                roomTipPrefs.putLong(room.getRoomId(), liveTime);
            }
        }
        notifyListener();
    }

    public boolean hasConnectRedDot() {
        // All three conditions must hold: stored account JSON, no pending phone binding, and the
        // per-user flag, which defaults to true until it is written as false.
        return !TextUtils.isEmpty(AccountConnectManager.getInstance().getAccountJson())
                && !AccountConnectManager.getInstance().needsPhoneBinding()
                && prefs.getBooleanWithDefault("connect_reddot" + UserProfile.getInstance().getUserId(), true);
    }

    public boolean isClickedMoreMenu() {
        return prefs.getBooleanWithDefault("click_more_menu_reddot", false);
    }

    public void setClickedMoreMenu() {
        prefs.putBoolean("click_more_menu_reddot", true);
    }
}
