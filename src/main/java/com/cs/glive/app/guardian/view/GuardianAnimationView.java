/*
 * Plays a queue of "became guardian" announcements over the live screen, one at a time. enqueue
 * adds a notice and calls showNext, which polls the queue only when nothing is running. The first
 * notice inflates the ViewStub and binds the child views. For each notice the head image is loaded
 * at 210x210, then two animations run side by side: a banner sliding across the screen, and a
 * Lottie animation whose img_1.png asset is replaced by that head image. Each animation's end
 * listener calls showNext again, so the next notice starts only after both have finished.
 */
package com.cs.glive.app.guardian.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieImageAsset;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.view.LiveLottieAnimationView;
import com.cs.glive.app.share.bean.GuardianNotice;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.view.CircleImageView;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.io.IOException;
import java.util.LinkedList;

public class GuardianAnimationView extends RelativeLayout {

    private static final String TAG = "GuardianAnimationView";

    private LiveLottieAnimationView lottieView;
    private View notificationBar;
    private View notificationBarBg;
    private CircleImageView headImage;
    private TextView becomeGuardianText;
    /**
     * Created by the first enqueue. showNext is only reached after that, so the queue exists
     * whenever it is polled.
     */
    private LinkedList<GuardianNotice> queue;

    private ObjectAnimator slideAnimator;
    private boolean statusBarTransparent;
    //通知栏卷轴动效时长
    private final long DISPLAY_DURATION = 5000;
    /**
     * False from the moment a banner starts until its slide ends. isBusy uses it to hold back the
     * next notice.
     */
    private boolean idle = true;
    /**
     * Null until the first notice is shown. It doubles as the flag that the stub has been inflated
     * and the child views found.
     */
    private ViewStub viewStub;
    private Context context;

    public GuardianAnimationView(Context context) {
        this(context, null);
    }

