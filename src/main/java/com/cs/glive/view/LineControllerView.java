/*
 * Builds a settings row with an optional icon, a name, a shortened content value and an optional
 * enter arrow. The constructor copies XML attributes into fields and initViews applies them once.
 * Each public setter then updates a single part, storing the value in its field and writing it to
 * the matching child view. Colors are kept as strings and parsed with Color.parseColor each time
 * they are applied, and content text passes through abbreviateContent before every display.
 */
package com.cs.glive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.utils.RtlHelper;

public class LineControllerView extends RelativeLayout {

    /**
     * Color strings default to black and are replaced only by non-empty attribute values. Any
     * value must be in a form Color.parseColor accepts, or it throws IllegalArgumentException.
     */
    private String nameColor = "#000000";
    private String contentColor = "#000000";
    private int backgroundColor;
    private int iconResId;
    private int iconMargin;
    private int nameMargin;
    private String name;
    private String content;
    /**
     * Whether the enter arrow is shown; enterIcon is looked up in initViews, and setCanEnter
     * relies on that lookup.
     */
    private boolean canEnter;
    private ImageView enterIcon;

    public LineControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_line_controller, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineControllerView, 0, 0);
        iconResId = a.getResourceId(2, 0);
        name = a.getString(9);
        content = a.getString(7);
        String contentColorTem = a.getString(1);
        if (!TextUtils.isEmpty(contentColorTem)) {
            contentColor = contentColorTem;
        }
        String nameColorTem = a.getString(10);
        if (!TextUtils.isEmpty(nameColorTem)) {
            nameColor = nameColorTem;
        }
        // The background defaults to colorBackgroundFloating and both margins default to 16 dp in
        // pixels when the attributes are absent.
        backgroundColor = a.getColor(8,
                ContextCompat.getColor(context, R.color.colorBackgroundFloating));
        iconMargin = a.getDimensionPixelSize(3,
                com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(16.0F));
        nameMargin = a.getDimensionPixelSize(11,
                com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(16.0F));
        canEnter = a.getBoolean(0, false);
        initViews();
        a.recycle();
    }

    private void initViews() {
        findViewById(R.id.root).setBackgroundColor(backgroundColor);
        if (iconResId == 0) {
            findViewById(R.id.icon).setVisibility(GONE);
        } else {
            ImageView icon = (ImageView) findViewById(R.id.icon);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconResId);
            RelativeLayout.LayoutParams iconLayout = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            iconLayout.leftMargin = iconMargin;
            RtlHelper.setMarginStartCompat(iconLayout, iconMargin);
            icon.setLayoutParams(iconLayout);
        }
        TextView nameView = (TextView) findViewById(R.id.name);
        RelativeLayout.LayoutParams nameLayout = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
        nameLayout.leftMargin = nameMargin;
        RtlHelper.setMarginStartCompat(nameLayout, nameMargin);
        nameView.setLayoutParams(nameLayout);
        nameView.setText(name);
        nameView.setTextColor(Color.parseColor(nameColor));

        TextView contentView = (TextView) findViewById(R.id.content);
        contentView.setText(abbreviateContent(content));
        contentView.setTextColor(Color.parseColor(contentColor));

        enterIcon = (ImageView) findViewById(R.id.img_enter);
        // This only shows the arrow; with canEnter false, the arrow keeps the visibility set in
        // the layout.
        if (canEnter) {
            enterIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Repeats the icon setup from initViews using the margin read at construction; an id of 0
     * hides the icon.
     */
    public void setIconId(int id) {
        iconResId = id;
        if (iconResId == 0) {
            findViewById(R.id.icon).setVisibility(GONE);
        } else {
            ImageView icon = (ImageView) findViewById(R.id.icon);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconResId);
            RelativeLayout.LayoutParams iconLayout = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            iconLayout.leftMargin = iconMargin;
            RtlHelper.setMarginStartCompat(iconLayout, iconMargin);
            icon.setLayoutParams(iconLayout);
        }
    }

    public void setName(String name) {
        this.name = name;
        ((TextView) findViewById(R.id.name)).setText(this.name);
    }

    /**
     * Null or empty input is ignored and the previous text stays, so this method cannot clear the
     * content.
     */
    public void setContent(String content) {
        if (TextUtils.isEmpty(content)){
            return;
        }
        this.content = content;
        ((TextView) findViewById(R.id.content)).setText(abbreviateContent(content));
    }

    /**
     * The field is assigned before parsing, so if parseColor throws, the field still holds the
     * rejected string.
     */
    public void setContentColor(String color) {
        this.contentColor = color;
        ((TextView) findViewById(R.id.content)).setTextColor(Color.parseColor(this.contentColor));
    }

    /**
     * Returns the displayed text, which for long values is the shortened form rather than the
     * string passed to setContent.
     */
    public String getContent() {
        return ((TextView) findViewById(R.id.content)).getText().toString();
    }

    /**
     * Returns empty for null or empty input, the input itself up to 23 characters, and the first
     * 10 characters plus an ellipsis beyond that. A 24-character string therefore shows as 13
     * characters, while a 23-character one is unchanged.
     */
    private String abbreviateContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        } else {
            if (content.length() > 23) {
                return content.substring(0, 10) + "...";
            } else {
                return content;
            }
        }
    }

    /**
     * Unlike initViews, false here hides the arrow with GONE.
     */
    public void setCanEnter(boolean ce) {
        canEnter = ce;
        if (canEnter) {
            enterIcon.setVisibility(VISIBLE);
        } else {
            enterIcon.setVisibility(GONE);
        }
    }
}
