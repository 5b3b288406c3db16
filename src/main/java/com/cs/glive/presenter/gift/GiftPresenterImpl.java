/*
 * Gift-view side of a live room. It owns the gift dialog and an activity panel. Before calling the
 * coin or amazing box API, it checks the network, the balance, sticker support and activity
 * conditions. Replies come to two static callbacks that hold this object only through a
 * WeakReference. On success they subtract the price from the cached balance, refresh the dialog,
 * broadcast the gift through the chat room and add task progress. On failure they show a toast or
 * the not-enough-currency flow. Quick gifts come from a confirmation dialog or from combo taps and
 * are addressed to the anchor user.
 */
package com.cs.glive.presenter.gift;

import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.AmazingBoxApi;
import com.cs.glive.api.CoinApi;
import com.cs.glive.app.act.anniversary.AnniversaryGiftDialog;
import com.cs.glive.app.amazingbox.AmazingBoxDrawResult;
import com.cs.glive.app.amazingbox.AmazingBoxOpenResult;
import com.cs.glive.app.live.bean.GiftInfo;
import com.cs.glive.app.live.bean.GiftSendRequest;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.bean.VirtualItemBean;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.GiftDialog;
import com.cs.glive.dialog.QuickGiftConfirmDialog;
import com.cs.glive.manager.ActTaskManager;
import com.cs.glive.manager.ChatRoomManager;
import com.cs.glive.manager.GiftListManager;
import com.cs.glive.manager.ItemCacheManager;
import com.cs.glive.network.session.SessionStore;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.utils.sensitive.SensitiveWordFilter;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftPresenterImpl implements GiftContract.GiftView {
    /**
     * Room side this view reports to; it also supplies the anchor id, player ids, the fragment
     * manager and the nested presenter used for tasks, recharge and activity details.
     */
    private GiftContract.GiftPresenter roomView;
    /**
     * Created lazily by showGiftDialog and set back to null by dismissGiftDialog, so callers check
     * it for null before use.
     */
    private GiftDialog giftDialog;
    /**
     * Counts successful sends per gift tag and keeps only the five most recently used tags; a
     * combo whose tag is evicted starts again from one.
     */
    private LruCache<String, Integer> sentCounts = new LruCache<>(5);
    /**
     * Copied into every coin gift request as the guest flag.
     */
    private boolean guestMode;
    private AnniversaryGiftDialog activityPanel;
    /**
     * Static, so the count from the last showGiftPanel call is shared across instances and read by
     * the static callbacks for analytics.
     */
    private static int giftBatchCount;

    public GiftPresenterImpl(GiftContract.GiftPresenter roomView, boolean guestMode) {
        this.roomView = roomView;
        this.guestMode = guestMode;
    }

    @Override
    public void releaseDialog() {
        // Only cancels the hide handler and drops the reference; dismiss is not called on the
        // dialog.
        dismissGiftDialog();
    }

    @Override
    public void onQuickGiftClicked(final GiftInfo gift) {
        // The stored flag is set when the user ticks hide in the confirmation dialog, and from
        // then on quick gifts skip the dialog.
        if (PrefsHelper.getInstance("common").getBoolean("quick_gift_not_tips")) {
            sendFirstGift(gift);
        } else {
            QuickGiftConfirmDialog.showDialog(roomView.getFragmentManager2(), gift.getGiftPrice(),
                    new QuickGiftConfirmDialog.Listener() {
                        @Override
                        public void onConfirm(boolean hide) {
                            // Object 2 marks the anchor and 1 a viewer; remark 1 means the hide
                            // box was ticked and 2 that it was not.
                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_cheap_gift_button_click")
                                    .setObject(roomView.isAnchorMode() ? "2" : "1").setRemark(hide ? "1" : "2"));
                            if (hide) {
                                PrefsHelper.getInstance("common").putBoolean("quick_gift_not_tips", true);
                            }
                            sendFirstGift(gift);
                        }

                        @Override
                        public void onCancel(boolean hide) {
                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_cheap_gift_button_click_cancel")
                                    .setObject(roomView.isAnchorMode() ? "2" : "1").setRemark(hide ? "1" : "2"));
                        }
                    });
        }
    }

    @Override
    public void onGiftDialogDismissed() {
        // Reopens the activity panel with a batch count of 2.
        showGiftPanel(2);
    }

    @Override
    public void showGiftPanel(int count) {
        // The gift dialog is hidden first; the count is stored in the static field for the
        // callbacks' analytics events.
        hideGiftDialog();
        giftBatchCount = count;
        activityPanel = AnniversaryGiftDialog.showDialog(roomView.getFragmentManager2(), count);
    }

    @Override
    public void sendQuickGift(GiftInfo gift) {
        // The tag is the user id followed by the current time in milliseconds, e.g. user 42 at
        // time 1000 gives "421000"; each quick send gets a new tag.
        String giftTag = UserProfile.getInstance().getUserId() + System.currentTimeMillis();
        // Loading is shown only when doSendGift passes its checks; GiftSendResultCallback.onError
        // clears it again.
        if (doSendGift(gift, giftTag, 1, 1, roomView.getAnchorUser(), false)) {
            if (activityPanel != null) {
                activityPanel.setLoading(true);
            }
        }
    }

    @Override
    public GiftDialog getGiftDialog() {
        return giftDialog;
    }

    @Override
    public void showGiftDialog(int curSex, int curFromSource, boolean checkEnterRoom, boolean hasPlayerId, UserInfo user) {
        // A dialog left over for a different receiver is discarded, so a fresh one is built below.
        if (giftDialog != null && !TextUtils.isEmpty(giftDialog.getRoomId()) &&
                !giftDialog.getRoomId().equals(user.getUserId())) {
            dismissGiftDialog();
        }
        if (giftDialog == null) {
            // This object registers itself for both the send and the select events of the new
            // dialog.
            giftDialog = new GiftDialog();
            giftDialog.setSendListener(this);
            giftDialog.setSelectListener(this);
        }

        // Without a user the dialog is created but not shown.
        if (user != null) {
            giftDialog.showGiftDialog(user.getUserId(), checkEnterRoom, curSex, curFromSource, hasPlayerId, user, roomView.getFragmentManager2());
        }
    }

    @Override
    public void pauseGiftDialog() {
        if (giftDialog != null) {
            giftDialog.onAfterInit();
        }
    }

    @Override
    public void dismissGiftDialog() {
        if (giftDialog != null) {
            giftDialog.cancelHideHandler();
            giftDialog = null;
        }
    }

    @Override
    public void onCoinsChanged(String coinType, long count) {
        if (giftDialog != null) {
            // The coin type argument is not used; the dialog's gold coin count is the one updated.
            giftDialog.updateCount("gold_coin", count);
        }
    }

    @Override
    public void handleGiftResult(boolean isPanelOpen, GiftInfo giftInfo, String response, String giftTag, int count, int comboCount, UserInfo user) {
        // Nothing is recorded unless there is both a gift and a receiver.
        if (giftInfo == null || user == null) {
            return ;
        }
        String tranSecret = null;
        try {
            JSONObject response1 = new JSONObject(response);
            tranSecret = response1.optString("tran_secret");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // optString returns an empty string for a missing key, so this return is reached only when
        // the response fails to parse.
        if (tranSecret == null) {
            return;
        }

        if (giftInfo.isGoldCoin()) {
            // Total spent: unit price times count, e.g. price 10 and count 3 give 30.
            int sendingCount = giftInfo.getGiftPrice() * count;
            // Coin spending counts toward the consumption task only when isPanelOpen is false,
            // which is what the success callback passes.
            if ( roomView.getPresenter() != null && !isPanelOpen) {
                roomView.getPresenter().addTaskProgress("COIN_CONSUMPTION_ACCUMULATE_COUNT", sendingCount);
            }
            // When the receiver is the anchor, the amount spent is added onto the profile's last
            // sync time value.
            if (roomView.getAnchorId().equals(user.getUserId())) {
                UserProfile us = UserProfile.getInstance();
                us.setLastSyncTime(us.getLastSyncTimeValue() + sendingCount);
            }
        }
        // The last argument is 2 for a panel send and 0 otherwise; the transaction secret from the
        // response goes with the gift message.
        ChatRoomManager.getInstance().sendLiveBeanMessage(giftInfo.getGiftId(), giftTag, count,
                comboCount, tranSecret, user , roomView.isMultiRoom(), isPanelOpen ? 2 : 0);
        // Every recorded gift adds its count to the overall sending task and to a per-gift task
        // keyed by gift id.
        if ( roomView.getPresenter() != null) {
            roomView.getPresenter().addTaskProgress("GIFT_SENDING_COUNT", count);
            roomView.getPresenter().addTaskProgressWithTag("FIX_GIFT_SENDING_COUNT", giftInfo.getGiftId(), count);
        }
    }

    @Override
    public void onCurrencyClicked(String action) {
        if (action == null) {
            return;
        }
        switch (action) {
            // Gold coins open recharge, while gem and fire open the first task of their activity
            // group.
            case "gold_coin":
                roomView.getPresenter().openRecharge();
                break;
                case "gem":
                case "fire":
                    // The analytics remark is 1 for fire and 2 for gem.
                    String category = "";
                        if (action.equals("fire")) {
                            category = "1";
                        } else if (action.equals("gem")) {
                            category = "2";
                        }
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_template_coin_numcli").setRemark(category));
                    String activityGroup = action == "fire" ? "FIRE_ACTIVITY" : "GEM_ACTIVITY";
                    List<String> activityIds = ActTaskManager.getInstance().getGroupTaskIds(activityGroup);
                    // If the group has no task, nothing opens and the gift dialog stays up.
                    if (activityIds != null && activityIds.size() > 0) {
                        roomView.getPresenter().showActDetail(activityIds.get(0), "4");
                        hideGiftDialog();
                    }
                    break;
        }
    }

    @Override
    public void onRechargeRequest() {
        roomView.onRechargeRequest();
    }

    @Override
    public void onGiftSelected(GiftInfo gift) {
        if (gift != null) {
            // Only a gift not paid in gold coins whose activity condition is enabled leads to its
            // activity detail, with source 3, and closes the dialog; other selections do nothing
            // here.
            if (!gift.isGoldCoin() && !TextUtils.isEmpty(gift.getActivityId()) &&
                    ActTaskManager.getInstance().isConditionEnabled(gift.getActivityId())) {
                roomView.getPresenter().showActDetail(gift.getActivityId(), "3");
                hideGiftDialog();
            }
        }
    }

    /**
     * Called from both reply callbacks; it hides the dialog's progress indicator only for animated
     * or amazing box gifts.
     */
    private void setSendingState(GiftInfo gift) {
        if (gift != null) {
            if ((gift.isAnimated() || gift.isAmazingBox()) && giftDialog != null) {
                giftDialog.setProgressVisible(View.GONE);
            }
        }
    }

    /**
     * Uses one unit of a bag item. After the network, amount and availability checks it lowers the
     * local amount, then asks the room presenter to consume the item with USE for gifts or
     * ACTIVATE for props. Returns true only when that consume request is made.
     */
    @Override
    public boolean onBagItemUse(final VirtualItemBean item) {
        if (item != null) {
            if (!DeviceInfo.isNetworkAvailable(LiveApplication.getInstance())) {
                ToastUtils.showToastRes(R.string.tip_not_network);
                return false;
            }
            int amount = item.getAmount();
            // An empty or negative stack cannot be used.
            if (amount <= 0) {
                return false;
            }
            String type = item.getCategory();
            if ("GIFT".equals(type)) {
                VirtualItemBean.AttachInfo attachInfo = item.getAttachInfo();
                // A gift item is refused when the gift list marks it unavailable for the current
                // anchor; an item without attach info passes this check.
                if (attachInfo != null && !GiftListManager.getInstance().isGiftAvailable(attachInfo.getGiftId(), roomView.getAnchorId())) {
                    String cantUseTips = LiveApplication.getInstance().getString(R.string.my_package_gift_can_not_use);
                    ToastUtils.showToast(cantUseTips);
                    return false;
                }
            }
            // The amount drops locally before any server call. For example, 1 becomes 0, so the
            // item leaves the cache and the package selection is cleared; 3 becomes 2, so the gift
            // grid is refreshed.
            item.setAmount(--amount);
            if (amount <= 0) {
                ItemCacheManager.getInstance().removeFromList(item);
                if (giftDialog != null) {
                    giftDialog.clearPackageSelection();
                }
            } else if (giftDialog != null) {
                giftDialog.refreshGifts();
            }
            String action = null;
            JSONObject extra = null;
            switch (type) {
                case "GIFT":
                    action = "USE";
                    VirtualItemBean.AttachInfo attachInfo = item.getAttachInfo();
                    if (attachInfo != null) {
                        try {
                            // The extra payload is a one-unit send request to the anchor's player
                            // id, serialized with Gson and parsed back as JSON; on a parse error
                            // extra stays null.
                            extra = new JSONObject(GsonUtils.toJson(new GiftSendRequest(roomView.getPlayerId(roomView.getAnchorId()),
                                    attachInfo.getGiftId(), attachInfo.getGiftPrice(), 1, UserProfile.getInstance().getUserId())));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String giftId = attachInfo.getGiftId();
                        if (!TextUtils.isEmpty(giftId)) {
                            GiftInfo gift = GiftListManager.getInstance().getGiftById(giftId);
                            // Animated gifts close the gift dialog; other gifts leave it open.
                            if (gift != null && gift.isAnimated()) {
                                hideGiftDialog();
                            }
                        }
                    }
                    break;
                case "PROP":
                    action = "ACTIVATE";
                    break;
            }

            if (action != null) {
                roomView.getPresenter().consumeItem(true, action, item, extra, null);
                return true;
            }
        }

        return false;
    }

    /**
     * h carries the combo count, or 1 for magic boxes. For gold coins, 1 shows the toast and opens
     * recharge, while later combo taps only show the toast. Other currencies go to the room's
     * onCurrencyNotEnough. The dialog's combo is reset in every case.
     */
    private void handleNotEnoughCoins(GiftInfo gift, int h) {
            if (gift.isGoldCoin()) {
                if ( h == 1) {
                    ToastUtils.showToastRes(R.string.live_coins_not_enough);
                    roomView.getPresenter().openRecharge();
                } else {
                    ToastUtils.showToastRes(R.string.live_coins_not_enough);
                }
            } else {
                roomView.onCurrencyNotEnough(gift);
            }
            if (giftDialog != null) {
                giftDialog.resetCombo();
            }
    }

    private void updateBalance(String srcVcoinName, long balance) {
        // The shared profile is updated first; the dialog is updated only while it is attached.
        UserProfile.getInstance().setBalance(srcVcoinName, balance);
        if (giftDialog != null && giftDialog.isAdded()) {
            giftDialog.updateCount(srcVcoinName, balance);
        }
    }

    private boolean checkNetwork() {
        if (!DeviceInfo.isNetworkAvailable(LiveApplication.getInstance())) {
            ToastUtils.showToastRes(R.string.tip_not_network);
            return false;
        }
        return true;
    }

    @Override
    public void onComboFinished() {
        //do nothing
    }

    @Override
    public boolean sendGift(GiftInfo gift, String giftTag, int count, int comboCount, UserInfo user) {
        // A receiver with no icon in this room counts as invalid: the dialog closes and nothing is
        // sent.
        if (user == null ||
                TextUtils.isEmpty(roomView.getUserIcon(user.getUserId())) ||
                gift == null) {
            hideGiftDialog();
            return false;
        }

        return doSendGift(gift, giftTag, count, comboCount, user, false);
    }

    @Override
    public boolean sendMagicBox(GiftInfo gift) {
        if (gift == null || !checkNetwork()) {
            return false;
        }

        int fee = gift.getGiftPrice();
        // One box is bought, so the balance is compared with the unit price alone.
        long currentCoins = UserProfile.getInstance().getBalance(gift.getSrcVcoinName());
        if (currentCoins < fee) {
            handleNotEnoughCoins(gift, 1);
            return false;
        }

        // No balance is subtracted here; MagicBoxSendCallback does that on success.
        AmazingBoxApi.openAmazingBox(roomView.getPlayerId(roomView.getAnchorId()), gift.getGiftId(),
                new MagicBoxSendCallback(this, gift));
        return true;
    }

    /**
     * Runs its checks in this order: receiver and gift present with a known icon, then network,
     * sticker support, activity condition and balance. It returns false at the first failure,
     * which is how callers such as sendQuickGift decide what to show. Otherwise it starts the coin
     * transfer and returns true before the reply arrives.
     */
    private boolean doSendGift(GiftInfo gift, String giftTag, int count, int comboCount, UserInfo user, boolean isQuickGift) {
        if (user == null ||
                TextUtils.isEmpty(roomView.getUserIcon(user.getUserId())) ||
                gift == null) {
            return false;
        }

        if (!checkNetwork()) {
            return false;
        }

        if (gift.isStickerAnimate() && !roomView.isStickerAllowed()) {
            ToastUtils.showToastRes(R.string.anchor_not_support_sticker_gift);
            return false;
        }

        //拦截不同类型礼物处理特殊活动
        if (!TextUtils.isEmpty(gift.getActivityId()) && ActTaskManager.getInstance().isConditionEnabled(gift.getActivityId())) {
            // A gift tied to an enabled activity condition opens that activity's detail with
            // source 3 and reports failure instead of sending.
            roomView.getPresenter().showActDetail(gift.getActivityId(), "3");
            return false;
        }

        // The quick flag only affects this analytics event.
        if (isQuickGift) {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_cheap_gift").setRemark(gift.getGiftName()).setObject(roomView.isAnchorMode() ? "2" : "1"));
        }
        if (!TextUtils.isEmpty(gift.getGiftId())) {
            //扣除金币
            int unitFee = gift.getGiftPrice();
            // Fee for the whole batch, e.g. price 10 and count 5 give 50; here it is only
            // compared, and the cached balance is reduced in the success callback.
            int fee = unitFee * count;
            String srcVcoinName = gift.getSrcVcoinName();
            String targetVcoinName = gift.getTargetVcoinName();
            long currentCoins = UserProfile.getInstance().getBalance(srcVcoinName);
            if (currentCoins < fee) {
                // The combo count decides in handleNotEnoughCoins whether recharge opens.
                handleNotEnoughCoins(gift, comboCount);
                return false;
            }
            // The request body carries the anchor's player id, unit price, count, sender, guest
            // flag, live type and the filtered panel message.
            GiftSendRequest request = new GiftSendRequest(roomView.getPlayerId(roomView.getAnchorId()), gift.getGiftId(), unitFee, count,
                            UserProfile.getInstance().getUserId(), guestMode, getLiveType(), getLocationInfo());

            // A receiver without an id falls back to the anchor; this id is used only in the
            // receive description text.
            String receiverId = TextUtils.isEmpty(user.getUserId()) ? roomView.getAnchorId() : user.getUserId();

            // The full fee is sent with both currency names, and the reply goes to
            // GiftSendResultCallback, which holds this object weakly.
            CoinApi.sendGift(SessionStore.getToken(), srcVcoinName, targetVcoinName, fee,
                    "Send Gift",
                    UserProfile.getInstance().getUserId() + " send " + count + " " + gift.getGiftName(),
                    "Receive Gift",
                    receiverId + " receive " + count + " " + gift.getGiftName(),
                    GsonUtils.toJson(request),
                    false, new GiftSendResultCallback(this, gift, giftTag, count, comboCount, user),
                    "1",
                        gift.getGiftId());
        }

        return true;
    }


    /**
     * A game room takes precedence over a multi room: GAME, else MULTI_CLIENT_LINK_MIC, else
     * CAMERA.
     */
    private String getLiveType() {
        boolean isGameRoom = roomView.isGameRoom();
        String liveType;
        if (isGameRoom) {
            liveType = "GAME";
        } else {
            boolean isMultiRoom = roomView.isMultiRoom();
            liveType = isMultiRoom ? "MULTI_CLIENT_LINK_MIC" : "CAMERA";
        }
        return liveType;
    }

    /**
     * Returns the activity panel's message with sensitive words replaced by "*", or an empty
     * string when there is no panel.
     */
    private String getLocationInfo() {
        String msg = "";
        if (activityPanel != null) {
            msg = activityPanel.getMessage();
            msg = SensitiveWordFilter.getInstance().replaceSensitiveWords(msg, 1, "*");
        }
        return msg;
    }

    @Override
    public void onComboIncreased(GiftInfo gift, String giftTag, int comboCount) {
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_cheap_gift_button_click_combo")
                .setObject(roomView.isAnchorMode() ? "2" : "1"));
        // Each combo tap sends one unit under the combo's existing tag; if the checks fail,
        // onGiftFailed is reported at once.
        roomView.onGiftStart();
        if (!doSendGift(gift, giftTag, 1, comboCount, roomView.getAnchorUser(), true)) {
            roomView.onGiftFailed();
        }
    }

    @Override
    public void onBagItemSelected(VirtualItemBean item) {
    }

    private void sendFirstGift(GiftInfo gift) {
        if (gift != null) {
            roomView.onGiftStart();
            String giftTag = UserProfile.getInstance().getUserId() + System.currentTimeMillis();
            // Success is reported here only for gifts without animation whose send passed its
            // checks; animated gifts are not reported here.
            if (doSendGift(gift, giftTag, 1, 1, roomView.getAnchorUser(), true)
                    && gift.isNoAnimate()) {
                roomView.onGiftSendSuccess(gift, giftTag);
            }
        }
    }

    @Override
    public void hideGiftDialog() {
        // Unlike dismissGiftDialog, this keeps the giftDialog reference.
        if (giftDialog != null) {
            giftDialog.dismiss();
        }
    }

    public void dismissActivityPanel() {
        if (activityPanel != null) {
            activityPanel.dismiss();
        }
    }

    /**
     * Holds this object only through a WeakReference; analytics are tracked even after it is gone,
     * but the other work is skipped.
     */
    static class MagicBoxSendCallback implements AmazingBoxApi.AmazingBoxCallback {
        private WeakReference<GiftPresenterImpl> presenterRef;
        private GiftInfo gift;

        public MagicBoxSendCallback(GiftPresenterImpl presenter, GiftInfo giftInfo) {
            presenterRef = new WeakReference<>(presenter);
            this.gift = giftInfo;
        }

        @Override
        public void onAmazingBoxOpened(AmazingBoxDrawResult drawResult, JSONObject extra) {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_magic_box_send_sucess").setObject(gift.getGiftId()));
            GiftPresenterImpl presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            presenter.setSendingState(gift);
            String srcVcoinName = gift.getSrcVcoinName();
            // Subtracts one box price from the cached balance and clamps at zero, e.g. 30 minus 50
            // gives 0.
            long balance = UserProfile.getInstance().getBalance(srcVcoinName) - gift.getGiftPrice();
            if (balance < 0) {
                balance = 0;
            }
            presenter.updateBalance(srcVcoinName, balance);
            presenter.hideGiftDialog();
            // A sure draw with extra data is broadcast through the chat room as an open result;
            // otherwise the result is shown locally with the user's summary.
            if (drawResult.isSureDraw() && extra != null) {
                AmazingBoxOpenResult openResult = new AmazingBoxOpenResult();
                openResult.setBoxId(drawResult.getDrawId());
                openResult.setOpenResult(extra.toString());
                ChatRoomManager.getInstance().sendBanNotice(GsonUtils.toJson(openResult));
            } else {
                presenter.roomView.getPresenter().showAmazingBoxResult(drawResult, UserProfile.getInstance().toSummary());
            }
        }

        @Override
        public void onAmazingBoxFailed(int errorCode, String errorDesc) {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_magic_box_send_fail").setObject(gift.getGiftId()).setRemark(errorDesc));
            GiftPresenterImpl presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            presenter.setSendingState(gift);
            if (presenter.giftDialog != null) {
                presenter.giftDialog.registerCoinListener();
            }
            // A server shortage is handled like a first send with 1, so a gold coin shortage opens
            // recharge.
            if ("BALANCE_NO_ENOUGH".equals(errorDesc)) {
                presenter.handleNotEnoughCoins(gift, 1);
            } else {
                String errorMsg = LiveApplication.getInstance().getString(R.string.send_amazing_box_fail);
                ToastUtils.showToast(errorMsg);
            }
        }
    }

    static class GiftSendResultCallback implements CoinApi.GiftSendCallback {
        private WeakReference<GiftPresenterImpl> presenterRef;
        private GiftInfo gift;
        private String giftTag;
        private int count;
        private int comboCount;
        private UserInfo receiver;

        private GiftSendResultCallback(GiftPresenterImpl presenter, GiftInfo gift, String giftTag, int count, int comboCount, UserInfo receiver) {
            presenterRef = new WeakReference<>(presenter);
            this.gift = gift;
            this.giftTag = giftTag;
            this.count = count;
            this.comboCount = comboCount;
            this.receiver = receiver;
        }

        @Override
        public void onSuccess(String serialNo, String traceNo, String extra) {
            GiftPresenterImpl presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            presenter.setSendingState(gift);

            // Counts successes under this tag, e.g. the third success for one tag gives 3; that
            // total, not the stored comboCount, goes to handleGiftResult.
            Integer totalComboCount = presenter.sentCounts.get(giftTag);
            if (totalComboCount == null) {
                totalComboCount = 0;
            }
            totalComboCount += 1;
            presenter.sentCounts.put(giftTag, totalComboCount);

            int unitFee = gift.getGiftPrice();
            int fee = unitFee * count;

            String srcVcoinName = gift.getSrcVcoinName();
            // Subtracts price times count from the cached balance and clamps at zero.
            long balance = UserProfile.getInstance().getBalance(srcVcoinName) - fee;
            if (balance < 0) {
                balance = 0;
            }
            presenter.updateBalance(srcVcoinName, balance);
            if (gift.isAnimated()) {
                presenter.hideGiftDialog();
            }
            presenter.dismissActivityPanel();
            // isPanelOpen is false here, so gold coin spending counts toward the consumption task
            // and the chat message gets 0.
            presenter.handleGiftResult(false, gift, extra, giftTag, count, totalComboCount, receiver);

            String event = null;
            if (gift.isAnniversaryActivity()) {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_weekly_gift_send_sucess")
                        .setObject(giftBatchCount + ""));
            }
            // A game room has a single event; in a multi room the event tells whether the sender
            // is the anchor, the receiver is the anchor, or the receiver is a guest; other rooms
            // track no event here.
            if (presenter.roomView.isGameRoom()) {
                event = "a000_room_game_gift_send";
            } else if (presenter.roomView.isMultiRoom()) {
                if (UserProfile.getInstance().isCurrentUser(presenter.roomView.getAnchorId())) {
                    event = "a000_multi_gift_send";
                } else if (receiver != null && !TextUtils.isEmpty(receiver.getUserId()) &&
                        receiver.getUserId().equals(presenter.roomView.getAnchorId())) {
                    event = "a000_multi_gift_anchor";
                } else {
                    event = "a000_multi_gift_guests";
                }
            }
            if (!TextUtils.isEmpty(event)) {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(event).setObject(gift.getGiftId()));
            }
        }

        @Override
        public void onError(int errorCode, String errorDesc) {
            GiftPresenterImpl presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            presenter.setSendingState(gift);
            if ("BALANCE_NO_ENOUGH".equals(errorDesc)) {
                // The comboCount from the original send decides whether recharge opens.
                presenter.handleNotEnoughCoins(gift, comboCount);
            } else {
                String errorMsg = LiveApplication.getInstance().getString(R.string.send_gift_fail);
                ToastUtils.showToast(errorMsg);
            }
            if (presenter.giftDialog != null) {
                presenter.giftDialog.registerCoinListener();
            }
            if (presenter.activityPanel != null) {
                // Clears the loading state that sendQuickGift set on the panel.
                presenter.activityPanel.setLoading(false);
            }
            if (presenter.roomView.isGameRoom()) {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_room_game_gift_send")
                        .setObject(gift.getGiftId()));
            }
            if (gift.isAnniversaryActivity()) {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_weekly_gift_send_fail")
                        .setObject(giftBatchCount + "").setRemark(errorDesc));
            }
        }
    }
}
