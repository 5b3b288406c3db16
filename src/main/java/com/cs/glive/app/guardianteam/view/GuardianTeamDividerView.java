/*
 * Section divider with a title and an optional info icon, built by inflating its own layout in the
 * constructor and styling it from XML attributes. Tapping the icon opens a web page in a dialog,
 * choosing the test or live page from the server config, and always logs an analytics event.
 */
package com.cs.glive.app.guardianteam.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.ActivityWebDialog;
import com.cs.glive.test.config.TestServerConfig;

public class GuardianTeamDividerView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private String title;
    private int titleColor, titleSize;
    private boolean showIcon;

    public GuardianTeamDividerView(Context context) {
        this(context, null);
    }

    public GuardianTeamDividerView(Context context,
                                   @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuardianTeamDividerView(Context context,
                                   @Nullable AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_guardian_team_divider, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GuardianTeamDividerView);
        // Attributes are read by index: the title, a title color defaulting to the primary text
        // color, a title size defaulting to 14, and whether to show the icon, defaulting to true.
        title = typedArray.getString(1);
        titleColor = typedArray.getColor(2, ContextCompat.getColor(getContext(), R.color.textColorPrimary));
        titleSize = typedArray.getDimensionPixelSize(3, 14);
        showIcon = typedArray.getBoolean(0, true);
        typedArray.recycle();

        // Must follow both the inflation and the attribute reads, since it looks up the inflated
        // children and applies the stored values.
        bindViews();
    }

    private void bindViews() {
        TextView dividerTitle = (TextView) findViewById(R.id.divider_title);
        // A null or empty title keeps whatever text the inflated layout gives.
        if (!TextUtils.isEmpty(title)) dividerTitle.setText(title);
        dividerTitle.setTextColor(titleColor);
        dividerTitle.setTextSize(titleSize);

        ImageView icon = (ImageView) findViewById(R.id.divider_img);
        icon.setOnClickListener(this);
        if (showIcon) {
            icon.setVisibility(VISIBLE);
        } else {
            icon.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.divider_img) {
            // The dialog needs an Activity's fragment manager, so from any other context nothing
            // opens, yet the event below is still logged.
            if (context instanceof Activity) {
                String url = TestServerConfig.isTestServer()?  "https://test.example/stage/host_guardian/index.html" : "https://activity.example/host_guardian/index.html";
                ActivityWebDialog.showWebDialog(((Activity) context).getFragmentManager(), url);
            }
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_room_guard_introduce"));
        }
    }
}
