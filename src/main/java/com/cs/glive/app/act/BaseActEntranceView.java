/*
 * Base view for one activity entrance. The static factory picks a subclass by entrance type, and
 * callers then attach a listener and bind a config. Subclasses report URL clicks through
 * notifyEntranceClick or open a web dialog themselves. Here refresh and bindConfig are empty, so
 * any behaviour comes from subclasses that override them.
 */
package com.cs.glive.app.act;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.cs.glive.app.act.pk.PkActEntranceView;
import com.cs.glive.app.act.reward.RewardActEntranceView;
import com.cs.glive.app.act.template.ActTemplateEntranceView;
import com.cs.glive.dialog.ActivityWebDialog;

/**
 * 活动入口基类 View
 */
public class BaseActEntranceView extends RelativeLayout{

    public interface EntranceViewListener {
        void onEntranceTypeClick(int type);

        void onEntranceUrlClick(String url);
    }

    protected EntranceViewListener listener;

    protected int actType;

    /**
     * Entrance type 1 gives the template view, 2 the PK view and 3 the reward view. Any other
     * value falls back to this base class, whose refresh and bindConfig do nothing.
     */
    public static BaseActEntranceView create(Context context, int entranceType,int actType) {
        switch (entranceType) {
            case 1:
                return new ActTemplateEntranceView(context,actType);
            case 2:
                return new PkActEntranceView(context,actType);
            case 3:
                return new RewardActEntranceView(context,actType);
            default:
                return new BaseActEntranceView(context,actType);
        }
    }

    public BaseActEntranceView(Context context,int actType) {
        super(context);
        this.actType = actType;
    }

    public void setEntranceViewListener(EntranceViewListener listener) {
        this.listener = listener;
    }

    /**
     * Silently does nothing when no listener has been set.
     */
    protected void notifyEntranceClick(String url) {
        if (listener != null) {
            listener.onEntranceUrlClick(url);
        }
    }

    public void refresh() {

    }

    public void bindConfig(ActEntranceConfig config) {

    }

    /**
     * Casts the view's context to Activity, so a view built with a non-Activity context throws
     * ClassCastException here.
     */
    protected void openWebPage(String url, String title){
        ActivityWebDialog.showWebDialog(((Activity) getContext()).getFragmentManager(), title, url,
                "WEB_TYPE_ACT_ENTRANCE");
    }

}
