/*
 * Lists recharge products as coin rows, starts a purchase when a row is tapped, and handles the
 * payment results as the GooglePayListener. Binding stores each product as its row's tag. A tap
 * reads that tag, passes a throttle, gets an access token from the account SDK, then calls
 * product.pay with the values given at construction, passing this adapter as the listener. The
 * success and failure callbacks dismiss the host's loading indicator, report the payment info and
 * track an analytics event. The host activity must be a BaseAppCompatActivity, because both
 * callbacks cast it before any check.
 */
package com.cs.glive.app.live.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.app.live.bean.PayProvider;
import com.cs.glive.common.analytics2.AfEvents;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.MediumTextView;
import com.cs.glive.view.dialog.CustomDialog;
import com.tortetix.gomopay.googlepay.core.GooglePayResult;
import com.tortetix.gomopay.googlepay.listener.GooglePayListener;
import com.tortetix.gomopay.model.PayRequest;
import com.tortetix.gomopay.model.PaymentInfo;
import com.tortetix.liveaccountsdk.AccountSdk;
import com.tortetix.liveaccountsdk.TokenCallback;

import java.util.List;

public class CoinsAdapter extends RecyclerView.Adapter implements GooglePayListener {

    private Activity activity;
    /**
     * A raw list whose elements must be PayProvider.RechargeProduct, since binding casts each one.
     */
    private List coinItems;
    private String liveId = "";
    private String anchorId = "";
    private String source = "";
    /**
     * Chooses the row style in bindItem and is passed on to product.pay. It must be non-null,
     * because bindItem calls equals on it.
     */
    private String paymentType = "";

    public CoinsAdapter(Activity activity, List coinItems, String liveId, String anchorId, String source, String paymentType) {
        this.activity = activity;
        this.coinItems = coinItems;
        this.liveId = liveId;
        this.anchorId = anchorId;
        this.source = source;
        this.paymentType = paymentType;
    }

