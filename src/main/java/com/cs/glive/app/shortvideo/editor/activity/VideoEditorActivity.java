/*
 * Runs the short-video editing screen. It takes the editor and video info already prepared in
 * VideoEditorManager and previews the clip in a layout. From there the user can pick a filter,
 * open the music or effect fragment, or generate the final file, which is passed to
 * VideoPublishActivity. Playback is driven by the integer playState: every play, pause, resume,
 * stop, preview and generate method checks it, updates it and copies it into VideoEditorManager.
 * The editor's preview and generate callbacks and a phone call-state listener also drive that
 * state machine. finish() stops playback, unregisters the call listener, clears pending posts and
 * releases the shared manager.
 */
package com.cs.glive.app.shortvideo.editor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.app.live.bean.FilterItem;
import com.cs.glive.app.live.view.LiveLottieAnimationView;
import com.cs.glive.app.live.view.SpaceItemDecoration;
import com.cs.glive.app.shortvideo.common.file.VideoFileHelper;
import com.cs.glive.app.shortvideo.editor.adapter.FilterAdapter;
import com.cs.glive.app.shortvideo.editor.fragment.VideoEffectFragment;
import com.cs.glive.app.shortvideo.editor.fragment.VideoMusicFragment;
import com.cs.glive.app.shortvideo.editor.tools.BgmManager;
import com.cs.glive.app.shortvideo.editor.tools.VideoEditorManager;
import com.cs.glive.app.shortvideo.editor.view.VideoEditorBottomView;
import com.cs.glive.app.shortvideo.upload.VideoPublishActivity;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.StickerManager;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.dialog.CustomDialog;
import com.gau.go.gostaticsdk.utils.ScreenUtil;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.lang.ref.WeakReference;
import java.util.List;

