/*
 * Runs a floating overlay window for game streaming, with a left icon panel (go live, message
 * panel, screen visibility), a chat list with an input box, and an audience count. Touches drive
 * an idle timer: ACTION_DOWN cancels pending work, restores full window alpha and makes the window
 * focusable. ACTION_UP or ACTION_CANCEL, like show(), posts two delayed messages to FloatHandler:
 * at 3000 ms it slides the icons out if they are expanded, and at 3500 ms it dims the window to
 * 0.6 alpha. The slide, expand and restore animations share state through iconsExpanded,
 * contentVisible and messagePanelVisible, and each toggle returns early while a conflicting
 * AnimatorSet is running.
 */
package com.cs.glive.app.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.app.live.adapter.FloatChatAdapter;
import com.cs.glive.app.multiunion.anchor.MultiUnionPushActivity;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.ChatRoomManager;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.utils.sensitive.SensitiveWordFilter;
import com.cs.glive.view.widget.SelectedTextView;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.lang.ref.WeakReference;

public class GameFloatingView extends BaseFloatingView implements View.OnClickListener {
    /**
     * Icon positions in pixels, computed once when the class loads. The three icons sit 54dp apart
     * on x (42, 96, 150), and each starts at a y of 42dp.
     */
    private static final int iconStartY = ScreenUtil.dip2px(42);
    private static final int goLiveIconX = ScreenUtil.dip2px(42);
    private static final int messageIconX = ScreenUtil.dip2px(96);
    private static final int visibleIconX = ScreenUtil.dip2px(150);
    private View rootView;
    private View messageTitle;
    private View messageContent;
    private RecyclerView messageList;
    private EditText inputText;
    private ImageView foldIcon;
    private View floatSentButton;
    private View audienceLayout;
    private ImageView goLiveIcon;
    private ImageView messageIcon;
    private ImageView visibleIcon;
    private View floatMessage;
    private View fakeView;
    private FloatHandler uiHandler;
    private Context hostContext;
    /**
     * True while the bottom message content is hidden, so the next toggleContentFold opens it.
     * initState starts it at true with messageContent GONE.
     */
    private boolean contentVisible;
    /**
     * touchOutside keeps an ACTION_OUTSIDE from updating the window again until the next
     * ACTION_DOWN clears it.
     */
    private boolean messagePanelVisible, touchOutside;
    private TextView audienceText;
    private SelectedTextView messageTitleView;
    private FloatChatAdapter chatAdapter;
    /**
     * expandAnimator is shared by expandIcons and restoreIcons, so checking it in
     * toggleMessagePanel blocks either one while it runs.
     */
    private AnimatorSet expandAnimator, slideInAnimator, slideOutAnimator;
    /**
     * Set to true only when slideIconsIn ends and to false only when slideIconsOut ends, so it
     * stays false while icons are still sliding in.
     */
    private boolean iconsExpanded;
    private ValueAnimator fadeAnimator;

    public GameFloatingView(Context context) {
        this(context, null);
    }

