/*
 * Reward tile that inflates a fixed layout and resizes it by one factor. At construction, the
 * sizes, margins, padding and text sizes of every view in the tree are multiplied once. bind then
 * loads the image from a URL and fills the count label.
 */
package com.cs.glive.app.redpacket.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.utils.ImageLoader;

public class RedPacketAwardItemView extends FrameLayout {

    public RedPacketAwardItemView(Context context, float scale) {
        super(context);
        init(context, scale);
    }

    private void init(Context context, float scale) {
        LayoutInflater.from(context).inflate(R.layout.view_red_packet_item, this);
        scaleViewTree(this, scale);
    }

    /**
     * Walks the inflated tree depth-first. MATCH_PARENT and WRAP_CONTENT are negative flags rather
     * than sizes, so they are skipped. Values are ints, so products are truncated: a 65 px width
     * at scale 0.5 becomes 32. Running it twice would apply the factor twice.
     */
    private void scaleViewTree(View view, float scale) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (lp.width != ViewGroup.LayoutParams.MATCH_PARENT && lp.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                lp.width *= scale;
            }
            if (lp.height != ViewGroup.LayoutParams.MATCH_PARENT && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                lp.height *= scale;
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mLP = (ViewGroup.MarginLayoutParams) lp;
                mLP.leftMargin *= scale;
                mLP.rightMargin *= scale;
                mLP.topMargin *= scale;
                mLP.bottomMargin *= scale;
            }
            // Setting the params again makes the view lay out with the changed sizes.
            view.setLayoutParams(lp);
        }
        view.setPadding(
                (int) (view.getPaddingLeft() * scale),
                (int) (view.getPaddingTop() * scale),
                (int) (view.getPaddingRight() * scale),
                (int) (view.getPaddingBottom() * scale)
        );

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // getTextSize is in pixels, so the scaled value is set back in pixels rather than
            // being read as sp.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
        }
        ViewGroup vg = null;
        if (view instanceof ViewGroup) {
            vg = (ViewGroup) view;
        }
        if (vg != null) {
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                scaleViewTree(child, scale);
            }
        }
    }

    /**
     * Shows the count as "x " plus the amount, for example "x 3".
     */
    public void bind(String imgUrl, long amount) {
        ImageLoader.loadImage(getContext(), imgUrl, (ImageView) findViewById(R.id.img));
        ((TextView) findViewById(R.id.amount)).setText("x " + amount);
    }
}
