/*
 * Shows a static page explaining withdrawal statuses. Each of the five status tips is read from a
 * string resource and parsed with Html.fromHtml, so markup in those strings renders as styled text
 * instead of showing literally. Only the header's left button acts, closing the screen; other
 * header clicks fall through the switch.
 */
package com.cs.glive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.view.NormalHeadLayout;

public class WithdrawExplanationActivity extends BaseAppCompatActivity
        implements NormalHeadLayout.OnNormalHeadClickListener {

    public static void start(Context context) {
        context.startActivity(new Intent(context, WithdrawExplanationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_explanation);

        NormalHeadLayout headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);
        TextView reviewingTips = (TextView) findViewById(R.id.reviewing_tips);
        reviewingTips.setText(Html.fromHtml(getString(R.string.withdraw_explanation_reviewing_tips)));
        TextView payWaitingTips = (TextView) findViewById(R.id.pay_waiting_tips);
        payWaitingTips.setText(Html.fromHtml(getString(R.string.withdraw_explanation_pay_waiting_tips)));
        TextView reviewFailTips = (TextView) findViewById(R.id.review_fail_tips);
        reviewFailTips.setText(Html.fromHtml(getString(R.string.withdraw_explanation_review_fail_tips)));
        TextView paySuccTips = (TextView) findViewById(R.id.pay_succ_tips);
        paySuccTips.setText(Html.fromHtml(getString(R.string.withdraw_explanation_pay_succ_tips)));
        TextView payFailTips = (TextView) findViewById(R.id.pay_fail_tips);
        payFailTips.setText(Html.fromHtml(getString(R.string.withdraw_explanation_pay_fail_tips)));
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        switch (clickIndex){
            case LEFT:
                finish();
                break;
        }
    }
}