    public GameFloatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.hostContext = context;
        initViews();
        initState();
        bindListeners();
    }

    /**
     * Returns false for a touch inside the rect that getGlobalVisibleRect gives for the message
     * list, so this view does not intercept it and the list can get its scroll gestures.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        Rect rectf = new Rect();
        messageList.getGlobalVisibleRect(rectf);
        if (rectf.contains(x, y)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_OUTSIDE arrives only while FLAG_WATCH_OUTSIDE_TOUCH is set. The window then turns
        // non-focusable so key input goes back to whatever lies underneath.
        if (!touchOutside && ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
            setWindowlayoutparams(true);
            touchOutside = true;
        }
        // A new touch cancels the pending fold and dim messages, puts the alpha back to 1 and
        // clears FLAG_NOT_FOCUSABLE so the input box can take the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            uiHandler.removeCallbacksAndMessages(null);
            setFloatAlpha(1f);
            setWindowlayoutparams(false);
            touchOutside = false;
        }
        // 启动延时消息回收
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            uiHandler.sendEmptyMessageDelayed(0, 3000);
            uiHandler.sendEmptyMessageDelayed(1, 3500);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * View.inflate with this as root attaches the layout to this view and returns this view, so
     * rootView and this give the same findViewById results.
     */
    private void initViews() {
        rootView = View.inflate(hostContext, R.layout.layout_game_floating_view, this);
        messageTitle = rootView.findViewById(R.id.message_title);
        messageContent = rootView.findViewById(R.id.message_content);
        floatSentButton = rootView.findViewById(R.id.float_sent);
        messageList = (RecyclerView) rootView.findViewById(R.id.rv_message);
        inputText = (EditText) findViewById(R.id.input_text);
        foldIcon = (ImageView) findViewById(R.id.ic_game_fold);
        audienceLayout = findViewById(R.id.layout_audience);
        goLiveIcon = (ImageView) findViewById(R.id.ic_game_golive);
        messageIcon = (ImageView) findViewById(R.id.ic_game_message);
        visibleIcon = (ImageView) findViewById(R.id.ic_game_visible);
        floatMessage = findViewById(R.id.float_message);
        fakeView = findViewById(R.id.fake_view);
        audienceText = (TextView) findViewById(R.id.audience_number);
        messageTitleView = (SelectedTextView) findViewById(R.id.game_message_title);
    }

    private void initState() {
        contentVisible = true;
        messagePanelVisible = true;
        // The tag holds a Boolean that toggleVisibleIcon and setIcVisible unbox, so it must be set
        // before either one runs.
        visibleIcon.setTag(true);
        uiHandler = new FloatHandler(this);
        messageContent.setVisibility(GONE);

        // Zero durations make new or changed chat rows appear at once, without item animations.
        messageList.getItemAnimator().setAddDuration(0);
        messageList.getItemAnimator().setChangeDuration(0);
        messageList.getItemAnimator().setMoveDuration(0);
        messageList.getItemAnimator().setRemoveDuration(0);

        LinearLayoutManager layoutManager = new LinearLayoutManager(hostContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messageList.setLayoutManager(layoutManager);
        chatAdapter = new FloatChatAdapter(hostContext, messageList, messageTitleView, UserProfile.getInstance().getUserId());
        messageList.setAdapter(chatAdapter);

        // Icons start sliding in at construction, and iconsExpanded becomes true about 300 ms
        // later when the slide ends.
        slideIconsIn();
    }

    private void bindListeners() {
        messageTitle.setOnClickListener(this);
        floatSentButton.setOnClickListener(this);
        audienceLayout.setOnClickListener(this);
        goLiveIcon.setOnClickListener(this);
        messageIcon.setOnClickListener(this);
        visibleIcon.setOnClickListener(this);
        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // SEND returns false so the default handling goes ahead. DONE, or an actionId
                // equal to KEYCODE_ENTER, sends the message and consumes the action. Any other
                // action returns false.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                        return false;
                    case KeyEvent.KEYCODE_ENTER:
                    case EditorInfo.IME_ACTION_DONE:
                        sendMessage();
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_game_golive:
                openMultiUnion();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_game_window_enterlive"));
                break;
            case R.id.ic_game_message:
                toggleMessagePanel();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_game_window_message"));
                break;
            case R.id.ic_game_visible:
                toggleVisibleIcon();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_game_window_screen"));
                break;
            case R.id.message_title:
                toggleContentFold();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_game_window_more"));
                break;
            case R.id.layout_audience:
                toggleIconsPanel();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_game_window_main"));
                break;
            // No event is tracked here because sendMessage tracks its own event, and only once a
            // message has actually been sent.
            case R.id.float_sent:
                sendMessage();
                break;
            default:
                break;
        }
    }

    /**
     * Each call flips the icon and its tag: tag true shows the invisible image and stores false.
     * Screen push is toggled only when the host context is a LivePublisherActivity, but the icon
     * flips either way.
     */
    private void toggleVisibleIcon() {
        boolean tag = (boolean) visibleIcon.getTag();
        if (hostContext != null && hostContext instanceof LivePublisherActivity) {
            ((LivePublisherActivity) hostContext).togglePauseScreenPush();
        }
        if (tag) {
            visibleIcon.setImageResource(R.drawable.ic_game_invisible);
        } else {
            visibleIcon.setImageResource(R.drawable.ic_game_visible);
        }
        visibleIcon.setTag(!tag);
    }

    /**
     * Makes the same flip as toggleVisibleIcon but never calls togglePauseScreenPush, and only
     * when the stored tag equals the argument. For example, with the tag true, setIcVisible(true)
     * shows the invisible image and stores false, while setIcVisible(false) changes nothing.
     */
    public void setIcVisible(boolean visible) {
        boolean tag = (boolean) visibleIcon.getTag();
        if (tag != visible) {
            return;
        }

        if (visible) {
            visibleIcon.setImageResource(R.drawable.ic_game_invisible);
        } else {
            visibleIcon.setImageResource(R.drawable.ic_game_visible);
        }
        visibleIcon.setTag(!visible);
    }

    private void openMultiUnion() {
        Intent intent = new Intent(LiveApplication.getInstance().getApplicationContext(), MultiUnionPushActivity.class);
        // NEW_TASK is needed because the activity is started from an application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        hostContext.getApplicationContext().startActivity(intent);
    }

    // 底部消息打开和折叠切换
    private void toggleContentFold() {
        // Clicks are dropped while icons slide in either direction, so the panel and the content
        // cannot change state halfway through an animation.
        if (slideOutAnimator != null && slideOutAnimator.isRunning()) {
            return;
        }
        if (slideInAnimator != null && slideInAnimator.isRunning()) {
            return;
        }
        if (contentVisible) {
            // Opening the content collapses the icon panel first, if it is expanded, so the two
            // never show open together.
            if (iconsExpanded) {
                slideIconsOut();
            }
            messageContent.setVisibility(VISIBLE);
            foldIcon.setImageResource(R.drawable.ic_game_fold);
        } else {
            messageContent.setVisibility(GONE);
            foldIcon.setImageResource(R.drawable.ic_game_unfold);
        }
        contentVisible = !contentVisible;
    }

    // 底部消息界面打开和折叠切换
    private void toggleMessagePanel() {
        // Only the expand and restore animation blocks this toggle. Slide animations do not.
        if (expandAnimator != null && expandAnimator.isRunning()) {
            return;
        }
        if (messagePanelVisible) {
            floatMessage.setVisibility(GONE);
            messageIcon.setImageResource(R.drawable.ic_game_message_off);
            // Hiding the panel moves the icons down and right into the freed space. See
            // expandIcons.
            expandIcons();
        } else {
            floatMessage.setVisibility(VISIBLE);
            //恢复成原始的高度
            ViewGroup.LayoutParams lp = fakeView.getLayoutParams();
            // expandIcons shrinks fakeView to 38dp when it ends, so it is set back to 90dp here
            // before the icons move back up.
            lp.height = ScreenUtil.dip2px(90);
            fakeView.setLayoutParams(lp);

            messageIcon.setImageResource(R.drawable.ic_game_message_on);
            restoreIcons();
        }
        messagePanelVisible = !messagePanelVisible;
    }

    // 左侧icon面板展开折叠
    private void toggleIconsPanel() {
        if (slideInAnimator != null && slideInAnimator.isRunning()) {
            return;
        }
        if (slideOutAnimator != null && slideOutAnimator.isRunning()) {
            return;
        }
        if (!iconsExpanded) {
            // Opening the icon panel hides the message content and resets contentVisible to true,
            // so the next fold toggle opens the content again.
            if (messageContent.getVisibility() == VISIBLE) {
                messageContent.setVisibility(GONE);
                contentVisible = true;
            }
            slideIconsIn();
        } else {
            slideIconsOut();
        }
    }

    // 底部消息收起时展开icon面板
    private void expandIcons() {
        fakeView.setVisibility(View.VISIBLE);
        // Each icon moves 12dp right from its base x and up from 42dp to a y of 1 px, all together
        // over 200 ms. For example, goLiveIcon goes from 42dp to 54dp on x.
        ValueAnimator iconAnimator1 = animateX(goLiveIcon, goLiveIconX, goLiveIconX + ScreenUtil.dip2px(12), 200);
        ValueAnimator iconAnimator11 = animateY(goLiveIcon, iconStartY, 1, 200);
        ValueAnimator iconAnimator2 = animateX(messageIcon, messageIconX, messageIconX + ScreenUtil.dip2px(12), 200);
        ValueAnimator iconAnimator21 = animateY(messageIcon, iconStartY, 1, 200);
        ValueAnimator iconAnimator3 = animateX(visibleIcon, visibleIconX, visibleIconX + ScreenUtil.dip2px(12), 200);
        ValueAnimator iconAnimator31 = animateY(visibleIcon, iconStartY, 1, 200);
        expandAnimator = new AnimatorSet();
        expandAnimator.play(iconAnimator1).
                with(iconAnimator11).
                with(iconAnimator2).
                with(iconAnimator21).
                with(iconAnimator3).
                with(iconAnimator31);
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once the icons have moved, fakeView shrinks to 38dp to match the panel with the
                // message view hidden.
                ViewGroup.LayoutParams lp = fakeView.getLayoutParams();
                lp.height = ScreenUtil.dip2px(38);
                fakeView.setLayoutParams(lp);
            }
        });
        expandAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        expandAnimator.start();
    }

    private void restoreIcons() {
        fakeView.setVisibility(View.VISIBLE);
        // Each icon starts from its current x rather than from a fixed value, then returns to its
        // base x and to a y of 42dp over 200 ms.
        ValueAnimator iconAnimator1 = animateX(goLiveIcon, (int) goLiveIcon.getX(), goLiveIconX, 200);
        ValueAnimator iconAnimator11 = animateY(goLiveIcon, 1, iconStartY, 200);
        ValueAnimator iconAnimator2 = animateX(messageIcon, (int) messageIcon.getX(), messageIconX, 200);
        ValueAnimator iconAnimator21 = animateY(messageIcon, 1, iconStartY, 200);
        ValueAnimator iconAnimator3 = animateX(visibleIcon, (int) visibleIcon.getX(), visibleIconX, 200);
        ValueAnimator iconAnimator31 = animateY(visibleIcon, 1, iconStartY, 200);
        expandAnimator = new AnimatorSet();
        expandAnimator.play(iconAnimator1).
                with(iconAnimator11).
                with(iconAnimator2).
                with(iconAnimator21).
                with(iconAnimator3).
                with(iconAnimator31);
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        expandAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        expandAnimator.start();
    }

    //从左边滑入
    private void slideIconsIn() {
        fakeView.setVisibility(VISIBLE);
        // 收起消息态和展开态
        int iconEndY = ScreenUtil.dip2px(messagePanelVisible ? 42 : 0);

        int endXGoLive = messagePanelVisible ? goLiveIconX : goLiveIconX + ScreenUtil.dip2px(12);
        int endXMessage = messagePanelVisible ? messageIconX : messageIconX + ScreenUtil.dip2px(12);
        int endXVisible = messagePanelVisible ? visibleIconX : visibleIconX + ScreenUtil.dip2px(12);

        // Every icon starts at 1 px on both axes. The y moves take 50 ms and the x moves take 300
        // ms.
        ValueAnimator iconAnimator1 = animateX(goLiveIcon, 1, endXGoLive, 300);
        ValueAnimator iconAnimator11 = animateY(goLiveIcon, 1, iconEndY, 50);
        ValueAnimator iconAnimator2 = animateX(messageIcon, 1, endXMessage, 300);
        ValueAnimator iconAnimator21 = animateY(messageIcon, 1, iconEndY, 50);
        ValueAnimator iconAnimator3 = animateX(visibleIcon, 1, endXVisible, 300);
        ValueAnimator iconAnimator31 = animateY(visibleIcon, 1, iconEndY, 50);
        slideInAnimator = new AnimatorSet();
        slideInAnimator.play(iconAnimator1).
                with(iconAnimator11).
                with(iconAnimator2).
                with(iconAnimator21).
                with(iconAnimator3).
                with(iconAnimator31);
        slideInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                iconsExpanded = true;
                // Clicks were turned off by slideIconsOut, and only a finished slide-in turns them
                // back on.
                setIcCanClick(true);
            }
        });
        slideInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slideInAnimator.start();
    }

    //滑出到屏幕左侧不可见区域
    private void slideIconsOut() {
        if (slideOutAnimator != null && slideOutAnimator.isRunning()) {
            return;
        }

        // Clicks are turned off before moving so an icon cannot be tapped mid-slide. They stay off
        // until the next slide-in ends.
        setIcCanClick(false);

        // The x moves take 300, 350 and 400 ms. Each y move starts after a delay of 200, 250 or
        // 300 ms and runs 100 ms, so each icon's y ends together with its x: 200+100=300,
        // 250+100=350, 300+100=400.
        ValueAnimator iconAnimator1 = animateX(goLiveIcon, (int) goLiveIcon.getX(), 1, 300);
        ValueAnimator iconAnimator11 = animateY(goLiveIcon, (int) goLiveIcon.getY(), 1, 100);
        iconAnimator11.setStartDelay(200);
        ValueAnimator iconAnimator2 = animateX(messageIcon, (int) messageIcon.getX(), 1, 350);
        ValueAnimator iconAnimator21 = animateY(messageIcon, (int) messageIcon.getY(), 1, 100);
        iconAnimator21.setStartDelay(250);
        ValueAnimator iconAnimator3 = animateX(visibleIcon, (int) visibleIcon.getX(), 1, 400);
        ValueAnimator iconAnimator31 = animateY(visibleIcon, (int) visibleIcon.getY(), 1, 100);
        iconAnimator31.setStartDelay(300);

        slideOutAnimator = new AnimatorSet();
        slideOutAnimator.playTogether(iconAnimator1,
                iconAnimator11,
                iconAnimator2,
                iconAnimator21,
                iconAnimator3,
                iconAnimator31);
        slideOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                iconsExpanded = false;
                // fakeView is hidden only after the last icon has left the screen.
                fakeView.setVisibility(GONE);
            }
        });
        slideOutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slideOutAnimator.start();
    }

    /**
     * Sets absolute x, in pixels within the parent, on every frame, using integer values from the
     * from and to arguments.
     */
    private ValueAnimator animateX(final View view, int from, int to, long duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to).setDuration(duration);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (int) animation.getAnimatedValue();
                view.setX(v);
            }
        });

        return valueAnimator;
    }

    /**
     * Same as animateX, but it sets the y position.
     */
    private ValueAnimator animateY(final View view, int from, int to, long duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to).setDuration(duration);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (int) animation.getAnimatedValue();
                view.setY(v);
            }
        });

        return valueAnimator;
    }

    private void sendMessage() {
        // Input is trimmed, so a message of only spaces counts as blank: it shows a toast, nothing
        // is sent and the input is kept.
        String messageToSend = inputText.getText().toString().trim();
        if (TextUtils.isEmpty(messageToSend)) {
            ToastUtils.showToastRes(R.string.live_blank_message_tips);
            return;
        }

        SensitiveWordFilter parser = SensitiveWordFilter.getInstance();
        // Sensitive words are replaced with "*" before the text is sent as a public chat message.
        // The input is cleared only after sending.
        messageToSend = parser.replaceSensitiveWords(messageToSend, 1, "*");
        ChatRoomManager.getInstance().sendPublicMessage(messageToSend);
        inputText.setText("");
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_game_window_more_send"));
    }

    public FloatChatAdapter getFloatChatAdapter() {
        return chatAdapter;
    }

    public void setAudienceNumber(String audienceNumber) {
        if (audienceText != null) {
            audienceText.setText(audienceNumber);
        }
    }

    public void setMessageTitle(String messageTitle) {
        // A null or empty title is ignored, so the current title is never blanked.
        if (messageTitleView != null && !TextUtils.isEmpty(messageTitle)) {
            messageTitleView.setText(messageTitle);
        }
    }

    /**
     * Changes the alpha of the whole window through the window manager, unlike fadeIn, which sets
     * the view's own alpha.
     */
    private void setFloatAlpha(float alpha) {
        layoutParams.alpha = alpha;
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Flags are rebuilt from scratch each call. NOT_TOUCH_MODAL lets touches outside reach the
     * window underneath, and WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE here. Passing true adds
     * NOT_FOCUSABLE, so this window stops taking keyboard input.
     */
    private void setWindowlayoutparams(boolean isVisiable) {
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;

        if (isVisiable) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    public void show() {
        super.show();
        fadeIn();
        if (uiHandler != null) {
            // Showing starts the same 3000 ms fold and 3500 ms dim timers as lifting a finger.
            uiHandler.sendEmptyMessageDelayed(0, 3000);
            uiHandler.sendEmptyMessageDelayed(1, 3500);
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (uiHandler != null) {
            // Pending fold and dim messages are dropped so they cannot update the window after it
            // is hidden.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    private void fadeIn() {
        // A call made while the fade is still running is ignored rather than restarting from 0.
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            return;
        }
        setAlpha(0f);
        fadeAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = animation.getAnimatedFraction();
                setAlpha(v);
            }
        });
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Forces the final alpha to exactly 1.
                setAlpha(1f);
            }
        });
        fadeAnimator.start();
    }

    private void setIcCanClick(boolean clickable) {
        if (visibleIcon != null) {
            visibleIcon.setClickable(clickable);
        }
        if (messageIcon != null) {
            messageIcon.setClickable(clickable);
        }
        if (goLiveIcon != null) {
            goLiveIcon.setClickable(clickable);
        }
    }

    /**
     * Returns "0" while the message panel is visible and "1" while it is hidden.
     */
    public String getIcVisibleFlag() {
        return messagePanelVisible ? "0" : "1";
    }

    /**
     * The handler holds the view only through a WeakReference, so delayed messages do not keep it
     * alive. It handles two message codes: 0 slides the icons out if they are expanded, and 1 dims
     * the window to 0.6 alpha.
     */
    private static class FloatHandler extends Handler {
        private WeakReference<GameFloatingView> viewRef;

        public FloatHandler(GameFloatingView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            GameFloatingView view = viewRef == null ? null : viewRef.get();
            if (view == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    if (view.iconsExpanded) {
                        view.slideIconsOut();
                    }
                    break;
                case 1:
                    view.setFloatAlpha(0.6f);
                    break;
            }
        }
    }
}
