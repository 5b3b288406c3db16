/*
 * Shows a contribution ranking in a dialog. When isValidState() is true, the dialog uses the
 * landscape theme and docks at the end edge. Otherwise it sits at the bottom at full screen width.
 * The static show methods pack the anchor id, an optional room id, the contribution type and the
 * multi-union flag into fragment arguments. onAfterInit reads them back and hands them to
 * ContributeLayout, using the views that setupViews found before it. Only in the bottom mode are
 * the description icon, tip text and empty backdrop wired, and taps on them toggle the tips or
 * close the dialog. A rank tap reported by ContributeLayout also closes the dialog.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.view.ContributeLayout;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.view.widget.SwipeRefreshLayout;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

/**
 * Serves as the click listener for its own description icon and backdrop, and as the rank click
 * callback of its ContributeLayout.
 */
public class TotalContributeDialog extends BaseDialogFragment implements View.OnClickListener, ContributeLayout.RankClickListener {

    private String anchorId;
    /**
     * Null when the dialog was opened through show(), because only showWithRoom puts "room_id"
     * into the arguments and Bundle.getString returns null for an absent key.
     */
    private String roomId;
    private ContributeLayout contributeLayout;
    /**
     * These three views are looked up only when isValidState() is false, so they stay null in the
     * end-docked mode; onAfterInit checks descriptionIcon for null, and onClick and
     * setIconsVisibility reach the other two only through listeners set in that same branch.
     */
    private ImageView descriptionIcon;
    private ImageView indicatorIcon;
    private TextView tipsText;
    /**
     * Overwritten in onAfterInit from the arguments, so the initial 1 only holds before that;
     * getInt would give 0 for a missing key, but both show methods put it.
     */
    private int contributeType = 1;
    private boolean multiUnionLive = false;
    private SwipeRefreshLayout listRefreshLayout;
    private View currentRankLayout;

    /**
     * Builds a fresh instance, stores the values as fragment arguments so they survive
     * re-creation, and shows it under the tag "TotalContributeDialogFragment"; no room id is
     * stored.
     */
    public static void show(FragmentManager fm, String anchorId, int contributeType, boolean multiUnionLive) {
        TotalContributeDialog dialog = new TotalContributeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("anchor_id", anchorId);
        bundle.putInt("contribute_type", contributeType);
        bundle.putBoolean("multi_union_live", multiUnionLive);
        dialog.setArguments(bundle);
        dialog.show(fm, "TotalContributeDialogFragment");
    }

