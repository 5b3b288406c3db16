/*
 * Shows one step of a step indicator: a circle holding either the step number or a yes/no icon, a
 * title, and connecting lines above and below. The initial state comes from styled XML attributes
 * read in the constructor, and then refreshAll paints every part. Each public setter stores its
 * field and repaints only the part it affects. Colors switch between a highlight color and a
 * normal color, depending on which of the top line, the circle and the bottom line are flagged.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.view.widget.CircleBgImageView;
import com.cs.glive.view.widget.CircleBgTextView;

public class StepLayout extends RelativeLayout {

    private boolean active = false;
    private boolean topHighlighted = false;
    private boolean bottomHighlighted = false;
    /**
     * The default 3 shows the step number rather than an icon; see updateIcon.
     */
    private int stepStatus = 3;
    private int stepNumber = 0;
    private String stepTitle = "";

    /**
     * The default 3 leaves both lines visible; only 1 and 2 hide one of them.
     */
    private int position = 3;

    private TextView titleView;
    private CircleBgImageView iconView;
    private CircleBgTextView numberView;
    private ImageView bottomLine;
    private ImageView topLine;

    private int highlightColor;
    private int normalColor;

    private StepLayout(Context context) {
        super(context);
    }

    public StepLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated first because initViews finds its child views inside
        // R.layout.step_layout.
        LayoutInflater.from(context).inflate(R.layout.step_layout, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StepLayout);


        // The number attribute is read as a float and truncated, so 2.9 becomes step 2.
        stepNumber = (int) typedArray.getFloat(5, 0);

        active = typedArray.getBoolean(2, false);
        topHighlighted = typedArray.getBoolean(1, false);
        bottomHighlighted = typedArray.getBoolean(0, false);
        position = typedArray.getInt(6, 3);

        stepStatus = typedArray.getInt(7, 3);
        // getString returns null when the attribute is absent; both TextUtils.equals in
        // setStepInfo and setText accept null.
        stepTitle = typedArray.getString(8);
        // Falls back to the app's color resources when the attribute is not set.
        highlightColor = typedArray.getColor(3, ContextCompat.getColor(getContext(), R.color.colorHighlight));
        normalColor = typedArray.getColor(4, ContextCompat.getColor(getContext(), R.color.textColorTertiary));

        // Recycled only after every value has been copied into a field.
        typedArray.recycle();
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        iconView = (CircleBgImageView) findViewById(R.id.icon);
        numberView = (CircleBgTextView) findViewById(R.id.num);
        bottomLine = (ImageView) findViewById(R.id.line_bottom);
        topLine = (ImageView) findViewById(R.id.line_top);
        refreshAll();
    }

    public void setPosition(int position) {
        // Skips the redraw when the position has not changed.
        if (this.position == position) {
            return;
        }
        this.position = position;
        updateLines();
    }

    // position 1 hides the top line, position 2 hides the bottom line
    private void updateLines() {
        topLine.setVisibility(position == 1 ? INVISIBLE : VISIBLE);
        bottomLine.setVisibility(position == 2 ? INVISIBLE : VISIBLE);
    }

    public void setStepInfo(int stepNumber, String stepTitle) {
        // The update is skipped only when both number and title match; a change in either one
        // rewrites both texts.
        if (this.stepNumber == stepNumber && TextUtils.equals(this.stepTitle, stepTitle)) {
            return;
        }
        this.stepNumber = stepNumber;
        this.stepTitle = stepTitle;
        updateTexts();
    }

    private void updateTexts() {
        titleView.setText(stepTitle);
        numberView.setText(String.valueOf(stepNumber));
    }

    private void refreshAll() {
        updateColors();
        updateTexts();
        updateIcon();
        updateLines();
    }

    /**
     * There is no equality check here, so the colors are always repainted.
     */
    public void setHighlights(boolean top, boolean active, boolean bottom) {
        this.topHighlighted = top;
        this.active = active;
        this.bottomHighlighted = bottom;
        updateColors();
    }

    private void updateColors() {
        topLine.setBackgroundColor(topHighlighted ? highlightColor : normalColor);
        bottomLine.setBackgroundColor(bottomHighlighted ? highlightColor : normalColor);
        // The title uses the circle color, so an active step also highlights its title.
        int circleColor = active ? highlightColor : normalColor;
        titleView.setTextColor(circleColor);
        numberView.setCircleColor(circleColor);
        iconView.setCircleColor(circleColor);
    }

    public void setStepStatus(int status) {
        if (this.stepStatus == status) {
            return;
        }
        this.stepStatus = status;
        updateIcon();
    }

    // status 3 shows the step number, 1 shows the "yes" icon, anything else the "no" icon
    private void updateIcon() {
        if (stepStatus == 3) {
            // The drawable is cleared while hidden, and the number takes the icon's place.
            iconView.setImageDrawable(null);
            iconView.setVisibility(INVISIBLE);
            numberView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(VISIBLE);
            numberView.setVisibility(INVISIBLE);
            // For example, status 1 shows the yes icon, while status 2 or 0 shows the no icon.
            iconView.setImageResource(stepStatus == 1 ? R.drawable.ic_topup_direct_yes : R.drawable.ic_topup_direct_no);
        }
    }

}