    public CoinsAdapter.CoinsViewHolder newHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_line_coins, parent, false);
        return new CoinsAdapter.CoinsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast happens before the instanceof check, so an element of any other type throws no
        // matter which holder is given.
        PayProvider.RechargeProduct item = (PayProvider.RechargeProduct) coinItems.get(position);
        if(holder instanceof CoinsAdapter.CoinsViewHolder) {
            ((CoinsAdapter.CoinsViewHolder)holder).bindItem(item);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return coinItems == null ? 0 : coinItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newHolder(parent, viewType);
    }

    private class CoinsViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;

        private ImageView label;

        private TextView content;

        private TextView name;

        private MediumTextView price;

        private TextView giftText;

        CoinsViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            label = (ImageView) itemView.findViewById(R.id.label);
            content = (TextView) itemView.findViewById(R.id.content);
            name = (TextView) itemView.findViewById(R.id.name);
            price = (MediumTextView) itemView.findViewById(R.id.price);
            giftText = (TextView) itemView.findViewById(R.id.activity_gift);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the shared throttle refuses, the tap is dropped, so quick repeated taps
                    // do not start several payments.
                    if (!ActionThrottle.getInstance().tryAcquire()) {
                        return;
                    }

                    // The tag is read at tap time, so the product is whichever one bindItem last
                    // attached to this recycled row.
                    final PayProvider.RechargeProduct product = (PayProvider.RechargeProduct) itemView.getTag();
                    final TokenCallback callback = new TokenCallback() {
                        @Override
                        public void onSuccess(String token) {
                            // Payment starts only after a token arrives. Passing the adapter as
                            // listener routes the result to onPaySuccess or onPayFailure below.
                            product.pay(token, liveId, anchorId, source, paymentType,  activity, CoinsAdapter.this);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            // When no token can be obtained, the error goes to ErrorHandler and no
                            // payment is started.
                            ErrorHandler.handleErrorCode(errorCode, message);
                        }
                    };

                    AccountSdk.getAccessToken(callback);
                }
            });
        }


        public void bindItem(PayProvider.RechargeProduct product) {
            // Prepaid-card rows show a "1 USD = N coins" line, a visible content view and a "Go"
            // price with no bonus text. All other rows show the coin image, the coin amount, the
            // readable price and an optional bonus.
            if(paymentType.equals("PREPAID_CARD")) {
                ImageLoader.loadImage(activity, "", icon);

                String lableUrl = product.getLabelUrl();
                if(!TextUtils.isEmpty(lableUrl)) {
                    label.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(activity, lableUrl, label);
                } else {
                    // INVISIBLE rather than GONE keeps the label's space, so rows line up whether
                    // or not they have a label.
                    label.setVisibility(View.INVISIBLE);
                }

                String coins = String.format(activity.getString(R.string.amount_coins),product.getGoldCoin());
                name.setText("1 USD = " + coins);

                content.setVisibility(View.VISIBLE);
                price.setText("Go");
                price.setEffectEnabled(false);
                // The bonus text is cleared because this holder may be reused from a row that
                // showed a bonus.
                giftText.setText("");
            } else {
                ImageLoader.loadImage(activity, product.getCoinImgUrl(), icon);

                String lableUrl = product.getLabelUrl();
                if(!TextUtils.isEmpty(lableUrl)) {
                    label.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(activity, lableUrl, label);
                } else {
                    label.setVisibility(View.INVISIBLE);
                }

                price.setEffectEnabled(false);

                name.setText(String.format(activity.getString(R.string.amount_coins), product.getGoldCoin()));
                // The content view is used only by prepaid-card rows, so it is removed from layout
                // here.
                content.setVisibility(View.GONE);

                // Prepending "" turns the value of getPriceReadable() into text for setText.
                price.setText("" + product.getPriceReadable());

                // A bonus appears only when the give-away amount is above zero. It is formatted
                // like the main amount with a leading " + ". Zero clears the text so a recycled
                // row loses its old bonus.
                if(product.getGiveAwayGoldCoin() > 0) {
                    giftText.setText(" + " + String.format(activity.getString(R.string.amount_coins), product.getGiveAwayGoldCoin()));
                } else {
                    giftText.setText("");
                }
            }
            // The tag is set last and is what the click handler reads to know which product to
            // buy.
            itemView.setTag(product);
        }
    }

    @Override
    public void onOrderSuccess(PayRequest payRequest) {
        // Order creation is only logged. The UI reacts only to the pay callbacks.
        LogUtils.logDebug("pay_log", "onOrderSuccess: " + payRequest.toString());
    }

    @Override
    public void onPaySuccess(PayRequest payRequest) {
        ((BaseAppCompatActivity)activity).dismissLoading();
        ToastUtils.showToastRes(R.string.pay_success);
        LogUtils.logDebug("pay_log", "onPaySuccess: " + payRequest.toString());

        // Tracks the purchase for the current user with the amount and the local-currency flag
        // from the request.
        AfEvents.trackPurchase(UserProfile.getInstance().getUserId(), payRequest.getAmount(), payRequest.getUseLocalCurrency());
        FirehoseReporter.reportPayApi(payRequest.getPaymentInfo());

        PaymentInfo paymentInfo = payRequest.getPaymentInfo();
        // Joins provider and sub-provider with an underscore, for example "p" and "s" give "p_s".
        // This path needs a non-null payment info.
        String eventValue = paymentInfo.getTranProvider() + "_" + paymentInfo.getSubTranProvider();

        String title = "";
        // The page name comes from the activity's dialog title and stays empty for any other
        // activity type.
        if(activity != null && activity instanceof BaseAppCompatActivity) {
            title = ((BaseAppCompatActivity) activity).getDialogTitle();
        }
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_user_gold_recharge_coins_success")
                .setPageName(title)
                .setEventValue(eventValue));
    }

    @Override
    public void onPayFailure(PayRequest payRequest, final GooglePayResult result) {
        ((BaseAppCompatActivity)activity).dismissLoading();

        PaymentInfo paymentInfo = payRequest.getPaymentInfo();
        FirehoseReporter.reportPayApi(paymentInfo);

        // this provider/sub-provider pair only shows a hint dialog
        if (paymentInfo != null && "coda".equals(paymentInfo.getTranProvider()) && "220".equals(paymentInfo.getSubTranProvider())) {
            CustomDialog customDialog = new CustomDialog(activity);
            customDialog.show();
            customDialog.addTitleAndMessage(activity.getResources().getString(R.string.notification),
                    activity.getResources().getString(R.string.recharge_atm_tip));
            // A null listener on the positive button, and the negative button is hidden with
            // INVISIBLE, so the dialog offers a single confirm button.
            customDialog.setPositiveButton(activity.getResources().getString(R.string.confirm), null);
            customDialog.setNegativeVisibility(View.INVISIBLE);
        } else {
            LogUtils.logDebug("pay_log", "onPayFailure: " + result.getCode() + " " + result.getMessage());
            // runOnUiThread makes sure the error handling that touches the UI runs on the main
            // thread. If the callback is already on it, it runs at once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ErrorHandler.handlePayResult(activity, result.getCode(), result.getMessage());
                }
            });

            String eventValue = "";
            // A missing payment info still tracks the failure, with an empty event value.
            if(paymentInfo == null) {
                eventValue = "";
            } else {
                eventValue = paymentInfo.getTranProvider() + "_" + paymentInfo.getSubTranProvider();
            }

            String title = "";
            if(activity != null && activity instanceof BaseAppCompatActivity) {
                title = ((BaseAppCompatActivity) activity).getDialogTitle();
            }
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_user_gold_recharge_coins_failed")
                    .setPageName(title)
                    .setEventValue(eventValue));
        }
    }
}