    /**
     * Same as show but also stores the room id, which ContributeLayout receives as the last
     * argument of setupWithSource.
     */
    public static void showWithRoom(FragmentManager fm, String anchorId, String roomId, int contributeType,
            boolean multiUnionLive) {
        TotalContributeDialog dialog = new TotalContributeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("anchor_id", anchorId);
        bundle.putString("room_id", roomId);
        bundle.putInt("contribute_type", contributeType);
        bundle.putBoolean("multi_union_live", multiUnionLive);
        dialog.setArguments(bundle);
        dialog.show(fm, "TotalContributeDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With isValidState() true the dialog uses CustomDialog_Landscape, Gravity.END and the
        // dialog_width_landscape dimension as width; otherwise CustomBottomDialog, Gravity.BOTTOM
        // and the full screen width; both fill the height.
        Resources resources = LiveApplication.getInstance().getResources();
        return createDialog(R.layout.dialog_contribute_total,
                new DialogConfig().setTheme(isValidState() ? R.style.CustomDialog_Landscape : R.style.CustomBottomDialog)
                        .setCancelOnTouchOutside(true)
                        .setGravity(isValidState() ? Gravity.END : Gravity.BOTTOM)
                        .setWidth(isValidState() ?
                                resources.getDimensionPixelSize(R.dimen.dialog_width_landscape) : ScreenUtil.screenWidth)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setupViews() {
        contributeLayout = (ContributeLayout) findView(R.id.total_layout);
        // Registers this dialog so onRankClick can close it; dismiss clears the registration
        // again.
        contributeLayout.setClickCallback(this);
        if (!isValidState()) {   // 横屏模式去掉描述说明
            descriptionIcon = (ImageView) findView(R.id.iv_description);
            descriptionIcon.setOnClickListener(this);

            indicatorIcon = (ImageView) findView(R.id.iv_indicator);

            tipsText = (TextView) findView(R.id.tv_tips);
            // The tip text gets two 10dp icons drawn over the single characters at index 1 and
            // index 4 (ranges 1..2 and 4..5); setSpan throws IndexOutOfBoundsException if the
            // resource string is shorter than 5 characters, so the text must keep characters at
            // those positions.
            SpannableString spannable = new SpannableString(LiveApplication.getInstance()
                    .getResources().getString(R.string.multi_union_contribute_tips));
            Drawable drawable0 = LiveApplication.getInstance()
                    .getResources().getDrawable(R.drawable.ic_contribute_diamond);
            // Bounds must be set because ImageSpan sizes itself from the drawable's bounds, and a
            // drawable fresh from getDrawable has empty bounds and would not show.
            drawable0.setBounds(0, 0, ScreenUtil.dpToPx(10.0F), ScreenUtil.dpToPx(10.0F));
            spannable.setSpan(new ImageSpan(drawable0, DynamicDrawableSpan.ALIGN_BASELINE),
                    1, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            Drawable drawable1 = LiveApplication.getInstance()
                    .getResources().getDrawable(R.drawable.ic_multiguest_contribute_big);
            drawable1.setBounds(0, 0, ScreenUtil.dpToPx(10.0F), ScreenUtil.dpToPx(10.0F));
            spannable.setSpan(new ImageSpan(drawable1, DynamicDrawableSpan.ALIGN_BASELINE),
                    4, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tipsText.setText(spannable);

            // The empty area around the panel first hides open tips and only closes the dialog on
            // a tap while they are hidden, as onClick shows.
            findView(R.id.view_empty).setOnClickListener(this);
        }

        // These two views live inside ContributeLayout, so they are found through it; casting
        // their params to RelativeLayout.LayoutParams throws ClassCastException unless their
        // parent there is a RelativeLayout.
        currentRankLayout = contributeLayout.findViewById(R.id.current_rank_layout);
        RelativeLayout.LayoutParams currentLayoutParams = (RelativeLayout.LayoutParams) currentRankLayout.getLayoutParams();
        currentLayoutParams.bottomMargin = 0;
        currentRankLayout.setLayoutParams(currentLayoutParams);

        listRefreshLayout = (SwipeRefreshLayout) contributeLayout.findViewById(R.id.swipe_refresh_layout_list);
        RelativeLayout.LayoutParams listlayoutParams = (RelativeLayout.LayoutParams) listRefreshLayout.getLayoutParams();
        // dpToPx turns 54dp into device pixels, e.g. 162px at density 3; this runs in both display
        // modes, while the current-rank row's bottom margin is set to 0.
        listlayoutParams.bottomMargin = ScreenUtil.dpToPx(54.0F);
        listRefreshLayout.setLayoutParams(listlayoutParams);
    }

    @Override
    public void onAfterInit() {
        // Requires setupViews to have run first, since contributeLayout and descriptionIcon are
        // assigned there; roomId may be null when passed on below.
        anchorId = getArguments().getString("anchor_id");
        roomId = getArguments().getString("room_id");
        contributeType = getArguments().getInt("contribute_type");
        multiUnionLive = getArguments().getBoolean("multi_union_live", false);
        contributeLayout.setupWithSource(contributeType, getActivity(), anchorId, roomId);
        // The description icon is made visible only for multi-union lives and only when it exists,
        // which is the bottom mode.
        if (multiUnionLive && null != descriptionIcon) {
            descriptionIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both cases read indicatorIcon, which is non-null here because these ids only get this
        // listener in the branch of setupViews that also finds it; the indicator's visibility
        // tells whether the tips are open.
        switch (v.getId()) {
            case R.id.iv_description:
                if (indicatorIcon.getVisibility() == View.VISIBLE) {
                    setIconsVisibility(View.GONE);
                } else {
                    setIconsVisibility(View.VISIBLE);
                }
                break;

            // With the tips open, a tap closes the tips; with them closed, the tap dismisses the
            // dialog.
            case R.id.view_empty:
                if (indicatorIcon.getVisibility() == View.VISIBLE) {
                    setIconsVisibility(View.GONE);
                } else {
                    dismiss();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        // The callback is cleared after the base dismiss, so the layout no longer reaches
        // onRankClick on a closed dialog; the null check covers a dismiss before setupViews ran.
        super.dismiss();
        if (contributeLayout != null) {
            contributeLayout.setClickCallback(null);
        }
    }

    /**
     * The indicator and the tip text always change together, which lets onClick judge both by the
     * indicator alone.
     */
    private void setIconsVisibility(int visibility) {
        indicatorIcon.setVisibility(visibility);
        tipsText.setVisibility(visibility);
    }

    @Override
    public void onRankClick() {
        dismiss();
    }
}
