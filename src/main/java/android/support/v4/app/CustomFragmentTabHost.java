package android.support.v4.app;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home screen's tab host: a FragmentTabHost that shows each tab's fragment in the container
 * given to setup.
 */
public class CustomFragmentTabHost extends FragmentTabHost {

    public CustomFragmentTabHost(Context context) {
        super(context);
    }

    public CustomFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
