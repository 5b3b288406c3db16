/*
 * Lists the user's bank cards and, in withdraw mode, sends a withdrawal of a diamond amount to the
 * card the user picks. The "from" extra chooses the mode. With 1 it uses the card list and amount
 * that startForWithdraw packed into the intent; with 2 it hides the next button and fetches cards
 * through BankCardApi; any other value leaves the list without an adapter. Picking a card stores
 * its id in preferences, and updateDefaultCard later reads that id to preselect the card. Adding a
 * card goes through WithdrawAddAccountActivity with request code 101, and its return reloads the
 * list through onListLoaded.
 */
package com.cs.glive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.api.BankCardApi;
import com.cs.glive.api.WithdrawApi;
import com.cs.glive.app.callback.ListCallback;
import com.cs.glive.app.live.adapter.BankCardAdapter;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.common.CommonConfig;
import com.cs.glive.common.level.BankCard;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.ConfirmDialog;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.utils.ClickFilter;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.dialog.CustomDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class WithdrawCardListActivity extends BaseAppCompatActivity implements View.OnClickListener,
        ListCallback<BankCard>, WithdrawApi.WithdrawCallback, BankCardApi.BankCardChooseCallback,
        BankCardAdapter.OnCardSelectListener, NormalHeadLayout.OnNormalHeadClickListener {

    private static final String TAG = "WithdrawCardListActivity";
    private RecyclerView cardListView;
    private BankCardAdapter cardAdapter;
    /**
     * Set only in withdraw mode; it stays 0 when the cards come from the server.
     */
    private int diamondAmount;
    private TextView nextButton;
    /**
     * Set only by onCardSelected; while it is empty the next button does nothing.
     */
    private String selectedCardId;
    /**
     * Keeps the add-card prompt to at most one showing per activity instance, however many empty
     * lists arrive.
     */
    private boolean hasShownAddCardTips;
    private BlankLayout blankLayout;

    private static final int FROM_SOURCE = 2;
    private static final int FROM_WITHDRAW = 1;
    private int fromType;

    /**
     * Passes only the mode, with no card list or amount; with from equal to 2 the cards are
     * fetched from the server.
     */
    public static void startFromSource(Context context, int from) {
        Intent intent = new Intent(context, WithdrawCardListActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * The cards travel as a JSON string extra and are parsed back in onFansGiftReceived; the
     * request code goes only to startActivityForResult and is not stored as an extra.
     */
    public static void startForWithdraw(Activity callerActivity, int diamondAmount, List<BankCard> borrowedCards, int requestCode, int from) {
        Intent intent = new Intent(callerActivity, WithdrawCardListActivity.class);
        intent.putExtra("bank_card_list", GsonUtils.toJson(borrowedCards));
        intent.putExtra("diamond_amount", diamondAmount);
        intent.putExtra("from", from);
        callerActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_card_list);
        fromType = getIntent().getIntExtra("from", 0);
        // onComplete must run first, because it binds cardListView and nextButton, which
        // onFansGiftReceived uses.
        onComplete();
        onFansGiftReceived();
    }

    private void onComplete() {
        NormalHeadLayout headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        cardListView = (RecyclerView) findViewById(R.id.rcv_card_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        cardListView.setLayoutManager(layoutManager);
        blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
        blankLayout.setVisibility(View.INVISIBLE);
    }

    private void onFansGiftReceived() {
        if (fromType == FROM_WITHDRAW) {
            String borrowedCardsString = getIntent().getStringExtra("bank_card_list");
            // The anonymous TypeToken subclass keeps the generic type List<BankCard> so Gson
            // builds BankCard elements.
            List<BankCard> cards = GsonUtils.fromJsonList(borrowedCardsString,
                    new TypeToken<List<BankCard>>() {
                    }.getType());
            diamondAmount = getIntent().getIntExtra("diamond_amount", 0);
            cardAdapter = new BankCardAdapter(this, cards, this);
            cardListView.setAdapter(cardAdapter);
            updateDefaultCard(cards);
        } else if (fromType == FROM_SOURCE) {
            nextButton.setVisibility(View.GONE);
            BankCardApi.getBankCards(this);
        }
    }

    /**
     * Picks the card to highlight: the last id saved in preferences, or else the first card's id,
     * e.g. no saved id and cards A, B selects A. With no saved id and an empty or null list the id
     * stays empty and is still passed to the adapter; before an adapter exists nothing happens.
     */
    private void updateDefaultCard(List<BankCard> cardList) {
        String defaultCardId = UserProfile.getInstance().getPrefs().getString("key_latest_used_bank_card_id");
        if (TextUtils.isEmpty(defaultCardId)) {
            if (cardList != null && !cardList.isEmpty()) {
                BankCard card = cardList.get(0);
                if (card != null) {
                    defaultCardId = card.getCardId();
                }
            }
        }
        if (cardAdapter != null) {
            cardAdapter.selectCard(defaultCardId);
            cardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                if (ClickFilter.isRapidClick()) {
                    return;
                }
                // Blocks a withdrawal when no card has been chosen.
                if (TextUtils.isEmpty(selectedCardId)) {
                    return;
                }
                // The loading dialog stays until onWithdrawSuccess or onWithdrawFailed dismisses
                // it.
                showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND, false, true);
                WithdrawApi.withdraw("MANUAL", selectedCardId, diamondAmount, this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the code used on both routes into WithdrawAddAccountActivity; the list is
        // refetched whatever the result code, so a cancelled add also reloads.
        if (requestCode == 101) {
            BankCardApi.getBankCards(this);
        }
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        switch (clickIndex) {
            case LEFT:
                finish();
                break;
            case RIGHT:
                WithdrawAddAccountActivity.startForResultWithAmount(this, diamondAmount, 101);
                break;
        }
    }

    @Override
    public void onCardSelected(String cardId) {
        selectedCardId = cardId;
        UserProfile.getInstance().getPrefs().putString("key_latest_used_bank_card_id", cardId);
        BankCardApi.chooseBankCard(cardId, this);
        EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_withdraw_bank"));
    }

    @Override
    public void onPageChanged(int position) {

    }

    @Override
    public void onListLoaded(ArrayList<BankCard> list) {
        // Reuses an existing adapter, so a reload after adding a card replaces the cards in place.
        if (cardAdapter != null) {
            cardAdapter.setCards(list);
        } else {
            cardAdapter = new BankCardAdapter(this, list, this);
            cardListView.setAdapter(cardAdapter);
        }
        // An empty list shows the add-card prompt the first time, plus the blank layout; the
        // prompt's positive button opens the add screen with request code 101.
        if (list.isEmpty()) {
            if (!hasShownAddCardTips) {
                new ConfirmDialog.ConfirmParams().setIconRes(R.drawable.img_diamond_bankcard)
                        .setTitleRes(R.string.my_diamonds_add_bank_card_tips_title).
                        setContentRes(R.string.my_diamonds_add_bank_card_tips_content)
                        .setPositiveRes(R.string.my_diamonds_add_bank_card_tips_ok)
                        .setNegativeRes(0).setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onPositive() {
                        WithdrawAddAccountActivity.startForResult(WithdrawCardListActivity.this, 101);
                    }

                    @Override
                    public void onNegative() {

                    }
                }).show(getFragmentManager());
                hasShownAddCardTips = true;
                EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("f000_withdraw_show"));
            }
            getPresenter();
        } else {
            hideEmpty();
        }
        // Runs for empty lists too, so the saved id still reaches the adapter.
        updateDefaultCard(list);
    }

    @Override
    public void onWithdrawSuccess(String tip, int coins) {
        dismissLoading();
        // A zero nobleLevel skips the division; integer arithmetic truncates, e.g. coins 3 and
        // nobleLevel 40 subtract 300/40 = 7 from fanCount.
        if (CommonConfig.nobleLevel != 0) {
            CommonConfig.fanCount -= (coins * 100 / CommonConfig.nobleLevel);
        }
        // Saved again here so the card used for this successful withdrawal is preselected next
        // time.
        UserProfile.getInstance().getPrefs().putString("key_latest_used_bank_card_id", selectedCardId);
        // Both the positive button and the Back key finish the activity; returning true from onKey
        // consumes Back so the dialog does not also handle it.
        new ConfirmDialog.ConfirmParams().setIconRes(R.drawable.pic_withdraw_done)
                .setTitleRes(R.string.withdraw_done_congratulation)
                .setContentRes(R.string.withdraw_done_tips).setSubContent(tip).
                setPositiveRes(R.string.withdraw_done_finish).setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onPositive() {
                finish();
            }

            @Override
            public void onNegative() {

            }
        }).setKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    return true;
                } else {
                    return false;
                }
            }
        }).show(getFragmentManager());
    }

    @Override
    public void onWithdrawFailed(int code, String msg) {
        dismissLoading();
        // WITHDRAW_FORBIDDEN also shows a dialog, but only while the activity is alive; every
        // failure, forbidden included, ends with the generic failure toast.
        switch (msg) {
            case "WITHDRAW_FORBIDDEN":
                if (SystemHelper.isActivityAlive(this)) {
                    CustomDialog dialog = new CustomDialog(this);
                    dialog.show();
                    dialog.addTitleAndMessage(getResources().getString(R.string.notification), getResources().getString(R.string.frozen_account_tip));
                    dialog.setPositiveButton(getResources().getString(R.string.confirm), null);
                    dialog.setNegativeVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }

        ToastUtils.showToastRes(R.string.withdraw_fail);

    }

    /**
     * This method and onError only log and record an analytics event; neither changes the UI or
     * the selected card.
     */
    @Override
    public void onBannersFailed() {
        LogUtils.logDebug(TAG, "onSetDefaultBankCardSuccess");
        EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("a000_bank_add_sucess"));
    }

    @Override
    public void onError(int code, String msg) {
        LogUtils.logDebug(TAG, "onSetDefaultBankCardFailed", code, msg);
        EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("u000_bank_add_fail").setExtra(code + " " + msg));
    }

    /**
     * Shows the blank layout with the no-record image; hideEmpty hides it again once cards arrive.
     */
    private void getPresenter() {
        blankLayout.setVisibility(View.VISIBLE);
        blankLayout.updateBackground(R.drawable.img_blank_norecord, R.string.empty_string);
    }

    private void hideEmpty() {
        blankLayout.setVisibility(View.GONE);
    }
}
