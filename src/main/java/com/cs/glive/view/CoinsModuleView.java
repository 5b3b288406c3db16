/*
 * Builds one payment-module card: a header with logo, name and label image, then payment rows in
 * payMethodLayout. setData chooses the rows by the module's labelUrl: either one row per provider
 * that opens the purchase screen, or a single virtual-account row whose text, click action and
 * expandable status panel follow the review status in the RechargeConfig from AbTestManager. While
 * the not-applied panel is shown, a broadcast receiver rebuilds the card on "VA_APPLY_SUCCESS",
 * and onDetachedFromWindow unregisters it. showVipItem replaces the rows with a fixed VIP entry
 * instead.
 */
package com.cs.glive.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.activity.CoinsPurchaseActivity;
import com.cs.glive.activity.CoinsVaApplyActivity;
import com.cs.glive.activity.RechargeVaActivity;
import com.cs.glive.app.live.bean.PayProvider;
import com.cs.glive.app.live.bean.PayModule;
import com.cs.glive.app.live.bean.RechargeConfig;
import com.cs.glive.app.live.view.StepLayout;
import com.cs.glive.manager.AbTestManager;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.stats.StatsClient;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.ArrayList;

public class CoinsModuleView extends LinearLayout {
    private ImageView logoView;
    private TextView nameView;
    private ImageView labelView;
    private LinearLayout payMethodLayout;
    /**
     * Same context passed to super; used for inflation, image loading and activity launches.
     */
    private Context context;
    /**
     * Non-null exactly while registered; setData registers it at most once until detach clears it.
     */
    private BroadcastReceiver applySuccessReceiver;
    /**
     * Status panel of the virtual-account row, kept as a field so the expand/collapse listener and
     * the initial-state block reach the panel built last.
     */
    private View applyStatusView;
    /**
     * 16dp converted to pixels, the end margin of the divider.
     */
    private final int sideMargin = ScreenUtil.dip2px(16.0F);

    public CoinsModuleView(Context context) {
        super(context);
        this.context = context;

        setOrientation(VERTICAL);

        // Inflates the card layout into this view itself, which the findViewById calls below rely
        // on.
        LayoutInflater.from(context).inflate(R.layout.view_coins_module, this);

        logoView = (ImageView) findViewById(R.id.module_logo);
        nameView = (TextView) findViewById(R.id.module_name);
        labelView = (ImageView) findViewById(R.id.module_label);
        payMethodLayout = (LinearLayout) findViewById(R.id.pay_method_layout);
    }

    public void showVipItem() {
        logoView.setImageResource(R.drawable.ic_topup_vip);
        nameView.setText("VIP");
        // Clears earlier rows so repeated calls leave just one VIP row.
        payMethodLayout.removeAllViews();

        View itemView = LayoutInflater.from(context).inflate(R.layout.view_line_payment, this, false);
        ImageView iconView = (ImageView) itemView.findViewById(R.id.icon);
        iconView.setImageResource(R.drawable.pic_topup_vip);
        // A row-local nameView that shadows the header field.
        TextView nameView = (TextView) itemView.findViewById(R.id.name);
        nameView.setText(getResources().getString(R.string.coins_vip_top_up));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // INVISIBLE rather than GONE keeps the arrow's space, so the text lines up with rows that
        // show one.
        itemView.findViewById(R.id.img_arrow).setVisibility(View.INVISIBLE);
        payMethodLayout.addView(itemView);
    }

