/*
 * Shows a chain of rating prompts with one reusable CustomDialog. prepare arms a pending request,
 * and showRateDialog consumes it and shows the first dialog when the stored limits allow. Its
 * buttons lead either to a five-star dialog that opens the app market or to an improvement dialog
 * that opens feedback. The limits live in the "rate_manager" preferences: a last-shown date, a
 * shown count and a flag that the user already rated or gave feedback. Each step sends an
 * analytics event carrying starCount, and dismissDialog drops the dialog so the next show builds a
 * new one.
 */
package com.cs.glive.manager;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.cs.glive.R;
import com.cs.glive.activity.FeedbackActivity;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.MarketUtils;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.TimeFormatUtils;
import com.cs.glive.view.dialog.CustomDialog;

public class RateManager {
    private static class RateHolder{
        private static RateManager instance = new RateManager();
    }

    public static RateManager getInstance(){
        return RateHolder.instance;
    }

    /**
     * Holds the text for the first dialog and the star count attached to events; prepare sets
     * both.
     */
    private String message;
    private boolean pendingShow = false;
    private CustomDialog dialog = null;
    private int starCount = 0;

    public void prepare(boolean pendingShow, String message, int starCount){
        this.pendingShow = pendingShow;
        this.message = message;
        this.starCount = starCount;
    }

    /**
     * pendingShow is cleared before the limit checks, so a prepared request is used up even when
     * the dialog is not shown.
     */
    public void showRateDialog(final Context context){
        if (!pendingShow){
            return;
        }
        pendingShow = false;
        PrefsHelper prefRateManager = PrefsHelper.getInstance("rate_manager");
        String lastTimeDate = prefRateManager.getString("rate_last_time");
        int amountTime = prefRateManager.getIntWithDefault("rate_amount_time", 0);
        boolean alreadyRate = prefRateManager.getBooleanWithDefault("rate_already", false);
        String nowDate = TimeFormatUtils.getCurrentDate();
        // Shows at most once per date, at most twice in total, and never after rate_already is
        // set. Example: a count of 0 on a new date is stored as 1 and the dialog shows; a second
        // call that date returns; the next date stores 2 and shows; after that every call returns.
        if (!nowDate.equals(lastTimeDate) && amountTime < 2 && !alreadyRate){
            prefRateManager.getEditor()
                    .putString("rate_last_time", nowDate)
                    .putInt("rate_amount_time",++amountTime)
                    .apply();
        } else{
            return;
        }

        // The same dialog instance is reused with its content cleared, so the later dialogs in the
        // chain replace this one's content.
        if (dialog == null){
            dialog = new CustomDialog(context);
        } else {
            dialog.clearContent();
        }
        dialog.show();
        dialog.addMessageWithImage(context.getResources().getString(R.string.congratulations), R.drawable.pic_rate_congrats);
        dialog.addTitleAndMessage("", message);
        dialog.setPositiveButton(R.string.great, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes true so that the starCount from prepare is kept for the five-star events.
                showFiveStarDialog(view, true);
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_remark_like").setValue(starCount+""));
            }
        });
        dialog.setNegativeButton(R.string.not_really, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImproveDialog(view);
            }
        });
        // Logged each time the first dialog is displayed.
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_remark_like").setValue(starCount+""));
    }

    private void showImproveDialog(View view){
        if (dialog == null){
            dialog = new CustomDialog(view.getContext());
        } else {
            dialog.clearContent();
        }
        final View anchor = view;
        // The dialog content is rebuilt 250 ms later on the anchor view's handler.
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.show();
                dialog.addMessageWithImage(anchor.getResources().getString(R.string.we_can_improve), R.drawable.pic_rate_wecanimprove);
                dialog.addTitleAndMessage("", anchor.getResources().getString(R.string.improve_tip));
                dialog.setPositiveButton(R.string.setting_feedback, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FeedbackActivity.start(view.getContext());
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_remark_feedback").setValue(starCount+""));
                        PrefsHelper prefRateManager = PrefsHelper.getInstance("rate_manager");
                        // Choosing feedback counts as already rated, which blocks future
                        // showRateDialog prompts.
                        prefRateManager.putBoolean("rate_already", true);
                        dialog.dismiss();
                    }
                });
                // A null listener is passed for the decline button.
                dialog.setNegativeButton(R.string.no_thanks, null);
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_remark_feedback").setValue(starCount+""));
            }
        }, 250);

    }

    public void showFiveStarDialog(View view,boolean starsHoverd){
        // A false flag resets starCount to 0, which switches the rating events below to the
        // c000_remark event with value 1 or 2.
        if (!starsHoverd) starCount = 0;
        final View anchor = view;
        // The Lottie animation and its image folder are set up now but played only after the
        // delayed dialog shows.
        final LottieAnimationView animationView = new LottieAnimationView(view.getContext());
        animationView.setImageAssetsFolder("images/five_star_rate");
        animationView.setAnimation("fivestars.json");

        final RelativeLayout container = new RelativeLayout(view.getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(com.gau.go.gostaticsdk.f.b.a(260.0F),
                com.gau.go.gostaticsdk.f.b.a(56.0F));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.setMargins(0, com.gau.go.gostaticsdk.f.b.a(28.0F), 0, com.gau.go.gostaticsdk.f.b.a(12.0F));
        container.addView(animationView, lp);

        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog == null){
                    dialog = new CustomDialog(anchor.getContext());
                } else {
                    dialog.clearContent();
                }
                dialog.show();
                dialog.addMessageWithImage(anchor.getResources().getString(R.string.rate_us_five), R.drawable.pic_rate_rateusfivestar);
                dialog.addContentView(container);
                // Started only after the container has been added to the dialog.
                animationView.playAnimation();
                dialog.setPositiveVisibility(View.VISIBLE);
                dialog.setPositiveButton(R.string.rating, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MarketUtils.openMarket(view.getContext());
                        if (starCount == 0){
                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_remark").setValue("1"));
                        } else{
                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_remark_star").setValue(starCount+""));
                        }
                        PrefsHelper prefRateManager = PrefsHelper.getInstance("rate_manager");
                        // Opening the market sets rate_already, which ends future prompts; the
                        // dialog is not dismissed here.
                        prefRateManager.putBoolean("rate_already", true);
                    }
                });

                dialog.setNegativeButton(R.string.no_thanks, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Declining logs an event only when starCount is 0.
                        if (starCount == 0){
                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_remark").setValue("2"));
                        }
                    }
                });
            }
        }, 250);
    }

    public void dismissDialog(){
        if (dialog != null){
            if (dialog.isShowing()){
                dialog.dismiss();
            }
            // Clearing the field makes the next dialog use a fresh context instead of the one it
            // was built with.
            dialog = null;
        }
    }

}
