/*
 * Card for one daily guardian task: it inflates its own layout and shows the task name, the
 * contribution reward, a 0/1 or 1/1 progress, and a TaskButton whose state follows the task
 * status. Button taps are forwarded to a TaskCallback set by the owner. setData may be called
 * repeatedly to refresh the card.
 */
package com.cs.glive.app.guardianteam.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.guardianteam.bean.GuardianTeamTaskBean;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.utils.SpanUtils;
import com.cs.glive.view.GradientLevelProgressView;

public class GuardianTeamTaskView extends ConstraintLayout {

    private TextView dailyTaskText, valueText, progressText;
    private GradientLevelProgressView progressView;
    private TaskButton taskButton;
    private Context context;
    private TaskCallback callback;

    public GuardianTeamTaskView(Context context) {
        this(context, null);
    }

    public GuardianTeamTaskView(Context context,
                                @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuardianTeamTaskView(Context context,
                                @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_guardian_team_task, this, true);
        bindViews();
    }

    private void bindViews() {
        dailyTaskText = (TextView) findViewById(R.id.daily_task);
        progressText = (TextView) findViewById(R.id.guardian_team_task_progress_text);
        valueText = (TextView) findViewById(R.id.guardian_team_value);
        progressView = (GradientLevelProgressView) findViewById(R.id.task_progress_view);
        taskButton = (TaskButton) findViewById(R.id.guardian_team_task_btn);
        // Setting a listener makes the button clickable; the TaskButton state setters called from
        // setData then switch that back and forth.
        taskButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped when no callback has been set.
                if (callback != null) callback.onTaskClick();
            }
        });
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    /**
     * A null bean is ignored and leaves the card as it was.
     */
    public void setData(GuardianTeamTaskBean data) {
        if (null == data) return;
        dailyTaskText.setText(data.getQuestName());
        // The reward line reads the localized label, a space, a plus sign with the contribution,
        // then the contribution suffix, with the label and the amount in different colors.
        SpannableStringBuilder builder = new SpanUtils()
                .append(LiveApplication.getInstance().getString(R.string.guardian_team_daily_task_contribute))
                .setForegroundColor(ContextCompat.getColor(context, R.color.textColorSecondary))
                .append(" ")
                .append("+" + data.getContribution()).setForegroundColor(ContextCompat.getColor(context, R.color.colorHighlight))
                .append(AppConstants.CONTRIBUTION_SUFFIX)
                .create();
        valueText.setText(builder);

        // Only the done case touches the progress view. When the task is not done, a reused card
        // keeps whatever bar progress it showed before, while the text is reset to 0/1.
        if (data.isDone()) {
            progressView.setRange(0, 1);
            progressView.setCurrentValue(1);
            progressText.setText("1/1");
        } else {
            progressText.setText("0/1");
        }

        // A null status, or one other than DONE, RECEIVED or UNDONE, leaves the button in its
        // previous state.
        if (data.getStatus() != null) {
            switch (data.getStatus()) {
                case "DONE":
                    taskButton.setDone();
                    break;
                case "RECEIVED":
                    taskButton.setReceived();
                    break;
                case "UNDONE":
                    taskButton.setUndone();
                    break;
            }
        }
        // Applied after the status switch so it takes precedence: a checked-in task that is not
        // done shows the claimable button even when its status says RECEIVED or UNDONE.
        if (data.isCheckIn() && !data.isDone()) {
            taskButton.setDone();
        }
    }

    public interface TaskCallback {
        void onTaskClick();
    }
}
