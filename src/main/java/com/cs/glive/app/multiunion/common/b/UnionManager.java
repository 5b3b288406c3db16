/*
 * Keeps client-side state for a multi-user live room. It tracks the member list and notifies
 * listeners, and records per-user join/leave timestamps so out-of-order events are dropped. It
 * also enforces a ten-minute request throttle and holds per-user window, link and seat positions.
 * Joins, invites and window locks go to the server through LinkMicApi. The host flag routes UI
 * calls: hosts get messages and tips, non-hosts get loading indicators. The position maps are
 * concurrent, but members and listeners are plain ArrayLists with no locking.
 */
package com.cs.glive.app.multiunion.common.b;

import android.text.TextUtils;

import com.cs.glive.R;
import com.cs.glive.api.LinkMicApi;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.multiunion.common.UnionListener;
import com.cs.glive.app.multiunion.common.view.MultiUnionItem;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 多人房间管理器
 */
public class UnionManager {

    /**
     * May be null; every UI method checks it before calling.
     */
    private ViewCallback view;
    /**
     * Can be replaced, even with null, by setMembers; addMember then recreates it and removeMember
     * returns early.
     */
    private List<UserInfo> members = new ArrayList<>();

    /**
     * 连接成功的次数
     */
    private int joinCount = 0;

    /**
     * listener
     */
    private List<MembersListener> listeners = new ArrayList<>();

    /**
     * 成员加入或离开的时间
     */
    private Map<String, Long> joinTimes = new ConcurrentHashMap<>();

    /**
     * 申请的时间
     */
    private Map<String, Long> requestTimes = new ConcurrentHashMap<>();

    /**
     * 窗口id
     */
    private Map<String, Integer> windowPositions = new ConcurrentHashMap<>();

    /**
     * 上麦的窗口id
     */
    private Map<String, Integer> linkPositions = new ConcurrentHashMap<>();

    /**
     * 连接上麦后的麦位
     */
    private Map<String, Integer> connectedSeats = new ConcurrentHashMap<>();

    private boolean host;

    public UnionManager(ViewCallback view, boolean host) {
        this.view = view;
        this.host = host;
    }

    /**
     * 设置成员（直接覆盖）
     */
    public void setMembers(List<UserInfo> members) {
        // Stores the caller's list itself; later add and remove calls modify that same list, and
        // listeners receive it.
        this.members = members;
    }

    /**
     * 获取成员
     */
    public List<UserInfo> getMembers() {
        return members;
    }

