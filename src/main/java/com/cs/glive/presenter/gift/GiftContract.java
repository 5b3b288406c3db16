/*
 * Pairs the two sides of gift sending in a room. GiftView is the gift-handling side, and it also
 * takes combo, send and select callbacks from the combo view and the gift dialog. GiftPresenter
 * extends the room host and room context and is the room side that GiftView reports back to. It is
 * told about recharge requests, the start of a send, success, failure, and a shortage of a
 * currency other than gold coins.
 */
package com.cs.glive.presenter.gift;

import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.app.live.bean.GiftInfo;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.view.QuickGiftComboView;
import com.cs.glive.dialog.GiftDialog;
import com.cs.glive.presenter.LiveRoomContext;

public interface GiftContract {
    interface GiftView extends QuickGiftComboView.ComboListener, GiftDialog.GiftSendListener, GiftDialog.GiftSelectListener {
        void showGiftPanel(int count);

        void sendQuickGift(GiftInfo gift);

        void showGiftDialog(int curSex, int curFromSource, boolean checkEnterRoom, boolean hasPlayerId, UserInfo user);

        GiftDialog getGiftDialog();

        void hideGiftDialog();

        void dismissGiftDialog();

        /**
         * The implementation reads the first flag as whether the send came from the panel, not as
         * a success flag.
         */
        void handleGiftResult(boolean success, GiftInfo giftInfo, String response, String giftTag, int count, int comboCount, UserInfo userInfo);

        void onCoinsChanged(String coinType, long count);

        void onQuickGiftClicked(GiftInfo gift);

        void releaseDialog();

        void pauseGiftDialog();
    }

    interface GiftPresenter extends LiveViewHost, LiveRoomContext {
        void onRechargeRequest();

        void onGiftStart();

        void onGiftSendSuccess(GiftInfo gift, String giftTag);

        void onGiftFailed();

        void onCurrencyNotEnough(GiftInfo gift);

        GiftView getGiftView();
    }
}
