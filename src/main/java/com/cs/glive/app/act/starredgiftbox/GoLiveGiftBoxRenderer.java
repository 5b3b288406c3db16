/*
 * Renders the GOLIVE style of the gift box. It inflates its own layout and, on top of the base
 * progress text, draws progress by setting the width of a bar view to a share of a fixed dimension
 * width.
 */
package com.cs.glive.app.act.starredgiftbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.glive.R;

public class GoLiveGiftBoxRenderer extends BaseGiftBoxRenderer {

    private View progressView;
    private int progressWidth;

    public GoLiveGiftBoxRenderer(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_starred_gift_box_golive, container);
    }

    @Override
    protected void findViews() {
        super.findViews();
        progressView = container.findViewById(R.id.golive_progress_content);
        progressWidth = context.getResources().getDimensionPixelSize(R.dimen.starred_gift_box_golive_progress_width);
    }

    @Override
    protected void updateProgress(StarredGiftBoxInfo.ProgressInfo info) {
        super.updateProgress(info);

        if (info == null) {
            return;
        }

        int currency = info.getCurrent();
        int target = info.getTarget();

        ViewGroup.LayoutParams params = progressView.getLayoutParams();
        if (params != null && target != 0) {
            // Width scales with current over target. For example, a full width of 200 px with 28
            // of 88 gives 200*28/88 = 63 px after integer division. Multiplying first keeps
            // precision, and a target of 0 is skipped so nothing is divided by zero.
            params.width = progressWidth * currency / target;
            progressView.setLayoutParams(params);
        }
    }
}