public class VideoEditorActivity extends BaseAppCompatActivity implements View.OnClickListener,
        FilterAdapter.FilterSelectListener, VideoEditorBottomView.OnBottomClickListener, NormalHeadLayout
        .OnNormalHeadClickListener, TXVideoEditer.TXVideoGenerateListener, TXVideoEditer.TXVideoPreviewListener {

    private static final String TAG = VideoEditorActivity.class.getSimpleName();
    /**
     * Shared editor copied from VideoEditorManager in onBannersFailed; every playback, filter and
     * generate call goes through it.
     */
    private TXVideoEditer editor;
    private TXVideoEditConstants.TXVideoInfo videoInfo;

    private String editorPath;
    /**
     * Clip length from the manager's video info, used as the default end point whenever playback
     * restarts from zero.
     */
    private long duration;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageView playButton;
    //播放器基础容器
    private FrameLayout playerLayout;
    //编辑容器,音乐，贴纸等编辑View会被添加到该View中
    private FrameLayout editorContainer;

    private VideoEditorBottomView bottomView;
    private CallStateListener callStateListener;
    //顶部导航标题
    private NormalHeadLayout headLayout;
    //播放控制状态: 0 空闲, 1 播放中, 2 恢复播放, 3 暂停, 4 停止, 6 预览单帧, 8 生成中
    private int playState = 0;
    /**
     * Entry type from the intent, -1 when absent; it decides whether the source file is deleted on
     * quit or after publishing, and which edit-source value is reported.
     */
    private int fromType;
    //当前编辑模式
    private Fragment currentFragment;
    private int topicId;
    /**
     * Fresh path for each generate run; cancelGenerate deletes it and a successful run passes it
     * to the publish screen.
     */
    private String outputPath;
    private FilterAdapter filterAdapter;
    private RecyclerView filterRecycler;
    private ViewGroup filtersLayout;

    private View appBar;
    private VideoMusicFragment bgmFragment;
    private VideoEffectFragment effectFragment;
    private CustomDialog quitDialog;
    private View loadingLayout;
    private ProgressBar progressBar;
    private LiveLottieAnimationView loadingAnim;
    private View loadingBackground;
    private View headGradient;
    /**
     * Last time given to previewAt; togglePlayback uses it to play up to or on from the previewed
     * frame.
     */
    private long previewTime;
    /**
     * Set by onPreviewFinished and cleared by every play or preview start.
     */
    private boolean previewFinished;
    /**
     * True when the last chosen filter had a non-empty path; only read by startGenerate to send
     * the filter event.
     */
    private boolean filterApplied;
    private boolean publishStarted;
    private boolean generateDone;

    /**
     * Stores the source path, topic id and entry type as extras; onBannersFailed reads them back,
     * with -1 as the default for both ints.
     */
    public static void start(Context context, String videoPath, int topicId, int fromType) {
        Intent intent = new Intent(context, VideoEditorActivity.class);
        intent.putExtra("key_video_editor_path", videoPath);
        intent.putExtra("video_topic_id", topicId);
        intent.putExtra("key_video_from", fromType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor);
        // Without a prepared editor and video info nothing can be previewed, so the screen shows
        // an error and closes before any view is set up.
        if (VideoEditorManager.getInstance().getEditor() == null || VideoEditorManager.getInstance().getVideoInfo() == null) {
            ToastUtils.showToastRes(R.string.video_edit_error);
            finish();
            return;
        }
        // Order matters: onBannersFailed fills editor and duration, initRootViews needs the editor
        // for the preview view, and playFromTime needs both the editor and the play button.
        onBannersFailed();
        initRootViews();
        registerCallStateListener();
        playFromTime(0, duration);
        reportEditSource();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // getPresenter pauses only if playing or resumed; a running generate is cancelled rather
        // than left going, which also deletes the partial output file.
        getPresenter();
        if (playState == 8) {
            cancelGenerate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onComplete stops and restarts from zero, so coming back to the screen replays the whole
        // clip; right after onCreate it restarts the playback onCreate just began.
        onComplete();
    }

    /**
     * Binds this activity to VideoEditorManager and copies the editor, duration, video info and
     * the intent extras into fields; it also asks BgmManager to fetch its config when its list is
     * null or empty.
     */
    public void onBannersFailed() {
        VideoEditorManager.getInstance().bindActivity(this);
        editor = VideoEditorManager.getInstance().getEditor();
        duration = VideoEditorManager.getInstance().getVideoInfo().duration;
        videoInfo = VideoEditorManager.getInstance().getVideoInfo();
        editorPath = getIntent().getStringExtra("key_video_editor_path");
        fromType = getIntent().getIntExtra("key_video_from", -1);
        topicId = getIntent().getIntExtra("video_topic_id", -1);
        if (BgmManager.getInstance().getBgmList() == null || BgmManager.getInstance().getBgmList().isEmpty()) {
            BgmManager.getInstance().fetchConfig();
        }
    }

    private void initRootViews() {
        bottomView = (VideoEditorBottomView) findViewById(R.id.video_editor_bottom);
        bottomView.setOnItemClickListener(this);
        editorContainer = (FrameLayout) findViewById(R.id.editor_container);
        // Head views are looked up before the player views because initPlayerViews makes
        // headGradient visible.
        initLoadingViews();
        initFilterViews();
        initHeadViews();
        initPlayerViews();
    }

    private void initLoadingViews() {
        loadingLayout = findViewById(R.id.loading_lay);
        loadingLayout.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.video_progressBar);
        loadingAnim = (LiveLottieAnimationView) findViewById(R.id.video_loading_anim);
        loadingBackground = findViewById(R.id.loading_background);
    }

    /**
     * 头部标题栏
     */
    private void initHeadViews() {
        headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);
        headLayout.setColorFilter(Color.WHITE);
        appBar = findViewById(R.id.appBar);
        headGradient = findViewById(R.id.head_gradient);
    }

    private void initPlayerViews() {
        playerLayout = (FrameLayout) findViewById(R.id.editor_player_layout);
        playButton = (ImageView) findViewById(R.id.editor_button_play);
        playButton.setOnClickListener(this);
        // 视频画面控件
        FrameLayout layout = (FrameLayout) findViewById(R.id.editor_video_layout);
        layout.setOnClickListener(this);
        // 初始化preview控件
        TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
        param.videoView = layout;
        param.renderMode = 2;
        headGradient.setVisibility(View.VISIBLE);
        // The editor is bound to the video layout here, before onCreate calls playFromTime for the
        // first time.
        editor.initWithPreview(param);
    }

    private void initFilterViews() {
        filtersLayout = (ViewGroup) findViewById(R.id.video_filters_layout);
        filterRecycler = (RecyclerView) findViewById(R.id.filter_recycler);
        filterRecycler.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dip2px(11.0F)));
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterRecycler.setLayoutManager(manager);
        // The adapter is built once; if StickerManager's list is null or holds a single item,
        // filters are loaded first and the adapter is created in the callback, otherwise the
        // cached list is used at once.
        if (filterAdapter == null) {
            final List<FilterItem> list = StickerManager.getInstance().getFilterItems();
            if (list == null || list.size() == 1) {
                StickerManager.getInstance().loadFilters(new StickerManager.StickerCallback() {
                    @Override
                    public void onFiltersLoaded(List<FilterItem> items) {
                        setupFilterAdapter(items);
                    }
                });
            } else {
                setupFilterAdapter(list);
            }
        }
    }

    private void setupFilterAdapter(List<FilterItem> list) {
        filterAdapter = new FilterAdapter(this, list, 2);
        filterAdapter.setFilterSelectListener(this);
        filterRecycler.setAdapter(filterAdapter);
    }

    @Override
    public void onEffectSelected(FilterItem filter) {
        // A null filter or one with an empty path only clears filterApplied and leaves the
        // editor's current filter as it is; otherwise the file at getDownloadUrl is decoded to a
        // bitmap and set as the filter.
        if (filter == null || TextUtils.isEmpty(filter.getDownloadUrl())) {
            filterApplied = false;
        } else {
            filterApplied = true;
            editor.setFilter(BitmapFactory.decodeFile((filter.getDownloadUrl())));
        }
    }

    // mode 1: 非编辑模式; 其他: 编辑模式
    private void setUiForMode(int mode) {
        // The player is hidden while its margin and the header change; the posted runnable then
        // restarts playback from zero and shows it again on a later main-loop pass.
        playerLayout.setVisibility(View.INVISIBLE);
        // Back to the main view: transparent bar with white icons, player flush with the top,
        // editing container gone, and the active fragment hidden but kept added so showFragment
        // can show it again.
        if (mode == 1) {
            headLayout.setTitle("");
            appBar.setBackgroundResource(R.color.transparent);
            // 重新设置PlayerLayout的topMargin
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerLayout.getLayoutParams();
            layoutParams.topMargin = 0;
            playerLayout.setLayoutParams(layoutParams);
            headLayout.setColorFilter(Color.WHITE); // 白色
            editorContainer.setVisibility(View.GONE);
            if (currentFragment != null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.hide(currentFragment);
                fragmentTransaction.commit();
            }
            bottomView.setVisibility(View.VISIBLE);
        } else {
            // Any other mode: white bar with black icons, and the player pushed down by the
            // action-bar height.
            editorContainer.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.GONE);
            // 重新设置PlayerLayout的topMargin
            headLayout.setColorFilter(Color.BLACK);
            appBar.setBackgroundResource(R.color.white);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerLayout.getLayoutParams();
            layoutParams.topMargin = LiveApplication.getInstance().getResources().getDimensionPixelSize(R.dimen
                    .action_bar_height);
            playerLayout.setLayoutParams(layoutParams);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onComplete();
                playerLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The fragment is added to editor_container under its tag on first use and only shown on later
     * calls; setUiForMode(1) is what hides it again.
     */
    private void showFragment(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            fragmentTransaction.add(R.id.editor_container, fragment, tag);
        } else {
            fragmentTransaction.show(fragment);
        }
        currentFragment = fragment;
        fragmentTransaction.commit();
    }

    /**
     * Full restart: stopPlayback acts only in states 1 to 4, then playback always begins again
     * from 0 to duration.
     */
    public void onComplete() {
        stopPlayback();
        playFromTime(0, duration);
    }

    /**
     * Pauses any playback, asks the editor for a single frame at time and enters state 6 with the
     * time saved, so the next togglePlayback continues around that frame.
     */
    public void previewAt(long time) {
        LogUtils.logDebug(TAG, "previewAtTime", time);
        getPresenter();
        previewFinished = false;
        editor.previewAtTime(time);
        previewTime = time;
        playState = 6;
        VideoEditorManager.getInstance().setPlayState(playState);
    }

    /**
     * Does not check the current state and always ends in state 1, so onComplete and
     * onPreviewFinished stop playback before calling it.
     */
    public void playFromTime(long start, long to) {
        editor.startPlayFromTime(start, to);
        previewFinished = false;
        playState = 1;
        playButton.setVisibility(View.GONE);
        VideoEditorManager.getInstance().setPlayState(playState);
    }

    /**
     * Resume step: acts only from paused state 3 and moves to 2, which pause and stop still treat
     * as playing.
     */
    public void onFansGiftReceived() {
        if (playState == 3) {
            editor.resumePlay();
            playState = 2;
            playButton.setVisibility(View.GONE);
            VideoEditorManager.getInstance().setPlayState(playState);
        }
    }

    /**
     * Pause step: acts only in states 1 or 2, moves to 3 and shows the play icon; in preview or
     * generate states it changes nothing.
     */
    public void getPresenter() {
        if (playState == 2 || playState == 1) {
            editor.pausePlay();
            playState = 3;
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.ic_video_play);
            VideoEditorManager.getInstance().setPlayState(playState);
        }
    }

    /**
     * Stop step: acts in states 1 to 4 and ends in 4; idle 0, preview 6 and generating 8 are left
     * alone, which is why startGenerate stops playback before setting 8.
     */
    public void stopPlayback() {
        if (playState == 2 || playState == 1 || playState == 4 || playState == 3) {
            editor.stopPlay();
            playState = 4;
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.ic_video_play);
            VideoEditorManager.getInstance().setPlayState(playState);
        }
    }

    /**
     * Registered at most once; the listener holds the activity weakly, and finish() unregisters it
     * with LISTEN_NONE.
     */
    private void registerCallStateListener() {
        if (callStateListener == null) {
            callStateListener = new CallStateListener(this);
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context
                    .TELEPHONY_SERVICE);
            tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on the video first closes the filter panel if it is open; otherwise the case falls
        // through to the play button and toggles playback.
        switch (view.getId()) {
            case R.id.editor_video_layout:
                if (filtersLayout != null && filtersLayout.getVisibility() == View.VISIBLE) {
                    filtersLayout.setVisibility(View.GONE);
                    bottomView.setVisibility(View.VISIBLE);
                    break;
                }
            case R.id.editor_button_play:
                togglePlayback(false);
                break;
            default:
                break;
        }
    }

    /**
     * Example with clip length D after previewAt(3000): 0 < 3000 < D, so it plays 0..3000 when the
     * manager says to play up to the preview time, else 3000..D; a previewTime of 0 or D plays the
     * whole clip unless playRest is set. playRest true also keeps states 1 and 2 playing instead
     * of pausing them.
     */
    public void togglePlayback(boolean playRest) {
        if (playState == 4 || playState == 0) {
            playFromTime(0, duration);
        } else if ((playState == 1 || playState == 2) && !playRest) {
            getPresenter();
        } else if (playState == 3) {
            onFansGiftReceived();
        } else if (playState == 6) {
            if (previewTime < duration && previewTime > 0 || playRest) {
                if (VideoEditorManager.getInstance().shouldPlayToPreviewTime()) {
                    playFromTime(0, previewTime);
                } else {
                    playFromTime(previewTime, duration);
                }
            } else {
                playFromTime(0, duration);
            }
        }
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        // Rapid repeated taps are dropped; back presses come through here too, so they are
        // throttled as well.
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }
        switch (index) {
            // Left: inside a visible music or effect fragment it reports a give-up and leaves edit
            // mode; on the main view it asks whether to quit.
            case LEFT:
                if (currentFragment != null && currentFragment.isVisible()) {
                    reportFragmentBack(true);
                    setUiForMode(1);
                } else {
                    EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("c000_edit_video_back"));
                    showQuitConfirm();
                }
                break;
            // Right: inside a fragment it reports a save and leaves edit mode; on the main view it
            // starts generating and shows the progress overlay.
            case RIGHT:
                if (currentFragment != null && currentFragment.isVisible()) {
                    reportFragmentBack(false);
                    setUiForMode(1);
                } else {
                    startGenerate();
                    showGenerateProgress();
                }
                break;
        }
    }

    @Override
    public void onMusicClick() {
        // The layout switches to edit mode before the fragment is shown; the fragment is created
        // once and reused.
        setUiForMode(2);
        EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("f000_music_clip"));
        if (bgmFragment == null) {
            bgmFragment = new VideoMusicFragment();
        }
        showFragment(bgmFragment, VideoMusicFragment.TAB_KEY);
        headLayout.setTitle(getString(R.string.activity_bgm_edit_title));
        currentFragment = bgmFragment;
        EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("c000_edit_video_music"));
    }

    @Override
    public void onFilterClick() {
        // The filter panel is a plain view swapped with the bottom bar, not a fragment, so back
        // and a tap on the video close it by swapping them back.
        bottomView.setVisibility(View.GONE);
        filtersLayout.setVisibility(View.VISIBLE);
        EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("c000_edit_video_filter"));
    }

    @Override
    public void onStickerClick() {
        //do nothing
    }

    @Override
    public void onEffectClick() {
        setUiForMode(2);
        if (effectFragment == null) {
            effectFragment = new VideoEffectFragment();
        }
        showFragment(effectFragment, VideoEffectFragment.TAB_KEY);
        headLayout.setTitle(getString(R.string.activity_effect_edit_title));
        currentFragment = effectFragment;
        EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("c000_edit_video_effect"));
    }

    /**
     * Progress runs from 0 to 1: 0.5 gives 50 on the bar and a background alpha of 0.8 - 0.25 =
     * 0.55, falling to 0.3 at the end. Views are updated through runOnUiThread.
     */
    @Override
    public void onGenerateProgress(final float progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress((int) (progress * 100));
                loadingBackground.setAlpha(0.8f - progress * 0.5f);
            }
        });
    }

    /**
     * retCode 0 opens the publish screen with outputPath; any other code logs descMsg and shows an
     * error toast. Either way the state returns to idle 0, so the next toggle plays from the
     * start.
     */
    @Override
    public void onGenerateComplete(final TXVideoEditConstants.TXGenerateResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                generateDone = true;
                hideGenerateProgress();
                if (result.retCode == 0) {
                    publishStarted = true;
                    VideoPublishActivity.start(VideoEditorActivity.this, outputPath, videoInfo, topicId, fromType);
                } else {
                    LogUtils.logError(TAG, "onGenerateComplete fail", result.descMsg);
                    ToastUtils.showToast(LiveApplication.getInstance().getString(R.string.video_gen_error));
                }
                playState = 0;
            }
        });
    }

    /**
     * The end of a preview stops playback and loops back to the start, unless the effect fragment
     * is showing, in which case it stays stopped.
     */
    @Override
    public void onPreviewFinished() {
        previewFinished = true;
        stopPlayback();
        if (effectFragment == null || !effectFragment.isVisible()) {
            playFromTime(0, duration);
        }
    }

    @Override
    public void onPreviewProgress(int time) {
        LogUtils.logDebug(TAG, "onPreviewProgress", time);
    }

    /**
     * Back closes the filter panel first, then cancels a running generate, and only otherwise acts
     * like the left head button.
     */
    @Override
    public void onBackPressed() {
        if (filtersLayout != null && filtersLayout.getVisibility() == View.VISIBLE) {
            filtersLayout.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
            return;
        }
        if (playState == 8) {
            cancelGenerate();
            return;
        }
        onHeadClick(NormalHeadLayout.ClickIndex.LEFT);
    }

    /**
     * Request code 1 with RESULT_OK closes the editor; the source file is deleted for every entry
     * type except 3.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (fromType != 3) {
                FileUtils2.deleteFile(editorPath);
            }
            finish();
        }
    }

    private void showGenerateProgress() {
        this.loadingLayout.setVisibility(View.VISIBLE);
        loadingAnim.playAnimation();
        // 0.8 is the starting alpha that onGenerateProgress lowers.
        loadingBackground.setAlpha(0.8f);
    }

    private void hideGenerateProgress() {
        loadingAnim.cancelAnimation();
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Playback is stopped first because stopPlayback ignores state 8. Each run gets a new output
     * path, and the editor reports progress and completion back to this activity. The music-state
     * and filter checks only send analytics events.
     */
    private void startGenerate() {
        stopPlayback();
        playState = 8;
        outputPath = VideoFileHelper.createEditVideoPath();
        editor.setVideoGenerateListener(this);
        editor.generateVideo(3, outputPath);
        progressBar.setProgress(0);
        if (VideoEditorManager.getInstance().getMusicState() == 2) {
            EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("a000_video_edited_music"));
        }
        if (filterApplied) {
            EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("a000_video_edited_filter"));
        }
    }

    /**
     * Acts only in state 8: hides the overlay, returns to idle, cancels the editor job and deletes
     * the partial output file.
     */
    private void cancelGenerate() {
        if (playState == 8) {
            hideGenerateProgress();
            playState = 0;
            if (editor != null) {
                editor.cancel();
            }
            FileUtils2.deleteFile(outputPath);
        }
    }

    /**
     * The dialog is reused, with its content cleared and added again on each show; confirming
     * deletes the source file only for entry types 1, 2 and 4, then closes.
     */
    private void showQuitConfirm() {
        if (quitDialog == null) {
            quitDialog = new CustomDialog(this);
        }
        quitDialog.show();
        quitDialog.clearContent();
        quitDialog.addTitleAndMessage((CharSequence) getString(R.string.notification),
                (CharSequence) LiveApplication.getInstance().getString(R.string.video_edit_quit_confirm));
        quitDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromType == 1 || fromType == 2 || fromType == 4) {
                    FileUtils2.deleteFile(editorPath);
                }
                finish();
            }
        });
        quitDialog.setNegativeButton(R.string.cancel, null);
        EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("f000_edit_giveup"));
    }

    /**
     * 手机状态监听事件，电话来了就停止播放
     */
    static class CallStateListener extends PhoneStateListener {
        /**
         * Weak, so the telephony registration does not keep a finished activity alive; callbacks
         * that arrive after it is collected are ignored.
         */
        WeakReference<VideoEditorActivity> activityRef;

        public CallStateListener(VideoEditorActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            VideoEditorActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (state) {
                // No call or the call has ended: the clip restarts from the beginning.
                case TelephonyManager.CALL_STATE_IDLE:
                    // 无来电的时候
                    activity.onComplete();
                    break;
                // Ringing or in a call: a running generate is cancelled, then playback is stopped.
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // 响铃或者通话的时候
                    if (activity.playState == 8) {
                        activity.cancelGenerate();
                    }
                    activity.stopPlayback();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every close path in this class goes through here, including the missing-editor case in
     * onCreate. Playback is stopped through the editor before the manager is released and unbound.
     */
    @Override
    public void finish() {
        super.finish();
        stopPlayback();
        if (callStateListener != null) {
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context
                    .TELEPHONY_SERVICE);
            tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        VideoEditorManager.getInstance().release();
        VideoEditorManager.getInstance().unbindActivity(this);
    }

    /**
     * Entry types 1, 2 and 4 are reported as values 1, 2 and 3; any other type sends nothing.
     */
    private void reportEditSource() {
        switch (fromType) {
            case 1:
                EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("f000_edit_video").setValue("1"));
                break;
            case 2:
                EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("f000_edit_video").setValue("2"));
                break;
            case 4:
                EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("f000_edit_video").setValue("3"));
                break;
            default:
                break;
        }
    }

    /**
     * A give-up is reported only for the music fragment; saves are reported for both music and
     * effect.
     */
    private void reportFragmentBack(boolean giveUp) {
        if (giveUp) {
            if (currentFragment == bgmFragment) {
                EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("c000_music_back"));
            }
        } else {
            if (currentFragment == bgmFragment) {
                EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("c000_music_save"));
            } else if (currentFragment == effectFragment) {
                EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("c000_effect_save"));
            }
        }
    }

    /**
     * True only between onPreviewFinished and the next play or preview start.
     */
    public boolean isPreviewFinished() {
        return previewFinished;
    }
}
