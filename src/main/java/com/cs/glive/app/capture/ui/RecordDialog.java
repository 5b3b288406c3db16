/*
 * Shows a bottom sheet where the user can record the live screen for up to 30 seconds or take a
 * snapshot. It drives a ScreenRecorder and reports the result to the hosting LivePlayerActivity. A
 * record click creates the recorder and asks it to start. The activity must then call
 * onRecordResult with the result code and intent; that begins capture and switches the UI to
 * recording mode with a 50 ms progress timer. A second click, the 30 s limit, an error or Back
 * ends the session: short or failed clips are stopped and their file deleted, while a finished
 * clip sets saved and dismisses the dialog. onDismiss reports a saved path, deletes an unfinished
 * file and releases the recorder, the timer callbacks and the player list.
 */
package com.cs.glive.app.capture.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.app.capture.ScreenRecorder;
import com.cs.glive.app.live.view.RoundProgressBar;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.utils.ToastUtils;
import com.tencent.rtmp.TXLivePlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own key, click and recorder-error listener, and registers itself as each of them.
 */
public class RecordDialog extends BaseDialogFragment
        implements DialogInterface.OnKeyListener, View.OnClickListener, ScreenRecorder.RecordErrorListener {

    public static final String TAG = "a";
    private View startButton;
    private View stopButton;
    private View snapshotLayout;
    private View tipText;
    private View timeLayout;
    private View cancelButton;
    private TextView timeText;
    private RoundProgressBar progressBar;
    private RoundProgressBar minProgressBar;

    /**
     * True from onRecordResult until stopRecording; onDismiss checks it to decide whether the
     * output file is an unfinished clip to delete.
     */
    private boolean recording;
    private ScreenRecorder recorder;

    /**
     * Count of 50 ms timer ticks since capture began; 600 ticks fill progressBar.
     */
    private int progressTicks;
    /**
     * Elapsed recording time in ms, derived from progressTicks; the second record click compares
     * it with 3000 to reject clips under 3 s.
     */
    private long recordDuration;

    /**
     * Output file of the current recorder; replaced on each start and set to null by release.
     */
    private File recordFile;
    private String recordPath;

    /**
     * Players collected through addPlayer and handed to the recorder when capture begins; cleared
     * on release.
     */
    private List<TXLivePlayer> players = new ArrayList<>();
    /**
     * Set only by saveRecording; tells onDismiss to report recordPath to the activity.
     */
    private boolean saved;
    /**
     * Main-looper handler; release clears all its pending callbacks and messages.
     */
    private Handler handler;
    private Activity activity;
    /**
     * Current ProgressTask, kept so that resetTimer and release can remove it from timeText's
     * queue.
     */
    private Runnable progressTask;

    public RecordDialog() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Creates and shows a new dialog under TAG; the caller keeps the returned instance so it can
     * forward onRecordResult and addPlayer to it.
     */
    public static RecordDialog showRecordDialog(FragmentManager manager) {
        RecordDialog dialog = new RecordDialog();
        dialog.show(manager, TAG);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The values -1 and -2 are the MATCH_PARENT and WRAP_CONTENT constants, giving a
        // full-width, content-height dialog anchored at the bottom.
        Dialog dialog = createDialog(R.layout.live_record_layout,
                new DialogConfig().setTheme(R.style.ScreenRecordDialog).setCancelOnTouchOutside(true)
                        .setGravity(Gravity.BOTTOM).setWidth(-1).setHeight(-2));
        // Registers onKey so that Back can cancel an active recording.
        dialog.setOnKeyListener(this);
        return dialog;
    }

    @Override
    public void setupViews() {
        snapshotLayout = findView(R.id.live_screen_snapshot);
        timeLayout = findView(R.id.screen_record_time_layout);
        timeText = (TextView) findView(R.id.screen_record_time);
        progressBar = (RoundProgressBar) findView(R.id.screen_record_progress_bar);
        minProgressBar = (RoundProgressBar) findView(R.id.screen_record_min_progress_bar);
        minProgressBar.setProgress(60);
        startButton = findView(R.id.screen_record_start_button);
        stopButton = findView(R.id.screen_record_stop_button);
        tipText = findView(R.id.record_text_tip);
        cancelButton = findView(R.id.live_record_cancel);
        cancelButton.setOnClickListener(this);
        // Setting even a null listener makes record_top clickable, so taps on it are consumed
        // there.
        findView(R.id.record_top).setOnClickListener(null);
        findView(R.id.live_screen_record).setOnClickListener(this);
        findView(R.id.live_screen_snapshot).setOnClickListener(this);
        // Cached for the snapshot, status and dismiss paths, which act only when it is a
        // LivePlayerActivity.
        activity = getActivity();
    }

    @Override
    public void onClick(final View v) {
        // Drops clicks that the shared throttle rejects, so rapid taps cannot start or stop a
        // session twice.
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }

        switch (v.getId()) {
            case R.id.live_screen_record:
                // The same button starts a session when idle and ends it while recording.
                if (!isRecording()) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_room_record"));
                    startRecording();
                } else {
                    // Clips shorter than 3 s are discarded: a stop at tick 40 gives recordDuration
                    // 2000 ms, so the file is deleted instead of saved.
                    if (recordDuration < 3 * 1000) {
                        ToastUtils.showToastRes(R.string.screen_record_not_valid);
                        cancelRecording();
                        return;
                    }
                    finishRecording();
                }
                break;
            case R.id.live_screen_snapshot:
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_room_record_screenshot"));
                if (activity instanceof LivePlayerActivity) {
                    LivePlayerActivity player = (LivePlayerActivity) activity;
                    // In screen mode 1 the click is forwarded to the activity at once. Otherwise
                    // the controls are hidden first and the click is forwarded 500 ms later. The
                    // dialog is dismissed immediately in both cases.
                    if (player.getScreenMode() == 1) {
                        player.onClick(v);
                        dismiss();
                    } else {
                        player.hideControls();
                        LiveApplication.postToMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((LivePlayerActivity) activity).onClick(v);
                            }
                        }, 500);
                        dismiss();
                    }
                }
                break;
            case R.id.live_record_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Runs after capture begins: it shows the stop button, the timer and the minimum-length bar,
     * hides the cancel, tip and snapshot views, and starts the progress timer.
     */
    public void switchToRecordingStatus() {
        LogUtils.logDebug(TAG, "switchToRecordingStatus");
        if (activity instanceof LivePlayerActivity) {
            LivePlayerActivity player = (LivePlayerActivity) activity;
            if (player.getScreenMode() == 1) {
                player.showControls();
            }
        }
        minProgressBar.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        snapshotLayout.setVisibility(View.GONE);
        timeLayout.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.GONE);
        startTimer();
    }

    private void startRecording() {
        // Stops any earlier recorder and deletes its file, so only one recorder and one output
        // file exist at a time.
        if (recorder != null) {
            recorder.requestStop();
            recorder = null;
        }

        if (recordFile != null) {
            deleteRecordFile();
        }

        // The name carries the current time in ms, so sessions started in different milliseconds
        // get different files.
        recordFile = new File(AppConstants.PathConstants.RECORD_DIR, "record-" + System.currentTimeMillis() + ".mp4");
        // Output goes to recordFile's absolute path, and recorder errors come back to this dialog
        // through onError.
        recorder = new ScreenRecorder(activity, com.gau.go.gostaticsdk.f.b.c_3, com.gau.go.gostaticsdk.f.b.d,
                1, recordFile.getAbsolutePath());
        recorder.setErrorListener(this);
        // Capture begins later, in onRecordResult, which passes the result code and intent to
        // beginCapture.
        recorder.startRecording();
    }

    /**
     * Synchronized entry point for the activity's result; it is ignored when no recorder exists,
     * for example after release has run on dismiss.
     */
    public synchronized void onRecordResult(int resultCode, Intent data) {
        if (recorder == null) {
            LogUtils.logError(TAG, "mScreenRecorderHelper == null");
            return;
        }
        // Outside touches stay disabled for the whole session; stopRecording turns them back on.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
        setRecording(true);
        // beginCapture runs only while the recorder reports that it is not alive, so a repeated
        // result does not start capture a second time.
        if (recorder != null && !recorder.isAlive()) {
            recorder.setPlayers(players);
            recorder.beginCapture(resultCode, data);
            switchToRecordingStatus();
        }
    }

    /**
     * Shared by the cancel and finish paths. It asks the recorder to stop, restores the idle
     * layout and timer, and returns the controls to the activity, but leaves the file in place.
     */
    private void stopRecording() {
        LogUtils.logDebug(TAG, "stopRecording()");
        if (recorder != null) {
            recorder.requestStop();
        }
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
        }
        recording = false;
        minProgressBar.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        snapshotLayout.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.INVISIBLE);
        stopButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        startButton.setVisibility(View.VISIBLE);
        resetTimer();
        if (activity instanceof LivePlayerActivity) {
            ((LivePlayerActivity) activity).restoreControls();
        }
    }

    /**
     * Stops the session and deletes its output, so nothing is reported on dismiss.
     */
    public void cancelRecording() {
        stopRecording();
        deleteRecordFile();
    }

    /**
     * Stops, then saves; calling setRecording(false) before saveRecording makes onDismiss keep the
     * file.
     */
    public void finishRecording() {
        stopRecording();
        ToastUtils.showToastRes(R.string.screen_record_complete);
        setRecording(false);
        saveRecording();
    }

    /**
     * Takes the path from the recorder rather than from recordFile; without a recorder nothing is
     * saved or dismissed.
     */
    private void saveRecording() {
        if (recorder == null) {
            return;
        }

        recordPath = recorder.getOutputPath();
        saved = true;
        // dismiss() will trigger onDismiss(), and report result
        dismiss();
    }

    /**
     * A max of 600 equals 30 s at one tick per 50 ms; the first tick runs 50 ms after the start.
     */
    private void startTimer() {
        progressTicks = 0;
        progressBar.setMax(600);
        progressTask = new ProgressTask();
        timeText.postDelayed(progressTask, 50);
    }

    /**
     * Removes the pending tick and shows a duration of 0 in the time text.
     */
    private void resetTimer() {
        progressTicks = 0;
        timeText.removeCallbacks(progressTask);
        timeText.setText(TextHelper.formatDurationMinSec(0));
    }

    @Override
    public boolean onKey(final DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts only on the first release of Back, ignoring key-down events and auto-repeats.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
            // While recording, Back discards the clip and consumes the key; otherwise the method
            // returns false so the dialog handles Back normally.
            if (isRecording()) {
                cancelRecording();
                deleteRecordFile();
                return true;
            }
        }
        return false;
    }

    private void deleteRecordFile() {
        if (recordFile != null) {
            FileUtils2.deleteFile(recordFile.getAbsolutePath());
        }
    }

    /**
     * Final cleanup from onDismiss: afterwards the dialog holds no recorder or file, and pending
     * ticks and handler messages are dropped.
     */
    private void release() {
        if (recorder != null) {
            recorder.requestStop();
            recorder = null;
        }

        if (progressTask != null) {
            timeText.removeCallbacks(progressTask);
        }

        if (players != null) {
            players.clear();
        }

        handler.removeCallbacksAndMessages(null);
        recordFile = null;
    }

    private void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Returns null until contentView exists, so setupViews must run after the content view has
     * been created.
     */
    @Override
    public View findView(int rid) {
        if (contentView != null) {
            return contentView.findViewById(rid);
        }

        return null;
    }

    /**
     * Null players are ignored; the same player can be added more than once.
     */
    public void addPlayer(TXLivePlayer player) {
        if (player == null) {
            return;
        }
        players.add(player);
    }

    /**
     * Hides the controls, reports a saved clip with its path and the same two values that were
     * passed to ScreenRecorder, then restores the controls.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtils.logDebug(TAG, "onDismiss()");
        if (activity instanceof LivePlayerActivity) {
            LivePlayerActivity player = (LivePlayerActivity) activity;
            player.hideControls();
            if (saved) {
                player.reportRecordResult(2, recordPath,
                        com.gau.go.gostaticsdk.f.b.c_3, com.gau.go.gostaticsdk.f.b.d);
            }
            player.restoreControls();
        }

        // A session still marked as recording was neither finished nor cancelled, so its partial
        // file is deleted before release.
        if (isRecording()) {
            deleteRecordFile();
        }
        release();
        super.onDismiss(dialog);
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        LiveApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToastRes(R.string.fail);
                cancelRecording();
            }
        });
    }

    // 600 ticks of 50 ms cover the 30 s recording limit
    private class ProgressTask implements Runnable {

        @Override
        public void run() {
            // Maps ticks onto 0 to 30000 ms: tick 20 gives 20 / 600 * 30000 = 1000 ms. At tick 600
            // the value reaches 30000, and the session is finished instead of updated.
            float progress = progressTicks / 600.0F * (30 * 1000);
            if (progress >= 30 * 1000) {
                finishRecording();
                return;
            } else {
                recordDuration = (long) progress;
                timeText.setText(TextHelper.formatDurationMinSec(recordDuration));
            }
            // Increments before setting the bar, then reschedules itself every 50 ms until it is
            // removed or the session finishes.
            progressBar.setProgress(++progressTicks);
            timeText.postDelayed(progressTask, 50);
        }
    }
}
