/*
 * Builds one settings-style row with an optional icon, a name and a bottom divider, configured
 * once from XML attributes. The constructor copies attributes from the LineControllerView
 * styleable into fields, and applyLayout applies them to the inflated children; the class has no
 * setters to change them later.
 */
package com.cs.glive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.utils.RtlHelper;

public class LineCoinView extends LinearLayout {

    private int backgroundColor;
    private int iconResId;
    private int iconMargin;
    private int nameMargin;
    private String name;

    /**
     * When true, the divider is made invisible but still holds its space.
     */
    private boolean hideBottomLine;

    public LineCoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_line_coins, this);
        // attr
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineControllerView, 0, 0);
        iconResId = a.getResourceId(2, 0);
        name = a.getString(9);
        hideBottomLine = a.getBoolean(4, false);
        // Uses the LineControllerView attribute set. The background defaults to
        // colorBackgroundFloating and both margins default to 16 dp converted to pixels.
        backgroundColor = a.getColor(8,
                ContextCompat.getColor(context, R.color.colorBackgroundFloating));
        iconMargin = a.getDimensionPixelSize(3,
                com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(16.0F));
        nameMargin = a.getDimensionPixelSize(11,
                com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(16.0F));
        // applyLayout reads only the fields copied above, not the TypedArray.
        applyLayout();

        a.recycle();
    }

    private void applyLayout() {
        findViewById(R.id.root).setBackgroundColor(backgroundColor);
        // A resource id of 0, the default when the attribute is absent, hides the icon with GONE
        // so it takes no space.
        if (iconResId == 0) {
            findViewById(R.id.icon).setVisibility(GONE);
        } else {
            ImageView icon = (ImageView) findViewById(R.id.icon);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconResId);
            RelativeLayout.LayoutParams iconLayout = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            // Both the left margin and the start margin are set so the gap holds in left-to-right
            // and right-to-left layouts.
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

        // Without the attribute, the divider keeps whatever visibility the layout gives it.
        if (hideBottomLine) {
            findViewById(R.id.view_bottom_line).setVisibility(INVISIBLE);
        }
    }

}
