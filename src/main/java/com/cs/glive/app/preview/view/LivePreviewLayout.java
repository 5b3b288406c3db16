/*
 * Shows a scheduled live stream preview. Once the XML children are inflated, it looks them up and
 * hides the title, date and content together as one Group. showSchedule later reveals that group,
 * filled from a LivePreviewScheduleBean. The view references stay null until onFinishInflate runs,
 * so showSchedule has to come after inflation.
 */
package com.cs.glive.app.preview.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.LivePreviewScheduleBean;
import com.cs.glive.utils.TimeFormatUtils;

public class LivePreviewLayout extends ConstraintLayout {
    private Group groupPreview;
    private TextView previewDate;
    private TextView previewContent;
    private TextView previewDefaultContent;
    private TextView previewReleaseDate;

    public LivePreviewLayout(Context context) {
        this(context, null);
    }

    public LivePreviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivePreviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        groupPreview = (Group) findViewById(R.id.group_preview);
        previewDate = (TextView) findViewById(R.id.tv_preview_date);
        previewContent = (TextView) findViewById(R.id.tv_preview_content);
        previewDefaultContent = (TextView) findViewById(R.id.tv_preview_default_content);
        previewReleaseDate = (TextView) findViewById(R.id.tv_preview_release_date);
        // The Group sets the visibility of exactly these three ids. Hiding it hides the title,
        // date and content together, while the rest of the layout stays as inflated.
        groupPreview.setReferencedIds(new int[]{R.id.tv_preview_title,R.id.tv_preview_date,R.id.tv_preview_content});

        groupPreview.setVisibility(INVISIBLE);
    }

    public void showSchedule(LivePreviewScheduleBean liveSchedule) {
        // A null schedule leaves both the layout's visibility and its content untouched.
        if (liveSchedule == null) {
            return;
        }
        setVisibility(VISIBLE);
        bindSchedule(liveSchedule);
    }

    private void bindSchedule(LivePreviewScheduleBean liveSchedule) {
        groupPreview.setVisibility(VISIBLE);

        // The start time is rendered to the minute with this fixed pattern, so seconds are
        // dropped.
        String dateStr = TimeFormatUtils.formatTimestamp(liveSchedule.getStartTime(), "yyyy-MM-dd HH:mm");
        previewDate.setText(dateStr);

        // Null or empty content falls back to the localized default string, so the content line is
        // never blank.
        if (TextUtils.isEmpty(liveSchedule.getContent())) {
            previewContent.setText(getContext().getString(R.string.live_preview_default_content));
        } else {
            previewContent.setText(liveSchedule.getContent());
        }
        previewContent.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        previewReleaseDate.setVisibility(INVISIBLE);
    }

}
