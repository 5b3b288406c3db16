/*
 * Shows a streak of consecutive live-broadcast days, passed in as the LIVE_DAY extra (default 0),
 * together with the gold reward reached. For each of the first liveDay children of the day row
 * that is a RoundCornerRectView, it sets a background: gold at indices 2, 4 and 6, and the base
 * gradient otherwise. It also keeps the gold amount of the last gold index passed. That amount and
 * the day count are then written into the two text views.
 */
package com.cs.glive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.RoundCornerRectView;

public class BroadcastDayActivity extends BaseAppCompatActivity implements NormalHeadLayout.OnNormalHeadClickListener {
    private LinearLayout signDayLayout;
    private int liveDay;

    public static void start(Context context, int todayLiveDay) {
        Intent intent = new Intent(context, BroadcastDayActivity.class);
        intent.putExtra("LIVE_DAY", todayLiveDay);
        // NEW_TASK lets callers start this screen from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("f000_live_cont_show"));
        setContentView(R.layout.activity_broadcast_day);
        NormalHeadLayout headLayout = findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);
        liveDay = getIntent().getIntExtra("LIVE_DAY", 0);
        signDayLayout = findViewById(R.id.ll_sign_up_day);
        int earnGold = 0;
        // An index past the last child returns null from getChildAt and is skipped, as is a child
        // of another type, but each still uses up an index. Example: liveDay 5 covers indices 0 to
        // 4, sets gold at 2 and 4, and ends with earnGold 400. A liveDay of 0 or less leaves every
        // view untouched and earnGold at 0.
        for (int i = 0, count = liveDay; i < count; i++) {
            View child = signDayLayout.getChildAt(i);
            if (null != child) {
                if (child instanceof RoundCornerRectView) {
                    RoundCornerRectView signDayView = (RoundCornerRectView) child;
                    switch (i) {
                        case 2:
                            earnGold = 100;
                            signDayView.setBackground(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.gradient_gold_color));
                            break;
                        case 4:
                            earnGold = 400;
                            signDayView.setBackground(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.gradient_gold_color));
                            break;
                        case 6:
                            earnGold = 900;
                            signDayView.setBackground(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.gradient_gold_color));
                            break;
                        default:
                            signDayView.setBackground(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.gradient_base_color));
                            break;
                    }
                }
            }
        }
        TextView signDay = findViewById(R.id.tv_sign_day);
        signDay.setText(liveDay + "");
        TextView tvReceiveExpTip = findViewById(R.id.tv_receive_exp_tip);
        // The reward text is an HTML string resource formatted with the final earnGold.
        tvReceiveExpTip.setText(Html.fromHtml(getString(R.string.receive_exp_tip, earnGold)));
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        finish();
    }
}
