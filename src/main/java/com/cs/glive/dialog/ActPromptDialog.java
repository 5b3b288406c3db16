/*
 * Shows a dialog that promotes an activity tied to a starred gift box. It offers three actions:
 * open the gift panel, open the activity's web page, or close. The static show method stores the
 * dialog info as JSON in the fragment arguments, and setupViews parses it back to fill the header
 * image, text and theme colors and to save the activity id in preferences. Click handlers are
 * attached in onAfterShow. Each button logs its own analytics event, tagged with the activity id,
 * before dismissing.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.app.act.starredgiftbox.StarredGiftBoxInfo;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.stats.EventTracker.AnalyticsEvent;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.view.RoundCornerRectView;

public class ActPromptDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Parsed back from the arguments in setupViews; it stays null if parsing fails, which both
     * action buttons check before using it.
     */
    private StarredGiftBoxInfo.ActivityDialogInfo actInfo;
    private String actId;
    /**
     * A null info shows nothing and logs no show event. The info travels as a JSON string in the
     * arguments bundle, which the fragment framework restores when the dialog is recreated.
     */
    public static void show(FragmentManager fm, String actId, StarredGiftBoxInfo.ActivityDialogInfo actInfo){
        if(actInfo == null){
            return;
        }
        final ActPromptDialog dialog = new ActPromptDialog();
        final Bundle args = new Bundle();
        args.putString("args_act_id", actId);
        args.putString("args_act_dialog", GsonUtils.toJson(actInfo));
        dialog.setArguments(args);
        dialog.show(fm, "ActPromptDialogFragment");

        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_gift_join_event_show").setTargetId(actId));
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(R.layout.dialog_act_prompt, new DialogConfig()
                .setTheme(R.style.NormalDialog)
                .setCancelOnTouchOutside(true));
    }

    @Override
    public void setupViews() {
        actId = getArguments().getString("args_act_id");
        actInfo = GsonUtils.fromJson(getArguments().getString("args_act_dialog")
                , StarredGiftBoxInfo.ActivityDialogInfo.class);
        // Without parsed info the views keep their layout defaults and the activity id is not
        // written to preferences.
        if(actInfo == null){
            return;
        }
        // Writes this activity id under one key in the "common" preferences every time the views
        // are set up, overwriting any id stored earlier.
        PrefsHelper.getInstance("common").putString("starred_gift_box_had_prompt_act_id", actId);
        final ImageView headImgIv = findView(R.id.head_img_iv);
        ImageLoader.loadImage(getActivity(), actInfo.getHeaderImgUrl(), headImgIv);
        final TextView contentTv = findView(R.id.content_tv);
        if(!TextUtils.isEmpty(actInfo.getRealContent())){
            contentTv.setText(actInfo.getRealContent());
        }
        // An empty theme color leaves the layout colors untouched. Otherwise the color fills both
        // button backgrounds and the second button's text.
        if(!TextUtils.isEmpty(actInfo.getThemeColor())){
            // Black is the fallback when the string cannot be parsed; Color.parseColor throws on
            // unknown color strings, and the exception is only printed.
            int color = Color.BLACK;
            try {
                color = Color.parseColor(actInfo.getThemeColor());
            } catch (Exception e) {
                e.printStackTrace();
            }

            ((RoundCornerRectView)findView(R.id.go_gift_bg)).setBackground(new ColorDrawable(color));
            ((RoundCornerRectView)findView(R.id.go_know_bg)).setBackground(new ColorDrawable(color));

            ((TextView)findView(R.id.go_know_tv)).setTextColor(color);
        }
    }

    @Override
    public void onAfterShow() {
        findView(R.id.close_iv).setOnClickListener(this);
        findView(R.id.go_gift_tv).setOnClickListener(this);
        findView(R.id.go_know_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_gift_tv:
                EventTracker.getInstance().track(new AnalyticsEvent("c000_gift_go_sendgift_cli")
                        .setTargetId(actId));
                // The gift panel opens, at the activity's gift tab id, only when the host is a
                // LivePlayerActivity and the info was parsed. In every other case the click just
                // logs and dismisses.
                if(getActivity() instanceof LivePlayerActivity && actInfo != null){
                    ((LivePlayerActivity)getActivity()).showGiftPanel(actInfo.getGiftTabId()
                    , null, 1);
                }
                dismiss();
                break;
            case R.id.go_know_tv:
                EventTracker.getInstance().track(new AnalyticsEvent("c000_gift_know_event_cli")
                        .setTargetId(actId));
                if(actInfo != null) {
                    // Opens the activity URL in a web dialog, passing an empty string and the
                    // STARRED_GIFT_BOX source tag.
                    ActivityWebDialog.showWebDialog(getFragmentManager(), actInfo.getActivityUrl(), "", "STARRED_GIFT_BOX");
                }
                dismiss();
                break;
            case R.id.close_iv:
                EventTracker.getInstance().track(new AnalyticsEvent("c000_gift_off_even_know_cli")
                        .setTargetId(actId));
                dismiss();
                break;
            default:
                break;
        }
    }
}
