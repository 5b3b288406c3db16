/*
 * A TabLayout with the standard constructors plus a private reflective lookup of the superclass's
 * mTabStrip field.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

public class LiveTabLayout extends TabLayout {
    public LiveTabLayout(Context context) {
        super(context);
    }

    public LiveTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null when the field does not exist or cannot be read; otherwise it returns the
     * field's value cast to LinearLayout.
     */
    private LinearLayout getTabLayout() {
        Field field = null;
        try {
            field = TabLayout.class.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (field == null) {
            return null;
        }
        field.setAccessible(true);
        LinearLayout layout = null;
        try {
            layout = (LinearLayout) field.get(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return layout;
    }

}
