/*
 * Draws up to five title steps as icons joined by pairs of line views. Everything up to the last
 * obtained title is highlighted with coloured icons, and the rest are drawn with grey icons and
 * plain lines. A marker view is re-anchored between the last obtained icon and the next one, or
 * hidden when there is none.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.AnchorTitleBean;
import com.cs.glive.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AnchorTitleProgressView extends ConstraintLayout {

    private List<View> lineViews = new ArrayList<>();
    private List<ImageView> iconViews = new ArrayList<>();

    private int[] iconIds = new int[] {R.id.ic1, R.id.ic2, R.id.ic3, R.id.ic4, R.id.ic5};
    private int[] lineIds = new int[] {R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.line5, R.id.line6, R.id.line7, R.id.line8, R.id.line9, R.id.line10};

    private View pointView;

    public AnchorTitleProgressView(Context context) {
        super(context);
        setUpViews(context);
    }

    public AnchorTitleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpViews(context);
    }

    public AnchorTitleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpViews(context);
    }

    private void setUpViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_anchor_title_progress, this);
        // Fills the lists in step order so that lineViews indices 2i and 2i+1 line up with
        // iconViews index i.
        for (int i = 0; i < 5; i++) {
            iconViews.add((ImageView) findViewById(iconIds[i]));
            lineViews.add(findViewById(lineIds[2 * i]));
            lineViews.add(findViewById(lineIds[2 * i + 1]));
        }
        pointView = findViewById(R.id.point);
    }

    public void setProgress(List<AnchorTitleBean> beans) {
        // Beans past the fifth are ignored. With fewer than five, the remaining icons and lines
        // keep whatever they showed before.
        int count = Math.min(beans.size(), 5);
        // index of the last obtained title, or -1 if none
        int x = -1;
        // Scanning from the end gives the highest obtained index, so earlier titles are
        // highlighted even if not obtained. For example, obtained counts [1,0,2,0,0] give x = 2,
        // and steps 0 to 2 are coloured.
        for (int i = count - 1; i >= 0; i--) {
            AnchorTitleBean bean = beans.get(i);
            if (bean.getObtainedTimes() > 0) {
                x = i;
                break;
            }
        }

        for (int i = 0; i < count; i++) {
            if (x > -1 && x < 5 && i <= x) {
                lineViews.get(2 * i).setBackgroundResource(R.color.colorHighlight);
                lineViews.get(2 * i + 1).setBackgroundResource(R.color.colorHighlight);
            } else {
                lineViews.get(2 * i).setBackgroundResource(R.color.colorLine);
                lineViews.get(2 * i + 1).setBackgroundResource(R.color.colorLine);
            }
            if (x > -1 && x < 5 && i <= x) {
                ImageLoader.loadImage(getContext(), beans.get(i).getIcon(), iconViews.get(i));
            } else {
                ImageLoader.loadImage(getContext(), beans.get(i).getGreyIcon(), iconViews.get(i));
            }
        }
        // The marker needs a following icon, so it is hidden when nothing is obtained (x = -1) or
        // the last step is reached (x = 4). For example, x = 2 places it between ic3 and ic4.
        if (x < 0 || x >= 4) {
            pointView.setVisibility(View.GONE);
            return;
        }
        // The cast relies on pointView being a direct child of this ConstraintLayout.
        LayoutParams pointLp = (LayoutParams) pointView.getLayoutParams();
        pointLp.startToEnd = iconIds[x];
        pointLp.endToStart = iconIds[x + 1];
        pointView.setLayoutParams(pointLp);
        pointView.setVisibility(View.VISIBLE);
    }
}
