/*
 * Shows a full-screen dialog that draws a tip bubble with an arrow pointing at an anchor view, and
 * a tap on the root layout closes it. Callers fill a Builder with text, sizes in dp, a theme flag
 * and a position, then call Builder.show, which creates the dialog and passes the builder to
 * bindBuilder. bindBuilder applies margins, padding, text and colours, then calls layoutAbove,
 * layoutBelow or layoutRight to place the arrow and bubble from the anchor's screen position, and
 * finally shows the dialog. Each placement turns the anchor's screen y into a y inside the dialog
 * by subtracting the top of its visible window frame, and mirrors horizontal offsets when
 * RtlHelper reports right-to-left.
 */
package com.cs.glive.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.utils.DimenUtils;
import com.cs.glive.utils.RtlHelper;

public class TipDialog extends Dialog {

    /**
     * Root of the dialog content; its click listener dismisses the dialog.
     */
    private View tipLayout;
    /**
     * Holds the arrow and the bubble; layoutAbove sets its height and layoutRight sets its
     * margins.
     */
    private View tipContainer;
    private View textContainer;
    private TextView titleView;
    private TextView textView;
    private ImageView arrowView;

    public TipDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_tip);
        // The window is sized to the whole display in pixels, so anchor screen coordinates can be
        // used directly as margins inside the content.
        int dialogWidth = context.getResources().getDisplayMetrics().widthPixels;
        int dialogHeight = context.getResources().getDisplayMetrics().heightPixels;
        getWindow().setLayout(dialogWidth, dialogHeight);
        tipLayout = findViewById(R.id.tip_layout);
        tipContainer = findViewById(R.id.tip_container);
        textContainer = findViewById(R.id.tip_text_container);
        titleView = (TextView) findViewById(R.id.tip_title);
        textView = (TextView) findViewById(R.id.tip_text);
        arrowView = (ImageView) findViewById(R.id.tip_arrow);
        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Puts the arrow under the anchor, horizontally centred on it, and stacks the text bubble
     * below the arrow.
     */
    private void layoutBelow(View anchor, int arrowOffset) {
        int dialogWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        Rect frame = new Rect();
        // The visible frame's top is where the window content starts on screen, for example under
        // a status bar; subtracting it maps screen y into the dialog.
        anchor.getWindowVisibleDisplayFrame(frame);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        arrowView.setRotation(180.0f);
        // Example: anchor at screen y 400, frame top 72, height 120, offset 4dp = 12px at density
        // 3, gives 328 + 120 + 12 = 460.
        params.topMargin = (location[1] - frame.top) + anchor.getMeasuredHeight() + DimenUtils.dpToPx(arrowOffset);
        // Under RTL the margin counts from the right edge: width 1080, anchor x 300, width 144,
        // arrow 12dp = 36px gives 636 + (144 - 36) / 2 = 690.
        if (RtlHelper.isRtl()) {
            params.leftMargin = (dialogWidth - location[0] - anchor.getMeasuredWidth()) +
                    (anchor.getMeasuredWidth() - DimenUtils.dpToPx(12.0f)) / 2;
        } else {
            // The arrow is treated as 12dp wide and centred on the anchor: x 300, width 144, arrow
            // 36px gives 300 + 54 = 354.
            params.leftMargin = location[0] + (anchor.getMeasuredWidth() - DimenUtils.dpToPx(12.0f)) / 2;
        }
        // Copies the value into the start margin so the same offset works from the right edge
        // under RTL.
        RtlHelper.setMarginStartCompat(params, params.leftMargin);
        arrowView.setLayoutParams(params);
        RelativeLayout.LayoutParams textContainerParams = (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
        textContainerParams.addRule(RelativeLayout.BELOW, R.id.tip_arrow);
        // If the anchor starts past mid-screen in LTR, or before it in RTL, the bubble is pinned
        // to the right/end edge so it stays on the anchor's side. Example: width 1080, LTR anchor
        // x 700 is past 540, so it is pinned right.
        if ((location[0] > dialogWidth / 2 && !RtlHelper.isRtl())
                || (location[0] < dialogWidth / 2 && RtlHelper.isRtl())) {
            textContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            textContainerParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        textContainer.setLayoutParams(textContainerParams);
    }

    /**
     * Puts the arrow just above the anchor and stacks the bubble above the arrow by shortening the
     * container to end at the anchor.
     */
    private void layoutAbove(View anchor, int arrowOffset) {
        int dialogWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        Rect frame = new Rect();
        anchor.getWindowVisibleDisplayFrame(frame);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        RelativeLayout.LayoutParams containParams = (RelativeLayout.LayoutParams) tipContainer.getLayoutParams();
        // Example: anchor screen y 800, frame top 72, offset 12px gives a container 716px tall.
        containParams.height = location[1] - frame.top -
                DimenUtils.dpToPx(arrowOffset);
        tipContainer.setLayoutParams(containParams);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        // The arrow sits at the bottom of the shortened container and keeps its image unrotated.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // This is the same horizontal centring as layoutBelow.
        if (RtlHelper.isRtl()) {
            params.leftMargin = (dialogWidth - location[0] - anchor.getMeasuredWidth()) +
                    (anchor.getMeasuredWidth() - DimenUtils.dpToPx(12.0f)) / 2;
        } else {
            params.leftMargin = location[0] + (anchor.getMeasuredWidth() - DimenUtils.dpToPx(12.0f)) / 2;
        }
        RtlHelper.setMarginStartCompat(params, params.leftMargin);
        arrowView.setLayoutParams(params);
        RelativeLayout.LayoutParams textContainerParams = (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
        textContainerParams.addRule(RelativeLayout.ABOVE, R.id.tip_arrow);
        if ((location[0] > dialogWidth / 2 && !RtlHelper.isRtl())
                || (location[0] < dialogWidth / 2 && RtlHelper.isRtl())) {
            textContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            textContainerParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        textContainer.setLayoutParams(textContainerParams);
    }

    /**
     * Places the container beside the anchor with a small horizontal arrow, and centres the bubble
     * vertically on the anchor.
     */
    private void layoutRight(Builder builder) {
        // This replaces any arrow image that bindBuilder set for the light theme.
        arrowView.setImageResource(R.drawable.ic_anchor_title_black);
        if (RtlHelper.isRtl()) {
            arrowView.setRotation(180.0f);
        }
        View anchor = builder.getAnchor();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        RelativeLayout.LayoutParams containParams = (RelativeLayout.LayoutParams) tipContainer.getLayoutParams();
        if (RtlHelper.isRtl()) {
            // Under RTL the start margin is the distance from the screen's right edge to the
            // anchor's left edge, plus the offset.
            containParams.leftMargin = getContext().getResources().getDisplayMetrics().widthPixels - location[0] + DimenUtils.dpToPx(builder.getArrowOffset());
        } else {
            // In LTR the container starts arrowOffset dp past the anchor's right edge.
            containParams.leftMargin = location[0] + DimenUtils.dpToPx(builder.getArrowOffset()) + anchor.getMeasuredWidth();
        }
        // The remaining width leaves room for the configured right margin plus 6dp, which is the
        // arrow width set below.
        int maxWidth = getContext().getResources().getDisplayMetrics().widthPixels - containParams.leftMargin - DimenUtils.dpToPx(builder.getRightMargin() + 6);
        // The bubble is measured at that exact width with free height, so its height is known
        // before the top margin is computed.
        textContainer.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        Rect frame = new Rect();
        anchor.getWindowVisibleDisplayFrame(frame);
        // Example: anchor top 500 in content, height 120, bubble height 200 gives 500 + (120 -
        // 200) / 2 = 460, so the bubble's middle lines up with the anchor's.
        containParams.topMargin = (location[1] - frame.top) + (anchor.getMeasuredHeight() - textContainer.getMeasuredHeight()) / 2;
        RtlHelper.setMarginStartCompat(containParams, containParams.leftMargin);
        tipContainer.setLayoutParams(containParams);
        RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowParams.width = DimenUtils.dpToPx(6.0f);
        arrowParams.height = DimenUtils.dpToPx(10.0f);
        arrowView.setLayoutParams(arrowParams);
        RelativeLayout.LayoutParams textContainerParams = (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
        textContainerParams.addRule(RelativeLayout.RIGHT_OF, R.id.tip_arrow);
        textContainerParams.addRule(RelativeLayout.END_OF, R.id.tip_arrow);
        textContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textContainer.setLayoutParams(textContainerParams);
    }

    /**
     * Applies every builder setting to the views. The layout step runs after margins and padding
     * are set because layoutRight measures the bubble with them, and show() comes last.
     */
    private void bindBuilder(Builder builder) {
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
        int leftMargin = DimenUtils.dpToPx(builder.getLeftMargin());
        int rightMargin = DimenUtils.dpToPx(builder.getRightMargin());
        // Both absolute and relative margins and padding are set so they hold in LTR and RTL
        // layouts.
        containerParams.setMargins(leftMargin, 0, rightMargin, 0);
        RtlHelper.setMarginStartCompat(containerParams, leftMargin);
        RtlHelper.setMarginEndCompat(containerParams, rightMargin);
        textContainer.setLayoutParams(containerParams);
        int paddingLeft = DimenUtils.dpToPx(builder.getPaddingLeft());
        int paddingTop = DimenUtils.dpToPx(builder.getPaddingTop());
        int paddingRight = DimenUtils.dpToPx(builder.getPaddingRight());
        int paddingBottom = DimenUtils.dpToPx(builder.getPaddingBottom());
        textContainer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        RtlHelper.setPaddingRelativeCompat(textContainer, paddingLeft, paddingTop, paddingRight, paddingBottom);
        // An empty or null title hides the title view, leaving only the message.
        if (TextUtils.isEmpty(builder.getTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(builder.getTitle());
            // The default of -1 means no colour was chosen; any positive value is resolved as a
            // colour resource.
            if (builder.getTextColor() > 0) {
                textView.setTextColor(ContextCompat.getColor(getContext(), builder.getTextColor()));
            }
        }
        // These colours are set after the custom colour, so the light theme's message colour
        // replaces it.
        if (builder.isLightTheme()) {
            // Only the vertical arrows get the white image; position 3 sets its own arrow in
            // layoutRight.
            if (builder.getPosition() == 1 || builder.getPosition() == 2) {
                arrowView.setImageResource(R.drawable.ic_anchor_title_white);
            }
            textContainer.setBackgroundResource(R.drawable.bg_issue_title_window_white);
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_black_60));
        }
        textView.setText(builder.getMessage());
        // 1: above the anchor, 2: below the anchor, 3: beside the anchor
        switch (builder.getPosition()) {
            case 1:
                layoutAbove(builder.getAnchor(), builder.getArrowOffset());
                break;
            case 2:
                layoutBelow(builder.getAnchor(), builder.getArrowOffset());
                break;
            case 3:
                layoutRight(builder);
                break;
            // Other positions, including the default 0, keep the placement from the layout file.
            default:
                break;
        }
        show();
    }

    /**
     * Collects tip settings. All margins, padding and the arrow offset are in dp and are converted
     * by the dialog.
     */
    public static class Builder {

        private CharSequence title;
        private CharSequence message;
        private View anchor;
        private int leftMargin;
        private int rightMargin;
        private int paddingLeft;
        private int paddingRight;
        private int paddingTop;
        private int paddingBottom;
        /**
         * Sentinel for no colour chosen; bindBuilder only uses values above zero.
         */
        private int textColor = -1;
        private int arrowOffset;
        private boolean lightTheme;
        /**
         * 1, 2 and 3 select above, below and beside; positions 1 to 3 need a non-null anchor that
         * has been laid out.
         */
        private int position;

        private int getLeftMargin() {
            return leftMargin;
        }

        private int getRightMargin() {
            return rightMargin;
        }

        private View getAnchor() {
            return anchor;
        }

        private int getArrowOffset() {
            return arrowOffset;
        }

        private CharSequence getMessage() {
            return message;
        }

        public CharSequence getTitle() {
            return title;
        }

        public int getTextColor() {
            return textColor;
        }

        private boolean isLightTheme() {
            return lightTheme;
        }

        private int getPosition() {
            return position;
        }

        public Builder setLeftMargin(int leftMargin) {
            this.leftMargin = leftMargin;
            return this;
        }

        public Builder setRightMargin(int rightMargin) {
            this.rightMargin = rightMargin;
            return this;
        }

        public Builder setArrowOffset(int arrowOffset) {
            this.arrowOffset = arrowOffset;
            return this;
        }

        public int getPaddingLeft() {
            return paddingLeft;
        }

        public int getPaddingRight() {
            return paddingRight;
        }

        public int getPaddingTop() {
            return paddingTop;
        }

        public int getPaddingBottom() {
            return paddingBottom;
        }

        public Builder setAnchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder setLightTheme(boolean lightTheme) {
            this.lightTheme = lightTheme;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setText(CharSequence title, CharSequence message) {
            this.title = title;
            this.message = message;
            return this;
        }

        /**
         * Takes a colour resource id, not a colour value, because bindBuilder passes it to
         * ContextCompat.getColor.
         */
        public Builder setTextColor(int colorRes) {
            this.textColor = colorRes;
            return this;
        }

        public Builder setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
            this.paddingLeft = paddingLeft;
            this.paddingTop = paddingTop;
            this.paddingRight = paddingRight;
            this.paddingBottom = paddingBottom;
            return this;
        }

        /**
         * Builds a new dialog on each call and shows it at once, so one builder can show the same
         * tip more than once.
         */
        public void show(Context context) {
            new TipDialog(context, R.style.TipDialog)
                    .bindBuilder(this);
        }
    }
}