    /**
     * 添加listener
     */
    public void addListener(MembersListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 删除listener
     */
    public void removeListener(MembersListener listener) {
        listeners.remove(listener);
    }

    /**
     * 清空listener
     */
    public void clearListeners() {
        listeners.clear();
    }

    public int getOnlineCount() {
        // Returns -1 when no view is attached, distinguishing that from an empty room.
        return view != null ? view.getViewCount() : -1;
    }

    public void onShow() {
        if (!host && view != null) {
            view.showLoading();
        }
    }

    public void onHide() {
        if (!host && view != null) {
            view.hideLoading();
        }
    }

    public void showMessage(String s) {
        if (host && view != null) {
            view.displayMessage(s);
        }
    }

    public void showTip(String s) {
        if (host && view != null) {
            view.displayTip(s);
        }
    }

    public void joinUnion(String roomId, final UserInfo user) {
        if (user == null) {
            return;
        }
        // Sends the "JOIN" waiting state; JoinCallback ignores the result, so members are not
        // updated here and addMember must be called separately.
        LinkMicApi.updateWaitingState(roomId, "JOIN", user.getUserId(), new JoinCallback(this, user));
    }

    /**
     * 成员加入（直接加入，不等链接成功）
     */
    public void addMember(final UserInfo user, long timestamp) {
        if (user == null) {
            return;
        }
        // One timestamp per user is shared by joins and leaves; an event older than the last
        // recorded one is dropped. E.g. leave stored at 200, then a join stamped 150 arrives: 150
        // < 200, ignored; equal stamps pass.
        long joinTime = joinTimes.get(user.getUserId()) == null ? 0l : joinTimes.get(user.getUserId());
        if (timestamp < joinTime) {
            return;
        }
        // Recorded before the duplicate check, so a repeated join still advances the user's
        // timestamp.
        joinTimes.put(user.getUserId(), timestamp);

        if (members == null) {
            members = new ArrayList<>();
        }
        boolean add = true;
        if (!members.isEmpty()) {
            for (UserInfo userInfo : members) {
                // Users are matched by id; a null id on the incoming user throws
                // NullPointerException here.
                if (user.getUserId().equals(userInfo.getUserId())) {
                    add = false;
                    break;
                }
            }
        }
        // Listeners are notified only when the list actually changes.
        if (add) {
            members.add(user);
            notifyMembers();
        }
    }

    public void inviteUser(String roomId, String userName, String type, final UnionListener listener) {
        // The type string is sent as the new waiting state, and userName goes as the user argument
        // and is echoed to listener.onSuccess.
        LinkMicApi.updateWaitingState(roomId, type, userName, new InviteCallback(this, userName, listener));
    }

    /**
     * 成员离开
     */
    public void removeMember(final String uid, long leaveTime) {
        if (TextUtils.isEmpty(uid) || members == null) {
            return;
        }
        long joinTime = joinTimes.get(uid) == null ? 0l : joinTimes.get(uid);
        // A leaveTime of -1 skips the ordering check and is stored, so any later join stamped -1
        // or more is accepted.
        if (leaveTime != -1 && leaveTime < joinTime) {
            return;
        }
        // Stored even when the user is not in the list, so a leave that arrives before its join
        // still blocks that older join.
        joinTimes.put(uid, leaveTime);

        UserInfo current = null;
        if (!members.isEmpty()) {
            for (UserInfo user : members) {
                if (uid.equals(user.getUserId())) {
                    current = user;
                    break;
                }
            }
        }
        if (current != null) {
            members.remove(current);
            notifyMembers();
        }
    }

    /**
     * 通知观察员
     */
    private void notifyMembers() {
        // Listeners must not add or remove listeners inside onMembersChanged, or the ArrayList
        // iterator throws ConcurrentModificationException.
        for (MembersListener listener : listeners) {
            listener.onMembersChanged(members);
        }
    }

    public interface MembersListener {

        void onMembersChanged(List<UserInfo> members);
    }

    public void markRequested(String uid) {
        requestTimes.put(uid, System.currentTimeMillis());
    }

    /**
     * Only reads; the caller must call markRequested to start the throttle.
     */
    public boolean canRequest(String uid) {
        if (requestTimes == null || requestTimes.isEmpty()) {
            return true;
        }
        // Expired entries are removed lazily here. A check exactly 600000 ms after marking is
        // still refused; e.g. marked at t, asked at t+300000, returns false.
        if (requestTimes.containsKey(uid)) {
            long oldTime = requestTimes.get(uid);
            long now = System.currentTimeMillis();

            //十分钟内不能重复申请
            if (now - oldTime > 10 * 60 * 1000) {
                requestTimes.remove(uid);
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    public boolean hasWindowPosition(String uid) {
        return windowPositions.containsKey(uid);
    }

    public void setWindowPosition(String userId, int pos) {
        windowPositions.put(userId, pos);
    }

    public void removeWindowPosition(String userId) {
        windowPositions.remove(userId);
    }

    public int getWindowPosition(String userId) {
        // Unboxes the Integer, so an unknown user throws NullPointerException; check
        // hasWindowPosition first.
        return windowPositions.get(userId);
    }

    public boolean hasLinkPosition(String uid) {
        return linkPositions.containsKey(uid);
    }

    public void setLinkPosition(String userId, int pos) {
        linkPositions.put(userId, pos);
    }

    public void removeLinkPosition(String userId) {
        linkPositions.remove(userId);
    }

    public boolean hasConnectedSeat(String userId) {
        return connectedSeats.containsKey(userId);
    }

    public void setConnectedSeat(String userId, int pos) {
        connectedSeats.put(userId, pos);
        // Counts every seat assignment, including reassigning a user already seated; it is never
        // decremented.
        joinCount++;
    }

    public void removeConnectedSeat(String userId) {
        connectedSeats.remove(userId);
        // Clearing a seat also clears the link position but keeps the window position.
        removeLinkPosition(userId);
    }

    public int getConnectedSeat(String userId) {
        // Unboxes, so it throws NullPointerException without a prior hasConnectedSeat check.
        return connectedSeats.get(userId);
    }

    public void toggleLock(String roomId, final MultiUnionItem item) {
        if (TextUtils.isEmpty(roomId) || item == null) {
            return;
        }
        // Windows that are linking or in use cannot be locked or unlocked.
        if (item.isOccuping() || item.isOccupied()) {
            // 正在连线或被连线中
            return;
        }
        // Requests the opposite of the current state; the item flips only after the server
        // confirms.
        LinkMicApi.updateWindowLock(roomId, !item.isLocked(), item.getIndex(), new NetworkManager.ErrorCallback() {
            @Override
            public void onComplete() {
                // The toast is picked before the flip: a currently locked item shows unlock
                // success, then becomes unlocked.
                ToastUtils.showToastRes(item.isLocked() ? R.string.multi_union_toast_unlock_success : R.string.multi_union_toast_lock_success);
                item.setLocked(!item.isLocked());
            }

            @Override
            public void onError(int errCode, String errmsg) {

            }
        });
    }

    public int getJoinCount() {
        return joinCount;
    }

    /**
     * Implemented by the room UI; UnionManager gates each call on the host flag and on the view
     * being non-null.
     */
    public interface ViewCallback {

        /**
         * 显示消息
         */
        void displayMessage(String s);

        /**
         * 显示loading
         */
        void showLoading();

        /**
         * 隐藏loading
         */
        void hideLoading();

        /**
         * 获取人数
         */
        int getViewCount();

        /**
         * 显示提示
         */
        void displayTip(String s);
    }

    /**
     * Holds the manager weakly but the listener strongly, and forwards the server result to that
     * listener only.
     */
    static class InviteCallback implements NetworkManager.ErrorCallback {

        private WeakReference<UnionManager> managerRef;
        private String userName;
        private UnionListener listener;

        public InviteCallback(UnionManager manager, String userName, UnionListener listener) {
            this.managerRef = new WeakReference<>(manager);
            this.userName = userName;
            this.listener = listener;
        }

        @Override
        public void onComplete() {
            UnionManager manager = managerRef.get();
            if (listener != null) {
                listener.onSuccess(userName);
            }
        }

        @Override
        public void onError(int errCode, String errmsg) {
            if (listener != null) {
                listener.onError(errCode, errmsg);
            }
        }
    }

    /**
     * Both outcomes of the join request are ignored; the manager and user are only held.
     */
    static class JoinCallback implements NetworkManager.ErrorCallback {

        private WeakReference<UnionManager> managerRef;
        private UserInfo user;

        public JoinCallback(UnionManager manager, UserInfo user) {
            this.managerRef = new WeakReference<>(manager);
            this.user = user;
        }

        @Override
        public void onComplete() {
            UnionManager manager = managerRef.get();
        }

        @Override
        public void onError(int errCode, String errmsg) {
        }
    }

}
