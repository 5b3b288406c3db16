/*
 * Debug screen that toggles feature flags and tunes diagnostic settings. It shows the game and
 * multi-live switches from LiveHelper, stores a block-canary threshold and a monitor flag in the
 * "common" preferences, flips an in-memory log flag, opens test screens, and picks an app
 * language. Several actions end the process after saving, so their new values take effect only on
 * the next start. Clicks are rate-limited through ActionThrottle.
 */
package com.cs.glive.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.LocaleManager;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.NormalHeadLayout;

public class DebugSettingActivity extends BaseAppCompatActivity implements NormalHeadLayout.OnNormalHeadClickListener {
    private static final String TAG = "DebugSettingActivity";
    /**
     * Holds the block-canary threshold in milliseconds as text, and is read when bt_block_canary
     * is tapped.
     */
    private EditText blockCanaryInput;

    /**
     * Launches this screen from any Context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DebugSettingActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_setting);

        NormalHeadLayout headlayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headlayout.setNormalHeadOnClickListener(this);

        blockCanaryInput =  (EditText)findViewById(R.id.et_block_canary);
        // Pre-fills the input with the stored threshold, which defaults to 1000 ms when nothing is
        // saved.
        String str = "" + PrefsHelper.getInstance("common").getIntWithDefault("block_canary_time", 1000);
        blockCanaryInput.setText(str);
        ImageView enableGameButton = (ImageView)findViewById(R.id.enable_game_switch);
        // Each switch icon starts out matching the flag currently held by LiveHelper.
        enableGameButton.setImageResource(LiveHelper.isGameEnabled() ? R.drawable.ic_setting_switch_on : R.drawable.ic_setting_switch_off);

        ImageView enableMultiLiveButton = (ImageView)findViewById(R.id.enable_multi_live_switch);
        enableMultiLiveButton.setImageResource(LiveHelper.isMultiLiveEnabled() ? R.drawable.ic_setting_switch_on : R.drawable.ic_setting_switch_off);
    }
    public void onClick(View view) {
        // Clicks the throttle rejects are dropped without any effect.
        if (!ActionThrottle.getInstance().tryAcquire()){
            return;
        }
        int id = view.getId();
        switch (id) {
            case R.id.enable_game:
            case R.id.enable_game_switch:
                {
                    // Either the row or its switch flips the flag. The icon is updated to the new
                    // state before it is saved.
                    boolean curState = !LiveHelper.isGameEnabled();
                    ((ImageView) findViewById(R.id.enable_game_switch)).setImageResource(curState ? R.drawable.ic_setting_switch_on : R.drawable.ic_setting_switch_off);
                    LiveHelper.setGameEnabled(curState);
                }
            break;
            case R.id.enable_multi_live:
            case R.id.enable_multi_live_switch:
                {
                    boolean curState = !LiveHelper.isMultiLiveEnabled();
                    ((ImageView) findViewById(R.id.enable_multi_live_switch)).setImageResource(curState ? R.drawable.ic_setting_switch_on : R.drawable.ic_setting_switch_off);
                    LiveHelper.setMultiLiveEnabled(curState);
                }
            break;
            case R.id.bt_block_canary:
                // Empty input is refused. Text that fails to parse leaves timeInt at 0, so "abc",
                // "0" and "-5" all hit the format toast. "1500" is stored, confirmed, and the
                // process is ended 100 ms later from the worker.
                String time = blockCanaryInput.getText().toString();
                if (TextUtils.isEmpty(time)) {
                    ToastUtils.showToast("卡顿时间不能为空");
                    return;
                }
                int timeInt = 0;
                try {
                    timeInt = Integer.parseInt(time);
                }catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
                if(timeInt <= 0) {
                    ToastUtils.showToast("数字格式不对");
                    return;
                }
                PrefsHelper.getInstance("common").putInt("block_canary_time", timeInt);

                ToastUtils.showToast("卡顿时间已设置为"+ timeInt + "毫秒");
                LiveApplication.postToWorkerDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                }, 100);
                break;
            case R.id.show_fake_live:
                LiveHelper.getInstance().openFakeVideo(DebugSettingActivity.this);
                break;
            case R.id.test_lottie:
                TestLottieActivity.launch(DebugSettingActivity.this);
                break;
            case R.id.show_live_logs:
                // Flips a static field in memory only; nothing is persisted, so it resets when the
                // process restarts.
                LiveApplication.debugMode = !LiveApplication.debugMode;
                ToastUtils.showToast("显示推流日志：" + LiveApplication.debugMode);
                break;
            case R.id.switch_monitor:
                // The stored flag defaults to true, so the first tap stores false. The process is
                // ended 500 ms later, which the toast reports as needed for the change to apply.
                boolean switchMonitor = !PrefsHelper.getInstance("common").getBooleanWithDefault("switch_monitor", true);
                PrefsHelper.getInstance("common").putBoolean("switch_monitor", switchMonitor);
                ToastUtils.showToast("实时监测: " + (switchMonitor?"开":"关") + ",重启App生效");
                LiveApplication.postToWorkerDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                }, 500);
                break;
            case R.id.show_lang_list:
                onBannersFailed();
                break;
        }
    }

    /**
     * Kept as a field so the item listener can dismiss the dialog it belongs to; it is assigned
     * before show, so it is set by the time an item can be tapped.
     */
    AlertDialog languageDialog = null;

    private void onBannersFailed() {
        final String[] languages = getResources().getStringArray(R.array.langauageList);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose the Langauage you want:");
        // Picking an entry saves that language string and ends the process at once.
        builder.setItems(languages, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // the user clicked on languages[which]
                LocaleManager.saveLanguage(languages[which]);
                languageDialog.dismiss();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        languageDialog = builder.create();
        languageDialog.show();
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        finish();
    }
}
