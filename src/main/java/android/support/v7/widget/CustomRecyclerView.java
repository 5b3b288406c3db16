package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The room's chat list: a RecyclerView the app keeps in the support package.
 */
public class CustomRecyclerView extends RecyclerView {

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