    public GuardianAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuardianAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The views behind the ViewStub are not inflated here; showNext inflates them when the
        // first notice arrives.
        LayoutInflater.from(context).inflate(R.layout.layout_guardian_animation, this);
    }

    public void enqueue(String userName, String headPic) {
        if (queue == null) {
            queue = new LinkedList<>();
        }
        queue.add(new GuardianNotice(userName, headPic));
        showNext();
    }

    private boolean isBusy() {
        // This parses as (lottie shown) || !idle, so the view is busy while the Lottie view is on
        // screen or while the banner is still sliding. Before the first notice, lottieView is null
        // and idle is true, so the first enqueue is shown at once.
        return lottieView != null && lottieView.isShown() || idle == false;
    }

    private void showNext() {
        try {
            if (isBusy()) {
                return;
            }
            // The notice is removed before it is shown. If an Error is thrown while inflating or
            // showing, it is caught below and that notice is not put back.
            GuardianNotice notice = queue.poll();
            if (notice != null) {
                if (viewStub == null) {
                    viewStub = (ViewStub) findViewById(R.id.vs_guardian_animation);
                    viewStub.inflate();
                    findViews();
                }
                showItem(notice);
            }
        } catch (Error e) {
        }
    }

    private void findViews() {
        lottieView = (LiveLottieAnimationView) findViewById(R.id.guardian_animation);
        notificationBar = findViewById(R.id.guardian_notification_bar);
        notificationBarBg = findViewById(R.id.guardian_notification_bar_bg);
        headImage = (CircleImageView) findViewById(R.id.guardian_headpic);
        becomeGuardianText = (TextView) findViewById(R.id.anchor_guardian_become_guardian_tv);
        lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                lottieView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hiding the Lottie view leaves isBusy depending only on the banner. This showNext
                // therefore starts the next notice only if the slide has already ended.
                lottieView.cancelAnimation();
                lottieView.setVisibility(GONE);
                showNext();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        //make the notification bar at the right place, this code does nothing if the layout is not transparent status bar.
        applyStatusBarOffset(DeviceInfo.getStatusBarHeight(getContext()));
    }

    public void showItem(final GuardianNotice notice) {
        setVisibility(View.VISIBLE);
        // The image loads asynchronously. Both callbacks start the banner and the animation; on
        // failure they pass a null bitmap, so the banner shows the default head picture and the
        // animation uses its bundled asset.
        ImageLoader.loadSizedBitmap(getContext(), notice.getImgUrl(), 210, 210, new
                SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(
                            Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        showNotification(bitmap, notice.getUserName());
                        setupAnimation(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        showNotification(null, notice.getUserName());
                        setupAnimation(null);
                    }
                });
    }

    private void setupAnimation(final Bitmap headBitmap) {
        lottieView.setImageAssetDelegate(new ImageAssetDelegate() {
            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = true;
                options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                Bitmap bitmap = null;
                try {
                    // Only the img_1.png asset is swapped for the user's head picture, and only
                    // while that bitmap exists and is not recycled. Lottie receives a copy rather
                    // than the loaded bitmap itself.
                    if ("img_1.png".equals(asset.getFileName()) && headBitmap != null && !headBitmap
                            .isRecycled()) {
                        bitmap = headBitmap.copy(headBitmap.getConfig(), false);
                        // copy 可能会返回null吗，保险起见还是判断一下
                        if (bitmap == null) {
                            bitmap = BitmapFactory.decodeStream(LiveApplication.getInstance()
                                    .getApplicationContext().getAssets()
                                    .open("images/anchor_guardian/" + asset.getFileName()));
                        }
                    } else {
                        bitmap = BitmapFactory.decodeStream(LiveApplication.getInstance()
                                .getApplicationContext().getAssets()
                                .open("images/anchor_guardian/" + asset.getFileName()));
                    }
                } catch (Error e) {
                    // return res if error with a transparent png
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Whatever failed above, including a caught Error, the delegate returns the
                    // bundled transparent drawable instead of null.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(GuardianAnimationView.this
                                .getResources(), R.drawable.transparent);
                    }
                }
                return bitmap;
            }
        });
        lottieView.setAnimation("anchor_guardian.json",
                LottieAnimationView.CacheStrategy.None);
        // Resetting progress to 0 makes each notice play the animation from its first frame.
        lottieView.setProgress(0);
        lottieView.playAnimation();
    }

    private void showNotification(Bitmap bitmap, String userName) {
        notificationBar.setVisibility(View.VISIBLE);
        idle = false;
        if (bitmap == null) {
            headImage.setImageResource(R.drawable.guardian_default_headpic);
        } else {
            headImage.setImageBitmap(bitmap);
        }
        becomeGuardianText.setText(TextHelper.fromHtmlCompat(LiveApplication.getInstance()
                .getString(R.string.anchor_guardian_become_guardian, userName)));

        int screenWidth;
        if (SystemHelper.isLandscape(context)) {
            screenWidth = ScreenUtil.screenHeight;
        } else {
            screenWidth = ScreenUtil.screenWidth;
        }

        // Measuring with UNSPECIFIED gives the natural widths of both bars before layout, which
        // the slide distance and duration need.
        notificationBar.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        notificationBarBg.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // The banner starts just off the right edge (translationX = screenWidth) and ends at
        // -(background width + screenWidth), past the left edge.
        slideAnimator = ObjectAnimator.ofFloat(notificationBar, "translationX", screenWidth, -notificationBarBg
                .getMeasuredWidth() - screenWidth);
        slideAnimator.setInterpolator(new LinearInterpolator());
        // The duration is the time to cover screenWidth plus the background width at one screen
        // width per DISPLAY_DURATION ms. For example, a 1080 px screen and a 540 px background
        // give 1620 / 0.216 = 7500 ms.
        long duration = (long) ((screenWidth + notificationBarBg.getMeasuredWidth()) / (1.0F *
                screenWidth / DISPLAY_DURATION * 1.0F));
        // When both widths are 0, the division is 0/0, which gives NaN and casts to 0, so the
        // duration falls back to 5000 ms.
        if (duration <= 0) {
            duration = DISPLAY_DURATION;
        }
        slideAnimator.setDuration(duration);
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.logVerbose("dtt", "onAnimationEnd");
                super.onAnimationEnd(animation);
                // Marking idle before showNext lets the queue advance if the Lottie animation is
                // already hidden.
                idle = true;
                notificationBar.setVisibility(View.INVISIBLE);
                showNext();
            }
        });
        notificationBar.setVisibility(View.VISIBLE);
        slideAnimator.start();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (lottieView != null) {
            lottieView.setVisibility(visibility);
        }
    }

    public void setLottieAnimationVisibility(int visibility) {
        if (lottieView != null) {
            lottieView.setVisibility(visibility);
        }
    }

    /**
     * Stops the Lottie animation and drops pending notices. It does not touch the banner slide or
     * the idle flag.
     */
    public void reset() {
        if (lottieView != null) {
            lottieView.setProgress(0);
            lottieView.cancelAnimation();
        }
        if (queue != null) {
            queue.clear();
        }
    }

    /**
     * do nothing if the layout is not transparent status bar.
     */
    public void applyStatusBarOffset(int offset) {
        if (notificationBar == null || !statusBarTransparent) {
            return;
        }
        // The cast requires notificationBar to sit in a FrameLayout. The offset is added to the
        // current top margin, so every call pushes the bar further down; findViews calls it once
        // when the views are bound.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) notificationBar.getLayoutParams();
        layoutParams.topMargin += offset;
        notificationBar.setLayoutParams(layoutParams);
    }

    /**
     * Must be set before the first notice is shown. The offset is applied only once, inside
     * findViews, and is skipped while this flag is false.
     */
    public void setStatusBarTransparent(boolean statusBarTransparent) {
        this.statusBarTransparent = statusBarTransparent;
    }
}
