/*
 * Equipment card with a tap-able background and an optional action button. The button has three
 * states: 0 hides it, 1 shows "remove" and 2 shows "use" with a selected background.
 * onFinishInflate adds the background image beneath the XML children, so the view must be
 * inflated. addActionText must run before any set*State call, because those calls use actionText.
 * A tap on the button is routed to ItemActionListener according to the state, and a tap on the
 * background reaches the plain click listener 250 ms later.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Constraints;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.utils.DimenUtils;
import com.cs.glive.view.effect.RippleImageView;
import com.cs.glive.view.effect.RippleTextView;

public class MyEquipmentItemView extends ConstraintLayout implements View.OnClickListener {

    public interface ItemActionListener {
        void onUse(MyEquipmentItemView itemView);

        void onRemove(MyEquipmentItemView itemView);
    }

    private RippleImageView backgroundImage;
    private RippleTextView actionText;
    /**
     * 0 normal, 1 remove, 2 use; read by onClick to choose the callback.
     */
    private int state;
    private ItemActionListener listener;

    public MyEquipmentItemView(Context context) {
        super(context);
    }

    public MyEquipmentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Inserted at index 0 with MATCH_PARENT in both directions, so it fills the card and draws
        // under the children inflated from XML.
        backgroundImage = new RippleImageView(getContext());
        Constraints.LayoutParams p = new Constraints.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(backgroundImage, 0, p);
    }

    /**
     * contentLayoutId is the id of the child the button is placed under. The button is centered
     * horizontally, sits 8dp below that child, and measures width dp by 28dp; for example, width
     * 80 gives dpToPx(80) by dpToPx(28).
     */
    public void addActionText(int contentLayoutId, int width) {
        actionText = new RippleTextView(getContext());
        actionText.setGravity(Gravity.CENTER);
        actionText.setTextSize(14);
        actionText.setTextColor(getResources().getColor(R.color.white));
        LayoutParams p = new Constraints.LayoutParams(DimenUtils.dpToPx(width), DimenUtils.dpToPx(28));
        p.endToEnd = LayoutParams.PARENT_ID;
        p.startToStart = LayoutParams.PARENT_ID;

        p.topToBottom = contentLayoutId;
        p.setMargins(0, DimenUtils.dpToPx(8), 0, 0);
        addView(actionText, p);

        actionText.setOnClickListener(this);
    }

    /**
     * The action text is hidden, so button taps cannot happen in this state.
     */
    public void setNormalState() {
        state = 0;
        backgroundImage.setBackgroundResource(R.drawable.bg_my_equipment_item);
        actionText.setVisibility(GONE);
    }

    public void setRemoveState() {
        state = 1;
        backgroundImage.setBackgroundResource(R.drawable.bg_my_equipment_item);
        actionText.setText(R.string.equipment_center_remove);
        actionText.setBackgroundResource(R.drawable.btn_my_equipment_item_remove);
        actionText.setMask(R.drawable.btn_my_equipment_item_remove);
        actionText.setVisibility(VISIBLE);
    }

    public void setUseState() {
        state = 2;
        backgroundImage.setBackgroundResource(R.drawable.bg_my_equipment_item_selected);
        actionText.setText(R.string.equipment_center_use);
        actionText.setBackgroundResource(R.drawable.btn_my_equipment_item_use);
        actionText.setMask(R.drawable.btn_my_equipment_item_use);
        actionText.setVisibility(VISIBLE);
    }

    public void setClickListener(final OnClickListener clickListener) {
        // The listener receives this whole card, not the background view, and only after a 250 ms
        // delay.
        backgroundImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickListener.onClick(MyEquipmentItemView.this);
                    }
                }, 250);
            }
        });
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing without a listener or in state 0.
     */
    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        if (state == 2) {
            listener.onUse(this);
        } else if (state == 1) {
            listener.onRemove(this);
        }
    }
}
