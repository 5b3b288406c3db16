/*
 * Shows queued room-entry announcements one at a time, each as an inflated row that slides in from
 * the right edge and, when exit is enabled, slides out to the left. enqueue appends to
 * pendingQueue and calls showNext, which takes an item only while isPlaying is false, fills the
 * row with a level medal, colored nickname text and badges, then hands it to playEnterAnim.
 * playEnterAnim picks a Lottie animation, a nine-patch background or a fixed fallback background
 * from the user's entrance privilege item and the orientation. The slide-out end handler removes
 * the row, clears isPlaying and pulls the next item, so the queue drains by chaining animation
 * callbacks.
 */
package com.cs.glive.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.cs.glive.R;
import com.cs.glive.app.guardian.view.GuardianTopOneView;
import com.cs.glive.app.guardianteam.view.FansBadgeView;
import com.cs.glive.app.live.bean.DecoratedUserInfo;
import com.cs.glive.app.live.bean.PrivilegeItem;
import com.cs.glive.app.live.view.LiveLottieAnimationView;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.manager.PrivilegeManager;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.ImageUtils;
import com.cs.glive.utils.SystemHelper;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnterRoomAnimLayout extends LinearLayout {

    private Context context;
    /**
     * Items waiting to be shown, oldest first; created on the first enqueue and set to null by
     * clearAll(true), after which the next enqueue creates it again.
     */
    private LinkedList<DecoratedUserInfo> pendingQueue;
    /**
     * Slide-in duration in milliseconds, recomputed by getAnimDuration for every item before its
     * slide-in starts.
     */
    private int animDuration = 800;
    /**
     * True from the moment showNext takes an item until its slide-out ends, or until clearAll or a
     * configuration change resets it; while true, showNext leaves items in the queue.
     */
    private boolean isPlaying = false;
    /**
     * When false, slideOut returns at once, so the current row stays on screen and isPlaying is
     * cleared only by clearAll or a configuration change.
     */
    private boolean playExit = true;

    public EnterRoomAnimLayout(Context context) {
        this(context, null);
    }

    public EnterRoomAnimLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnterRoomAnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Forces left-to-right layout direction (0 is LAYOUT_DIRECTION_LTR) so child placement
        // does not mirror in right-to-left locales.
        ViewCompat.setLayoutDirection(this, 0);
        this.context = context;
    }
    public void setPlayExit(boolean playExit){
        this.playExit = playExit;
    }
    /**
     * Null items are ignored; otherwise the item goes to the tail and starts at once if nothing is
     * playing, or waits for the current slide-out to finish.
     */
    public void enqueue(DecoratedUserInfo queueItem) {
        if (queueItem == null) {
            return;
        }
        if (pendingQueue == null) {
            pendingQueue = new LinkedList<>();
        }
        pendingQueue.add(queueItem);
        showNext();
    }

    private boolean isBusy() {
        return isPlaying;
    }

    /**
     * Takes the head of the queue, builds its row and starts its animation; does nothing while a
     * row is playing or before the first enqueue, and an empty queue leaves isPlaying false.
     */
    private void showNext() {
        if (isBusy()) {
            return;
        }
        if (pendingQueue == null) {
            return;
        }
        final DecoratedUserInfo uinfo = pendingQueue.poll();
        if (uinfo != null) {
            isPlaying = true;
            final View root = LayoutInflater.from(context).inflate(R.layout.special_enter_anim_item, null);
            // The badge name is used as the id of an entrance-animation privilege item; an empty
            // name or no matching item leaves item null, which later leads to the fallback
            // background.
            String itemId = uinfo.getBadgeName();
            PrivilegeItem item = null;
            if (!TextUtils.isEmpty(itemId)) {
                item = PrivilegeManager.getInstance().getItem(PrivilegeItem.ItemType.ENTRANCE_ANIMATION.getType(), itemId);
            }

            ImageView medal = (ImageView) root.findViewById(R.id.medal);
            medal.setVisibility(View.VISIBLE);
            // A negative level yields -1, and the medal then keeps whatever image the layout gives
            // it.
            int bgId = getMedalResource(uinfo.getLevel());
            if (bgId != -1) {
                medal.setImageResource(bgId);
            }

            TextView levelTV = (TextView) root.findViewById(R.id.level);
            levelTV.setVisibility(View.VISIBLE);
            levelTV.setText(uinfo.getLevel() + "");

            TextView content = (TextView) root.findViewById(R.id.enter_room_content);
            String nickName;
            if (TextUtils.isEmpty(uinfo.getDisplayName())) {
                nickName = uinfo.getDisplayName();
            } else {
                nickName = uinfo.getDisplayName();
            }
            String enterSpecial = getResources().getString(R.string.enter_anim_content);
            if (item != null) {
                String desc = item.getDescription();
                if (!TextUtils.isEmpty(desc)) {
                    enterSpecial = desc;
                }
            }

            // Only the nickname part is colored: for nickname "Ann" the span covers characters 0
            // to 3, and the space and entrance text keep the white text color.
            String msg = nickName + " " + enterSpecial;
            SpannableString spannableString = new SpannableString(msg);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_msg_user_name)), 0, nickName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            content.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            content.setText(spannableString);

            boolean landscape = SystemHelper.isLandscape(getContext());
            // Duration depends on the badge level, not the user level shown above, and on
            // orientation.
            animDuration = getAnimDuration(landscape, uinfo.getBadgeLevel());

            LinearLayout badgeLay = (LinearLayout) root.findViewById(R.id.badge_lay);
            if (uinfo.isAnchorGuardian()) {
                badgeLay.setVisibility(View.VISIBLE);
                GuardianTopOneView guardianTopView = (GuardianTopOneView) LayoutInflater.from(badgeLay.getContext())
                    .inflate(R.layout.view_guardian_badge_layout, null);
                guardianTopView.setHeadImage(uinfo.getHeadPic());
                badgeLay.addView(guardianTopView,
                    new LayoutParams(ScreenUtil.dip2px(32.0F), ScreenUtil.dip2px(24.0F)));
            }

            //控件布局的代码
            JSONArray badgeList = uinfo.getBadgeUrls();
            // Entries that are not JSON objects are skipped. Fans badges become a FansBadgeView
            // built from level and badge_name; every other type becomes a 24dp image loaded from
            // img_url with a type-specific placeholder, and unknown types pass placeholder 0.
            if (badgeList != null && badgeList.length() > 0) {
                badgeLay.setVisibility(VISIBLE);
                for (int i = 0; i < badgeList.length(); i++) {
                    JSONObject badgeInfo = badgeList.optJSONObject(i);
                    if (badgeInfo != null) {
                        String badgeType = badgeInfo.optString("item_type");
                        int placeholder = 0;
                        if (PrivilegeItem.ItemType.ACTIVITY_BADGE.getType().equals(badgeType)) {
                            placeholder = R.drawable.ic_self_medal_event;
                        } else if (PrivilegeItem.ItemType.FANS_BADGE.getType().equals(badgeType)) {
                            placeholder = R.drawable.ic_self_medal_fans;
                        } else if (PrivilegeItem.ItemType.NOBLE_BADGE.getType().equals(badgeType)) {
                            placeholder = R.drawable.ic_self_medal_noble;
                        }
                        if (!PrivilegeItem.ItemType.FANS_BADGE.getType().equals(badgeType)) {
                            ImageView badgeView = new ImageView(getContext());
                            ImageLoader.loadCroppedImage(context, badgeInfo.optString("img_url"), placeholder, badgeView);
                            badgeLay.addView(badgeView, new LayoutParams(ScreenUtil.dip2px(24.0F), ScreenUtil.dip2px(24.0F)));
                        } else {
                            String badgeName = badgeInfo.optString("badge_name", "");
                            int level = badgeInfo.optInt("level", 0);
                            FansBadgeView badgeView = (FansBadgeView) LayoutInflater.from(getContext()).inflate(R.layout.view_fans_badge, null, false);
                            badgeView.setContribution(level, badgeName);
                            LayoutParams layoutParams = new LayoutParams(ScreenUtil.dip2px(54.0F), ScreenUtil.dip2px(16.0F));
                            layoutParams.gravity = Gravity.CENTER_VERTICAL;
                            badgeLay.addView(badgeView, layoutParams);
                        }
                    }
                }
            }
            playEnterAnim(root, uinfo, item);
        }
    }

    /**
     * A Lottie animation is used only when the item is an advanced entrance animation, the screen
     * is in portrait and portrait/lottie/data.json exists under the item's download directory.
     * Otherwise the nine-patch background for the current orientation is tried from the same
     * directory, and a missing item or failed load ends in showFallback.
     */
    private void playEnterAnim(final View view, final DecoratedUserInfo uinfo, final PrivilegeItem item) {
        if (uinfo == null) {
            return;
        }
        final boolean isLandscape = SystemHelper.isLandscape(getContext());
        if (item != null) {
            final String path = AppConstants.PathConstants.ENTER_ANIM_PATH + item.getId();
            boolean isPag = item.isAboveAdvancedEnterAnim();
            if (isPag && !isLandscape) {//高级进场动画在竖屏下使用lottie
                final LiveLottieAnimationView lottieView = (LiveLottieAnimationView) view.findViewById(R.id.enter_anim_lottie);
                lottieView.setVisibility(View.VISIBLE);
                File parent = new File(path + "/portrait/lottie");
                File file = new File(parent, "data.json");
                FileInputStream fileInputStream = null;
                if (file.exists()) {
                    try {
                        fileInputStream = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (fileInputStream != null && parent.exists()) {
                    final String assetFolder = parent.getAbsolutePath() + "/images";
                    lottieView.setImageAssetsFolder(assetFolder);
                    lottieView.setImageAssetDelegate(new ImageAssetDelegate() {
                        @Override
                        public Bitmap fetchBitmap(LottieImageAsset asset) {
                            final BitmapFactory.Options options = new BitmapFactory.Options();
                            // An asset whose decode returns null or throws an Error, such as
                            // OutOfMemoryError, is replaced by the transparent drawable, so the
                            // animation still plays with that image blank.
                            options.inScaled = true;
                            options.inDensity = 160;
                            try {
                                Bitmap inBitmap = BitmapFactory.decodeFile(assetFolder + File.separator + asset.getFileName()
                                    , options);
                                if (inBitmap != null) {
                                    return inBitmap;
                                }
                            } catch (Error error) {
                                error.printStackTrace();
                            }
                            return BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
                        }
                    });
                    // The composition loads asynchronously; the row is added and slid in only
                    // inside this callback.
                    LottieComposition.Factory.fromInputStream(fileInputStream, new OnCompositionLoadedListener() {
                        @Override
                        public void onCompositionLoaded(LottieComposition lottieComposition) {
                            lottieView.setComposition(lottieComposition);
                            // When the Lottie animation ends, the row slides out with no delay, so
                            // the animation's own length sets how long the row stays.
                            lottieView.addAnimatorListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    slideOut(view, 0L);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            // Orientation is checked again after the slide-in: if the screen
                            // turned to landscape meanwhile, the Lottie is skipped and the row
                            // slides straight out.
                            AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (!SystemHelper.isLandscape(getContext())) {
                                        lottieView.playAnimation();
                                    } else {
                                        slideOut(view, 0L);
                                    }
                                }
                            };
                            slideInView(view, listenerAdapter, isLandscape);
                        }
                    });
                } else {
                    showFallback(view, isLandscape);
                }
            } else {//否则使用.9图背景
                Drawable drawable = null;
                View bgRootView = view.findViewById(R.id.enter_anim_content_root);
                // For example, item id 7 in landscape reads ENTER_ANIM_PATH +
                // "7/landscape/img.9.png".
                String mediaPath = isLandscape ?
                    (path + "/landscape/img.9.png") : (path + "/portrait/img.9.png");
                // Load exceptions and OutOfMemoryError are caught, so a bad or oversized file only
                // leads to the fallback background.
                try {
                    drawable = ImageUtils.loadNinePatchDrawable(getContext(), mediaPath);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                if (drawable != null) {
                    bgRootView.setBackgroundDrawable(drawable);
                    slideInWithExit(view, isLandscape);
                } else {
                    showFallback(view, isLandscape);
                }
            }
        } else {
            showFallback(view, isLandscape);
        }
    }

    /**
     * Uses the bundled default background with the same slide-in, hold and slide-out sequence as
     * the nine-patch path.
     */
    private void showFallback(View view, boolean isLandscape) {
        view.findViewById(R.id.enter_anim_content_root).setBackgroundResource(R.drawable.ic_live_enter_bg1);
        slideInWithExit(view, isLandscape);
    }

    /**
     * Slides the row in, then out after a 1500 ms hold, so a row lasts about animDuration + 1500 +
     * 600 ms; with 800 that is 2.9 seconds.
     */
    private void slideInWithExit(View view, boolean isLandscape) {
        AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                slideOut(view, 1500L);
            }
        };
        slideInView(view, listenerAdapter, isLandscape);
    }

    /**
     * Adds the row as a new child and animates translationX from this layout's current width to 0,
     * so it enters from just past the right edge; the listener decides what happens once it is in
     * place.
     */
    private void slideInView(View view, AnimatorListenerAdapter listenerAdapter, final boolean isLandscape) {
        addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));
        final ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(view, "translationX", getWidth(), 0);
        translationXAnim.setDuration(animDuration);
        translationXAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        translationXAnim.addListener(listenerAdapter);
        translationXAnim.start();
    }

    /**
     * Moves the row left by this layout's width over 600 ms after the given delay. The end handler
     * clears isPlaying and, if any child remains, removes the first child and starts the next
     * queued item; with no children left, as after clearAll, nothing further starts here.
     */
    private void slideOut(View view, long delay) {
        if(!playExit) return;
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0, -getWidth());
        animator.setDuration(600);
        animator.setStartDelay(delay);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isPlaying = false;
                if (getChildCount() > 0) {
                    removeViewAt(0);
                    showNext();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        removeAllViews();
        isPlaying = false;
        if (pendingQueue != null && pendingQueue.size() > 0) {
            showNext();
        }
    }

    /**
     * Empties the queue and removes the current row; with releaseQueue true the queue is also
     * released, and a later enqueue creates a fresh one.
     */
    public void clearAll(boolean releaseQueue) {
        if (pendingQueue != null) {
            pendingQueue.clear();
            if (releaseQueue) {
                pendingQueue = null;
            }
        }
        removeAllViews();
        isPlaying = false;
    }

    /**
     * Maps the user level to a medal drawable by range, e.g. 45 falls in 40–59 and every level of
     * 100 or more shares one drawable; negative levels return -1.
     */
    private int getMedalResource(int level) {
        int bgId = -1;
        if (level >= 0 && level <= 19) {
            bgId = R.drawable.ic_big_medal_0119;
        } else if (level >= 20 && level <= 39) {
            bgId = R.drawable.ic_big_medal_2039;
        } else if (level >= 40 && level <= 59) {
            bgId = R.drawable.ic_big_medal_4059;
        } else if (level >= 60 && level <= 79) {
            bgId = R.drawable.ic_big_medal_6079;
        } else if (level >= 80 && level <= 89) {
            bgId = R.drawable.ic_big_medal_8089;
        } else if (level >= 90 && level <= 99) {
            bgId = R.drawable.ic_big_medal_9099;
        } else if (level >= 100) {
            bgId = R.drawable.ic_big_medal_100;
        }
        return bgId;
    }

    /**
     * Slide-in duration in ms by badge level: levels 0 and 3 take 1100 in landscape and 800 in
     * portrait, levels 1 and 4 take 1100 or 1000, level 2 takes 1200 either way, and any other
     * level takes 800.
     */
    private int getAnimDuration(boolean isLandscape, int level) {
        switch (level) {
            case 0:
            case 3:
                return isLandscape ? 1100 : 800;
            case 1:
                return isLandscape ? 1100 : 1000;
            case 2:
                return 1200;
            case 4:
                return isLandscape ? 1100 : 1000;
            default:
                return 800;
        }
    }
}
