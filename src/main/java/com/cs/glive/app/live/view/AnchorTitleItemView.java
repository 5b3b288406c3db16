/*
 * A fixed-height 62dp row that shows one anchor title's icon, name and a status label, filled in
 * one of two ways. With showAnchorTitle and isNew true, it requests the title list from AnchorApi
 * with itself as callback. onTitleLoaded then finds the entry with the same title id, keeps it as
 * selectedItem and restyles the label for review, failed review or success. setAutoAnchorTitleBean
 * shows how often the title was obtained and adds a divider. Clicks on the effect image or the
 * apply label reach the TitleClickListener 250 ms later; setClickTitleListener must be called
 * before any click, because the listener is used without a null check.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Constraints;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.api.AnchorApi;
import com.cs.glive.app.live.bean.AnchorTitleBean;
import com.cs.glive.app.live.bean.AnchorTitleList;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.view.effect.EffectTextView;
import com.gau.go.gostaticsdk.util.ScreenUtil;

public class AnchorTitleItemView extends ConstraintLayout implements View.OnClickListener, AnchorApi.TitleCallback {

    /**
     * Set by both show methods before anything else runs, so onTitleLoaded can read its id, and
     * handed to onBeanClick.
     */
    private AnchorTitleBean titleBean;
    /**
     * Stays null until onTitleLoaded finds an entry with a matching id, so onApplyClick can
     * receive null.
     */
    private AnchorTitleList.AnchorTitle selectedItem;

    private ImageView iconView;
    private TextView titleView;
    private EffectTextView statusView;

    private TitleClickListener clickListener;

    public AnchorTitleItemView(Context context) {
        super(context);
        setUpViews(context);
    }

    public AnchorTitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpViews(context);
    }

    public AnchorTitleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpViews(context);
    }

    private void setUpViews(Context context) {
        // Forces the row height to 62dp whatever the layout XML says; a parent adding this view
        // may still replace these params.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(62f)));
        LayoutInflater.from(context).inflate(R.layout.item_anchor_title, this);

        iconView = (ImageView) findViewById(R.id.iv_icon);
        titleView = (TextView) findViewById(R.id.tv_title);
        statusView = (EffectTextView) findViewById(R.id.tv_status);

        // Only the effect image is clickable here; the status label becomes clickable only in the
        // new-apply mode of showAnchorTitle.
        View bean = findViewById(R.id.iv_effect);
        bean.setOnClickListener(this);
    }

    public void showAnchorTitle(AnchorTitleBean bean, boolean isNew) {
        titleBean = bean;
        ImageLoader.loadImage(getContext(), bean.getIcon(), iconView);
        titleView.setText(bean.getName());
        // The request goes out before the apply styling is set, and its callback can later
        // overwrite that text, padding, background and click handling.
        if (isNew) {
            AnchorApi.getTitle(this);
            statusView.setText(R.string.anchor_title_new_anchor_apply);
            statusView.setPadding(ScreenUtil.dip2px(12f), 0, ScreenUtil.dip2px(12f), 0);
            // Padding is set both absolutely and relatively so the 12dp insets apply in
            // left-to-right and right-to-left layouts.
            RtlHelper.setPaddingRelativeCompat(statusView, ScreenUtil.dip2px(12f), 0, ScreenUtil.dip2px(12f), 0);
            statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorHighlight));
            statusView.setBackgroundResource(R.drawable.bg_anchor_new_anchor_title_apply);
            statusView.setMask(R.drawable.bg_anchor_new_anchor_title_apply);
            statusView.setOnClickListener(this);
        } else {
            statusView.setText(R.string.anchor_title_expire);
            statusView.setEffectEnabled(false);
        }
    }

    /**
     * Each call adds one more divider view, so it is meant to run once per instance.
     */
    public void setAutoAnchorTitleBean(AnchorTitleBean bean) {
        titleBean = bean;
        ImageLoader.loadImage(getContext(), bean.getIcon(), iconView);
        titleView.setText(bean.getName());
        // For example, an obtained count of 3 is formatted into the gained-times string; 0 or less
        // shows the not-obtained text. Both strings go through Html.fromHtml, so they may carry
        // markup.
        if (bean.getObtainedTimes() > 0) {
            statusView.setText(Html.fromHtml(getResources().getString(R.string.anchor_title_gained_times, bean.getObtainedTimes())));
        } else {
            statusView.setText(Html.fromHtml(getResources().getString(R.string.anchor_title_not_obtained)));
        }
        statusView.setEffectEnabled(false);

        View line = new View(getContext());
        // Width 0 with start tied to the title and end tied to the parent makes the 1dp line run
        // from the title's start to the row's end.
        Constraints.LayoutParams lineLP = new Constraints.LayoutParams(0, ScreenUtil.dip2px(1f));
        line.setBackgroundResource(R.color.colorLine);
        lineLP.matchConstraintDefaultWidth = 0;
        lineLP.endToEnd = R.id.parent;
        lineLP.rightToRight = R.id.parent;
        lineLP.leftToLeft = R.id.tv_title;
        lineLP.startToStart = R.id.tv_title;
        addView(line, lineLP);
    }

    @Override
    public void onTitleLoaded(AnchorTitleList list) {
        // Without a title id nothing can be matched, so selectedItem stays null and the apply
        // styling is kept.
        if (TextUtils.isEmpty(titleBean.getTitleId())) {
            return;
        }
        for (AnchorTitleList.AnchorTitle title : list.getTitles()) {
            if (titleBean.getTitleId().equals(title.getTitleId())) {
                selectedItem = title;
                // Only the first entry with a matching id is used. A status other than these three
                // leaves the label as showAnchorTitle styled it.
                if ("REVIEW".equals(title.getStatus()) || "REVIEW_FAILED".equals(title.getStatus())) {
                    if ("REVIEW".equals(title.getStatus())) {
                        statusView.setText(R.string.anchor_title_new_anchor_apply_review);
                    } else {
                        statusView.setText(R.string.anchor_title_new_anchor_apply_fail);
                    }
                    statusView.setPadding(0, 0, 0, 0);
                    RtlHelper.setPaddingRelativeCompat(statusView, 0, 0, 0, 0);
                    statusView.setBackgroundResource(R.color.transparent);
                    statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_common_enter, 0);
                    RtlHelper.setCompoundDrawablesRelativeResCompat(statusView, 0, 0, R.drawable.ic_common_enter, 0);
                    statusView.setCompoundDrawablePadding(ScreenUtil.dip2px(8f));
                    statusView.setEffectEnabled(false);
                    // Removing the listener stops further apply clicks once a review is pending or
                    // has ended.
                    statusView.setOnClickListener(null);
                } else if ("REVIEW_SUCCESS".equals(title.getStatus())) {
                    statusView.setText(getResources().getString(R.string.anchor_title_new_anchor_achieved));
                    statusView.setPadding(0, 0, 0, 0);
                    RtlHelper.setPaddingRelativeCompat(statusView, 0, 0, 0, 0);
                    statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorSecondary));
                    statusView.setBackgroundResource(R.color.transparent);
                    statusView.setEffectEnabled(false);
                    statusView.setOnClickListener(null);
                }
                break;
            }
        }
    }

    /**
     * A failed request changes nothing, so the apply button stays active.
     */
    @Override
    public void onBannersFailed() {
    }

    public interface TitleClickListener {
        void onBeanClick(AnchorTitleBean bean);
        void onApplyClick(AnchorTitleList.AnchorTitle selectedItem);
    }

    public void setClickTitleListener(TitleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View view) {
        // The view id is checked inside the delayed task, which works because the clicked view is
        // captured by the runnable.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view.getId() == R.id.tv_status) {
                    clickListener.onApplyClick(selectedItem);
                } else if (view.getId() == R.id.iv_effect) {
                    clickListener.onBeanClick(titleBean);
                }
            }
        }, 250L);
    }
}
