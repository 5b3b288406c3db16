/*
 * Lets the user view and edit a scheduled preview made of a start date, a start time and a short
 * content text, and save it to the server through LiveScheduleApi. onCreate finds the views,
 * fetches any saved schedule and then wires the click listeners. The fetch result fills the form
 * and sets requestState. The date, time and content TextViews hold the form's state: each dialog
 * writes its selection into one of them, and validateInput reads them back into pendingSchedule.
 * submit then uploads pendingSchedule. The ResponseCallback overloads report a save, and
 * lastSubmitted blocks resubmitting unchanged data.
 */
package com.cs.glive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.api.LiveScheduleApi;
import com.cs.glive.app.live.bean.LivePreviewScheduleBean;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.utils.TimeFormatUtils;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.utils.sensitive.SensitiveWordFilter;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.dialog.CustomDialog;

import java.util.Calendar;

import org.json.JSONObject;

public class EditLivePreviewActivity extends BaseAppCompatActivity implements View.OnClickListener,
        LiveScheduleApi.ScheduleCallback, ResponseCallback, NormalHeadLayout.OnNormalHeadClickListener {
    private View dateLayout;
    private View timeLayout;
    private View contentLayout;
    private NormalHeadLayout headLayout;
    private TextView dateText;
    private TextView timeText;
    private TextView contentText;
    private TextView noSetText;
    private LinearLayout previewDataLayout;
    private LinearLayout previewContentLayout;
    private TextView setDateText;
    private TextView setContentText;
    private CustomDialog dateDialog;
    private CustomDialog timeDialog;
    private CustomDialog contentDialog;
    /**
     * String form of the last schedule sent for upload. validateInput rejects an identical
     * resubmission, and the upload error handler resets it to empty so a failed save can be
     * retried with the same values.
     */
    private String lastSubmitted;
    /**
     * Schedule returned by the fetch, or an empty bean when the server returned null.
     */
    private LivePreviewScheduleBean currentSchedule;
    /**
     * Bean that is uploaded. It receives the server's schedule id from the fetch and the form
     * values from validateInput.
     */
    private LivePreviewScheduleBean pendingSchedule;

    // Result of pulling the preview data from the server:
    // 1 - the preview data exists on the server side.
    // 2 - the preview data does not exist on the server side.
    // 3 - default, the preview data is still being obtained.
    private int requestState;

    public static void start(Context context) {
        Intent intent = new Intent(context, EditLivePreviewActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_live_preview);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        dateLayout = findViewById(R.id.ll_live_preview_date);
        timeLayout = findViewById(R.id.ll_live_preview_time);
        contentLayout = findViewById(R.id.ll_live_preview_content);
        headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        dateText = (TextView) findViewById(R.id.tv_live_preview_date);
        timeText = (TextView) findViewById(R.id.tv_live_preview_time);
        contentText = (TextView) findViewById(R.id.tv_live_preview_content);
        noSetText = (TextView) findViewById(R.id.tv_live_preview_no_set);
        previewDataLayout = (LinearLayout) findViewById(R.id.live_preview_data);
        previewContentLayout = (LinearLayout) findViewById(R.id.live_preview_content);
        setDateText = (TextView) findViewById(R.id.tv_live_preview_set_date);
        setContentText = (TextView) findViewById(R.id.tv_live_preview_set_content);
    }

    /**
     * requestState starts at 3 so a submit made before the fetch answers is recognised as early.
     */
    private void initData() {
        requestState = 3;
        pendingSchedule = new LivePreviewScheduleBean();
        loadSchedule();
    }

    private void loadSchedule() {
        showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND, false, true);
        LiveScheduleApi.fetchSchedule(this);
    }

    /**
     * The requestState 2 path in submit has already shown the loading dialog before its re-fetch,
     * so it passes false to avoid showing it a second time.
     */
    private void saveSchedule(boolean fromEdit) {
        if (fromEdit) {
            showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND, false, true);
        }
        LiveScheduleApi.uploadSchedule(pendingSchedule, this);
    }

    private void initListeners() {
        headLayout.setNormalHeadOnClickListener(this);
        dateLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_live_preview_date:
                showDateDialog();
                break;
            case R.id.ll_live_preview_time:
                showTimeDialog();
                break;
            case R.id.ll_live_preview_content:
                showContentDialog();
                break;
        }
    }

    /**
     * A new dialog is built on every click, prefilled with the current content. The text only
     * reaches contentText when the submit button is pressed.
     */
    private void showContentDialog() {
        contentDialog = new CustomDialog(this);
        contentDialog.show();
        contentDialog.setPositiveButton(R.string.submit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentText.setText(contentDialog.getEditedText());
            }
        });
        contentDialog.addEditContent(getResources()
                .getString(R.string.dialog_live_preview_content), contentText.getText().toString(), 30);
    }

    private void showTimeDialog() {
        timeDialog = new CustomDialog(this);
        timeDialog.show();
        timeDialog.setPositiveButton(R.string.submit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeText.setText(timeDialog.getSelectedTime());
            }
        });
        timeDialog.addTimeSelector(this);
        timeDialog.setTimeTitle(R.string.dialog_live_preview_time);
        int hour;
        int minute;
        boolean switchFirst = false;
        String time = timeText.getText().toString();
        // Text such as "14:30" splits into two parts, giving hour 14 and minute 30. An unset field
        // gives a single empty part, so the selector starts at 0:00 with switchFirst true.
        String[] split = time.split(":");
        if (split.length == 2) {
            hour = Integer.valueOf(split[0]);
            minute = Integer.valueOf(split[1]);
        } else {
            hour = 0;
            minute = 0;
            switchFirst = true;
        }
        timeDialog.setTimeSelection(hour, minute, switchFirst);
    }

    private void showDateDialog() {
        dateDialog = new CustomDialog(this);
        dateDialog.show();
        dateDialog.setPositiveButton(R.string.submit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateText.setText(dateDialog.getSelectedDate("."));
            }
        });
        dateDialog.addCalendarSelector(this, true);
        dateDialog.setCalendarTitle(R.string.dialog_live_preview_date);
        String date = dateText.getText().toString();
        // The dot must be escaped because split takes a regex. Empty text splits into one element,
        // so the dialog opens on today's date instead.
        String[] split = date.split("\\.");
        int year;
        int month;
        int day;
        if (split.length <= 1) {
            Calendar instance = Calendar.getInstance();
            year = instance.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added to match the one-based month read from
            // the text.
            month = instance.get(Calendar.MONTH) + 1;
            day = instance.get(Calendar.DAY_OF_MONTH);
        } else {
            year = Integer.valueOf(split[0]);
            month = Integer.valueOf(split[1]);
            day = Integer.valueOf(split[2]);
        }
        dateDialog.setCalendarDate(year, month, day, false);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        switch (clickIndex) {
            case LEFT:
                finish();
                break;
            case RIGHT:
                showSubmitConfirm();
                break;
            default:
                break;
        }
    }

    private void showSubmitConfirm() {
        CustomDialog confirmDialog = new CustomDialog(this);
        confirmDialog.show();
        confirmDialog.addTitleAndMessage(getString(R.string.live_remind),
                getString(R.string.tip_submit_preview_content));
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * The input is snapshotted into lastSubmitted before the upload starts, so a second tap with
     * the same values is refused while the save is in progress or after it succeeds.
     */
    private void submit() {
        if (!validateInput()) {
            return;
        }
        lastSubmitted = pendingSchedule.toString();
        // State 1 means the fetch finished and pendingSchedule already holds any existing id, so
        // the upload can start at once.
        if (requestState == 1) {
            saveSchedule(true);
        } else if (requestState == 2) {
            // Fetch the schedule again to pick up its id before uploading
            showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
            // State 2 means the earlier fetch failed, so the id is unknown. The schedule is
            // fetched again so that a successful fetch copies its id, and only then is it
            // uploaded. A null result still uploads, without an id.
            LiveScheduleApi.fetchSchedule(new LiveScheduleApi.ScheduleCallback() {
                @Override
                public void onSuccess(final LivePreviewScheduleBean livePreviewScheduleBean) {
                    if (livePreviewScheduleBean != null) {
                        pendingSchedule.setScheduleId(livePreviewScheduleBean.getScheduleId());
                    }
                    saveSchedule(false);
                }

                @Override
                public void onError(final int code, final String reason) {
                    if (103 == code) {
                       ToastUtils.showToastRes(R.string.tip_error_result_existence_plan);
                    }
                    ErrorHandler.handleErrorCode(code, reason);
                    dismissLoading();
                }
            });
        }
    }

    private boolean validateInput() {
        String date = dateText.getText().toString();
        String time = timeText.getText().toString();
        String content = contentText.getText().toString();
        // Date and time must be set together. Both empty gives one message, and exactly one empty
        // gives the set-date message.
        if (TextUtils.isEmpty(date) && TextUtils.isEmpty(time)) {
            ToastUtils.showToastRes(R.string.tip_preview_content_submit_error);
            return false;
        }
        if (!TextUtils.isEmpty(date) && TextUtils.isEmpty(time)) {
            ToastUtils.showToastRes(R.string.tip_preview_set_date);
            return false;
        }
        if (TextUtils.isEmpty(date) && !TextUtils.isEmpty(time)) {
            ToastUtils.showToastRes(R.string.tip_preview_set_date);
            return false;
        }
        if (SensitiveWordFilter.getInstance().containsSensitiveWord(content, 2)) {
            ToastUtils.showToastRes(R.string.contain_sensitive_words);
            return false;
        }
        // Only warns that the fetch is still running and does not stop validation.
        if (requestState == 3) {
            ToastUtils.showToastRes(R.string.tip_preview_fetch_data);
        }
        pendingSchedule.setContent(content);
        // The two texts are joined as "date time" to match the pattern, for example "yyyy.MM.dd"
        // and "HH:mm" joined with one space.
        pendingSchedule.setStartTime(TimeFormatUtils.parseTime(date + " " + time, "yyyy.MM.dd HH:mm"));
        // pendingSchedule is already updated when this check runs, so it keeps the new values even
        // if the result is rejected as unchanged.
        if (!TextUtils.isEmpty(lastSubmitted) && lastSubmitted.equals(pendingSchedule.toString())) {
            ToastUtils.showToastRes(R.string.tip_preview_content_no_change);
            return false;
        }
        return true;
    }

    /**
     * Copies the form into the saved summary. The date-time row is revealed only when both date
     * and time are non-empty, and the content row separately. Neither row is hidden again here.
     */
    private void fillSavedSchedule() {
        String date = dateText.getText().toString();
        String time = timeText.getText().toString();
        String content = contentText.getText().toString();
        if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(time)) {
            setDateText.setText(date + " " + time);
            noSetText.setVisibility(View.GONE);
            previewDataLayout.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(content)) {
            setContentText.setText(content);
            previewContentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the schedule fetch started in loadSchedule.
     */
    @Override
    public void onSuccess(LivePreviewScheduleBean livePreviewScheduleBean) {
        if (livePreviewScheduleBean == null) {
            currentSchedule = new LivePreviewScheduleBean();
        } else {
            currentSchedule = livePreviewScheduleBean;
        }
        // A schedule id of 0 is treated as nothing saved, so the form and summary stay blank. A
        // start time of 0 likewise leaves date and time empty.
        if (currentSchedule.getScheduleId() != 0) {
            if (currentSchedule.getStartTime() != 0) {
                String date = TimeFormatUtils.formatTimestamp(currentSchedule.getStartTime(), "yyyy.MM.dd");
                String time = TimeFormatUtils.formatTimestamp(currentSchedule.getStartTime(), "HH:mm");
                dateText.setText(date);
                timeText.setText(time);
            }
            if (!TextUtils.isEmpty(currentSchedule.getContent())) {
                contentText.setText(currentSchedule.getContent());
            }
            // Carrying the id over lets the later upload refer to the existing schedule.
            pendingSchedule.setScheduleId(currentSchedule.getScheduleId());
            fillSavedSchedule();
        }
        dismissLoading();
        // Set to 1 whether or not a schedule existed, since the fetch itself succeeded.
        requestState = 1;
    }

    /**
     * A failed fetch sets state 2, which makes submit fetch again before uploading.
     */
    @Override
    public void onError(int code, String reason) {
        ErrorHandler.handleErrorCode(code, reason);
        dismissLoading();
        requestState = 2;
    }

    /**
     * On a confirmed save the summary is refreshed from the form, an analytics event is logged and
     * a success toast is shown.
     */
    @Override
    public void onSuccess(JSONObject json) {
        dismissLoading();
        fillSavedSchedule();
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_live_notice_save"));
        ToastUtils.showToastRes(R.string.tip_live_preview_save_success);
    }

    @Override
    public void onError(int errorCode, String reason, Object... objects) {
        // Known server reasons get their own toast, with code 103 handled like
        // "EXISTS_SCHEDULE_IN_PROGRESS". Each check is independent, and the generic error handler
        // still runs afterwards for every error.
        if ("EXISTS_SCHEDULE_IN_PROGRESS".equals(reason) || 103 == errorCode) {
            ToastUtils.showToastRes(R.string.tip_error_result_existence_plan);
        }
        if("FORBIDDEN".equals(reason)){
            ToastUtils.showToastRes(R.string.tip_error_result_stop_submit);
        }
        if("FREQUENCY_LIMIT".equals(reason)){
            ToastUtils.showToastRes(R.string.tip_error_result_ten_min);
        }
        if("INVALID_START_TIME".equals(reason)){
            ToastUtils.showToastRes(R.string.tip_error_result_invalid_time);
        }
        ErrorHandler.handleErrorCode(errorCode, reason);
        dismissLoading();
        lastSubmitted = "";
    }
}