    public void setData(final PayModule payModule) {
        String moduleName = payModule.getName();

        // FREQUENT gets a local string and icon instead of the module's own name and logo.
        if ("FREQUENT".equals(moduleName)) {
            nameView.setText(getResources().getString(R.string.frequent));
            logoView.setImageResource(R.drawable.ic_topup_frequent);
        } else {
            nameView.setText(moduleName);
            ImageLoader.loadImage(context, payModule.getLogo(), logoView);
        }

        String moduleType = payModule.getType();

        // The type string is the image source for labelView; nothing is loaded when it is empty.
        if (!TextUtils.isEmpty(moduleType)) {
            ImageLoader.loadImage(context, moduleType, labelView);
        }

        // Removes rows from a previous call, since the broadcast receiver can call setData again
        // on the same view.
        payMethodLayout.removeAllViews();
        final ArrayList<PayProvider> providers = payModule.getProviders();

        String labelUrl = payModule.getLabelUrl();

        // Switching on a String requires labelUrl to be non-null; values other than the two cases
        // leave the row area empty.
        switch (labelUrl) {
            case "NORMAL":
                // Unlike the virtual-account case, this loop needs providers to be non-null.
                for (int i = 0, size = providers.size(); i < size; i++) {
                    View itemView = createItemView(providers.get(i));
                    payMethodLayout.addView(itemView);
                }
                break;

            case "BLUEPAY_VA":
                String dialogTitle = "";

                // The dialog title tags the stats events below; hosts that are not
                // BaseAppCompatActivity leave it empty.
                if (context instanceof BaseAppCompatActivity) {
                    dialogTitle = ((BaseAppCompatActivity) context).getDialogTitle();
                }

                if (providers != null && providers.size() > 0) {
                    // Only the first provider is shown in this mode.
                    final PayProvider payProvider = providers.get(0);
                    View itemView = LayoutInflater.from(context).inflate(R.layout.view_line_payment, this, false);

                    ImageView iconView = (ImageView) itemView.findViewById(R.id.icon);
                    ImageView labelIconView = (ImageView) itemView.findViewById(R.id.img_label);
                    ImageLoader.loadImage(context, payProvider.getLogo(), iconView);
                    ImageLoader.loadImage(context, payProvider.getName(), labelIconView);
                    final TextView nameView = (TextView) itemView.findViewById(R.id.name);
                    final ImageView arrowView = (ImageView) itemView.findViewById(R.id.img_arrow);
                    // Starts rotated; each status branch below sets the final rotation.
                    arrowView.setRotation(90);
                    payMethodLayout.addView(itemView);

                    final RechargeConfig config = AbTestManager.getInstance().getUserInfo();
                    // Without a config the row keeps its default text, rotated arrow and no click
                    // action.
                    if (config == null) {
                        break;
                    }

                    // An approved account gets a straight arrow and a click that opens the
                    // recharge screen; no divider or panel is added.
                    if ("REVIEW_SUCCESS".equals(config.reviewStatus)) {
                        nameView.setText(getResources().getString(R.string.top_up_va_go_to));
                        arrowView.setRotation(0);
                        itemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RechargeVaActivity.start(context, "");
                            }
                        });
                    } else {
                        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        nameView.setText(getResources().getString(R.string.top_up_va_description));

                        final View divider = new View(context);
                        divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.line_color));

                        LayoutParams dividerLp = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(1.0F));
                        // Margins are set directly and again through RtlHelper so start and end
                        // follow the layout direction: 82dp at the start, sideMargin at the end.
                        dividerLp.setMargins(ScreenUtil.dip2px(82.0F), 0, sideMargin, 0);
                        RtlHelper.setMarginStartCompat(dividerLp, ScreenUtil.dip2px(82.0F));
                        RtlHelper.setMarginEndCompat(dividerLp, sideMargin);
                        payMethodLayout.addView(divider, dividerLp);

                        if ("NOT_APPLY".equals(config.reviewStatus)) {
                            final String finalDialogTitle = dialogTitle;
                            StatsClient.getInstance().recordStart(new EventTracker.AnalyticsEvent("f000_recharge_direct_condition_show")
                                    .setSource(finalDialogTitle));
                            applyStatusView = LayoutInflater.from(context)
                                    .inflate(R.layout.view_line_payment_va_apply, this, false);
                            TextView textView = (TextView) applyStatusView.findViewById(R.id.text);
                            // Amounts are divided by 100 and substituted for the "a/b"
                            // placeholder; for example 2500 and 10000 give "25.0/100.0".
                            String processRatio = String.valueOf(config.userTotalRecharge / 100F) + "/"
                                    + String.valueOf(config.conditionRechargeAmount / 100F);
                            textView.setText(TextHelper.fromHtmlCompat(getResources().getString(R.string.top_up_va_conditions_detail)
                                    .replace("a/b", processRatio)));

                            MediumTextView applyButton = (MediumTextView) applyStatusView.findViewById(R.id.btn_apply);
                            // Enabled only once the total recharge reaches the condition amount.
                            applyButton.setEnabled(config.userTotalRecharge >= config.conditionRechargeAmount);
                            applyButton.setMask(R.drawable.btn_follow);

                            applyButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CoinsVaApplyActivity.launch(getContext());
                                    StatsClient.getInstance().recordStart(new EventTracker.AnalyticsEvent("c000_recharge_direct_apply")
                                            .setSource(finalDialogTitle));
                                }
                            });

                            payMethodLayout.addView(applyStatusView);

                            // The null check keeps one receiver across rebuilds; it captures the
                            // payModule passed when it was registered and re-runs setData with
                            // that one.
                            if (applySuccessReceiver == null) {
                                // Refresh this module once the application has been submitted.
                                applySuccessReceiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        setData(payModule);
                                    }
                                };

                                // Registered on the same context that onDetachedFromWindow
                                // unregisters from.
                                getContext().registerReceiver(applySuccessReceiver, new IntentFilter("VA_APPLY_SUCCESS"));
                            }
                        } else if ("REVIEW_FAILED".equals(config.reviewStatus)) {
                            StatsClient.getInstance().recordStart(new EventTracker.AnalyticsEvent("f000_recharge_direct_failed_show")
                                    .setSource(dialogTitle));
                            // The failed and in-review states share this panel layout and differ
                            // only in their text and step setup.
                            applyStatusView = LayoutInflater.from(context)
                                    .inflate(R.layout.view_line_payment_va_applying, this, false);
                            TextView textView = (TextView) applyStatusView.findViewById(R.id.text);
                            textView.setText(TextHelper.fromHtmlCompat(getResources().getString(R.string.top_up_va_apply_failed)));

                            payMethodLayout.addView(applyStatusView);
                        } else if ("REVIEW".equals(config.reviewStatus)) {
                            StatsClient.getInstance().recordStart(new EventTracker.AnalyticsEvent("f000_recharge_direct_review_show")
                                    .setSource(dialogTitle));
                            applyStatusView = LayoutInflater.from(context)
                                    .inflate(R.layout.view_line_payment_va_applying, this, false);
                            TextView textView = (TextView) applyStatusView.findViewById(R.id.text);
                            textView.setText(getResources().getString(R.string.top_up_va_apply_review));
                            // Sets the third step of the panel's step layout to the
                            // passed-examination text with no highlights.
                            StepLayout stepLayout = (StepLayout) applyStatusView.findViewById(R.id.step3);
                            stepLayout.setStepInfo(3, getResources().getString(R.string.examination_passed));
                            stepLayout.setStepStatus(3);
                            stepLayout.setHighlights(false, false, false);

                            payMethodLayout.addView(applyStatusView);

                        }

                        // Toggle the expanded state of the application details.
                        itemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The expanded flag lives in config.enabled, so what this click
                                // sets is also what the block below restores on the next setData.
                                if (config.enabled) {
                                    arrowView.setRotation(0);
                                    divider.setVisibility(GONE);
                                    config.enabled = false;
                                    // applyStatusView can be null when no status panel was ever
                                    // built for this view.
                                    if (applyStatusView != null) {
                                        applyStatusView.setVisibility(GONE);
                                    }
                                } else {
                                    arrowView.setRotation(90);
                                    divider.setVisibility(VISIBLE);
                                    config.enabled = true;
                                    if (applyStatusView != null) {
                                        applyStatusView.setVisibility(VISIBLE);
                                    }
                                }
                            }
                        });

                        // Applies the stored state to the freshly built row: rotated arrow with
                        // divider and panel shown, or straight arrow with both hidden.
                        if (config.enabled) {
                            arrowView.setRotation(90);
                            divider.setVisibility(VISIBLE);
                            if (applyStatusView != null) {
                                applyStatusView.setVisibility(VISIBLE);
                            }
                        } else {
                            arrowView.setRotation(0);
                            divider.setVisibility(GONE);
                            if (applyStatusView != null) {
                                applyStatusView.setVisibility(GONE);
                            }
                        }

                    }
                }

                break;

            default:
                break;
        }
    }

    private View createItemView(final PayProvider provider) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_line_payment, this, false);
        ImageView iconView = (ImageView) itemView.findViewById(R.id.icon);
        TextView nameView = (TextView) itemView.findViewById(R.id.name);
        ImageView labelIconView = (ImageView) itemView.findViewById(R.id.img_label);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Row text comes from the provider's labelUrl, and its name is used as the label image
        // source.
        nameView.setText(provider.getLabelUrl());
        ImageLoader.loadImage(context, provider.getLogo(), iconView);
        ImageLoader.loadImage(context, provider.getName(), labelIconView);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog title is read at click time and tags both the launch and the tracked
                // event.
                String dialogTitle = "";
                if (context != null && context instanceof BaseAppCompatActivity) {
                    dialogTitle = ((BaseAppCompatActivity) context).getDialogTitle();
                }
                CoinsPurchaseActivity.launch(provider.getMainProviderId(), provider.getSubProviderId(), provider.getLabelUrl(),
                        provider.getPayType(), provider.getProducts(), context, dialogTitle);
                // Target joins the two provider ids, so main id 3 and sub id 7 give "3_7".
                String event = provider.getMainProviderId() + "_" + provider.getSubProviderId();
                EventTracker.getInstance()
                        .track(new EventTracker.AnalyticsEvent("c000_user_gold_recharge_sign")
                                .setTarget(event)
                                .setSource(dialogTitle));
            }
        });

        return itemView;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Nulls the field after unregistering so a later setData on a reattached view registers
        // again.
        if (applySuccessReceiver != null) {
            getContext().unregisterReceiver(applySuccessReceiver);
            applySuccessReceiver = null;
        }

        super.onDetachedFromWindow();
    }
}
