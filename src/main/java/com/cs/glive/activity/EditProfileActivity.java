/*
 * Lets the signed-in user view and edit their profile. onBannersFailed fills name, gender,
 * birthday, country, resume and avatar from the local store, and each row opens a CustomDialog or
 * the country list that changes only the on-screen text. The done button sends every field in one
 * update request, and uploadCallback then closes the screen or reports the error. A new avatar
 * arrives in onImageSelected, is uploaded with S3Uploader, reports progress through onProgress and
 * ends in onAvatarUploaded, which stores the URL that the next save sends. One shared animator
 * drives the progress bar, and its last value, progressValue, is where the next animation starts.
 */
package com.cs.glive.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cs.glive.R;
import com.cs.glive.api.UserApi;
import com.cs.glive.activity.fragment.CountryListFragment;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.common.constant.Gender;
import com.cs.glive.common.level.PaymentProduct;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.database.LiveDataStore;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.utils.TintBitmapDrawable;
import com.cs.glive.utils.reporting.S3Uploader;
import com.cs.glive.utils.sensitive.SensitiveWordFilter;
import com.cs.glive.view.PullScrollView;
import com.cs.glive.view.dialog.CustomDialog;
import com.cs.glive.view.effect.RippleImageView;
import com.cs.glive.view.effect.RippleLinearLayout;
import com.cs.glive.view.effect.RippleTextView;

public class EditProfileActivity extends UploadPhotoActivity implements View.OnClickListener {
    private RippleImageView backButton;
    private RippleImageView avatarButton;
    private TextView titleNameText;
    private TextView nameText;
    private TextView sexText;
    private TextView birthText;
    private TextView countryText;
    private TextView personalText;
    private ImageView avatarImage;
    private FrameLayout headerLayout;
    private PullScrollView scrollView;
    /**
     * Reused by every edit dialog; the submit listeners read this field when clicked, so they act
     * on the most recently created dialog.
     */
    private CustomDialog dialog;
    private ProgressBar progressBar;
    private String[] genderOptions;
    /**
     * Index into genderOptions (0 secret, 1 male, 2 female); it is taken from the stored gender's
     * ordinal and turned back with Gender.getGender on save, so the enum order must match the
     * options order.
     */
    private int genderIndex = 0;
    /**
     * Last value shown by the progress animation; onStartTracking starts each new animation from
     * it, so cancelling one and starting another continues without a jump.
     */
    private int progressValue = 0;
    private ValueAnimator progressAnimator;
    private CountryListFragment countryFragment = null;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Country code sent on save; stays empty until the stored profile or the country list supplies
     * one.
     */
    private String countryCode = "";
    /**
     * Avatar URL sent on save: the stored one at first, replaced by onAvatarUploaded after a new
     * upload.
     */
    private String avatarUrl;

    /**
     * Launched without extras, so the pick dialog is not opened on start.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, EditProfileActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        genderOptions = new String[] {
                getText(R.string.secret).toString(),
                getText(R.string.male).toString(),
                getText(R.string.female).toString()
        };
        headerLayout = (FrameLayout) findViewById(R.id.fl_layout);
        avatarImage = (ImageView) findViewById(R.id.profile_avatar);
        backButton = (RippleImageView) findViewById(R.id.img_back);
        backButton.setImageDrawable(TintBitmapDrawable.getTintedDrawable(getResources(), R.drawable.ic_common_back, Color.WHITE));
        backButton.setOnClickListener(this);
        backButton.setMask(ContextCompat.getDrawable(this, R.drawable.bg_circle_event));
        avatarButton = (RippleImageView) findViewById(R.id.img_avatar);
        avatarButton.setMask(ContextCompat.getDrawable(this, R.drawable.bg_circle_event));
        avatarButton.setOnClickListener(this);
        ((RippleLinearLayout) findViewById(R.id.ll_edit_name)).setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.edit_name);
        ((RippleLinearLayout) findViewById(R.id.ll_edit_sex)).setOnClickListener(this);
        sexText = (TextView) findViewById(R.id.edit_sex);
        ((RippleLinearLayout) findViewById(R.id.ll_edit_birth)).setOnClickListener(this);
        birthText = (TextView) findViewById(R.id.edit_birth);
        ((RippleLinearLayout) findViewById(R.id.ll_edit_country)).setOnClickListener(this);
        countryText = (TextView) findViewById(R.id.edit_country);
        RippleTextView doneTextView = (RippleTextView) findViewById(R.id.tv_done);
        doneTextView.setMask(R.drawable.btn_follow);
        doneTextView.setOnClickListener(this);
        titleNameText = (TextView) findViewById(R.id.profile_name);
        scrollView = (PullScrollView) findViewById(R.id.scroll_view);
        scrollView.setHeader(headerLayout);
        scrollView.setOnDropDownListener(new PullScrollView.OnPullListener() {

            @Override
            public void onScrolled(int y) {
                // When the content can scroll less than this threshold, the title bar is left
                // exactly as it is.
                if (scrollView.getScrollRange() < com.gau.go.gostaticsdk.f.b.a((float) 31)) {
                    return;
                }

                // Fade the title bar in and shift the title text from white to black while scrolling
                float alpha;
                int color;
                // The ratio of y to the threshold picks the state: below 0 the bar is transparent
                // with white text, above 1 it is opaque with black text and black icons, and in
                // between alpha and text color follow the ratio.
                if ((float) y / com.gau.go.gostaticsdk.f.b.a((float) 31) < 0) {
                    alpha = 0;
                    color = Color.WHITE;
                } else if (((float) (y) / com.gau.go.gostaticsdk.f.b.a((float) 31)) > 1) {
                    alpha = 1f;
                    color = Color.BLACK;
                    backButton.setColorFilter(Color.BLACK);
                    avatarButton.setColorFilter(Color.BLACK);
                } else {
                    alpha = ((float) (y) / com.gau.go.gostaticsdk.f.b.a((float) 31));
                    int value = (int)(alpha * 255);
                    // Subtracts the same amount from each of the red, green and blue bytes of
                    // opaque white, giving a gray; at a ratio of 0.5 value is 127 and the color
                    // becomes 0xFF808080.
                    color = Color.WHITE - value - (value << 8) - (value << 16);
                    backButton.setColorFilter(Color.WHITE);
                    avatarButton.setColorFilter(Color.WHITE);
                }

                titleNameText.setTextColor(color);
                findViewById(R.id.title_bg).setAlpha(alpha);
            }

            // The pull ratio is not used.
            @Override
            public void onPullRatio(float ratio) {

            }
        });
        progressBar = (ProgressBar) findViewById(R.id.level_progress_view);
        View editPersonalLayout = findViewById(R.id.ll_edit_personal);
        personalText = (TextView) findViewById(R.id.edit_personal);
        editPersonalLayout.setOnClickListener(this);
        // Fills the fields before any dialog can open.
        onBannersFailed();

        // A true boolean extra named action opens the pick dialog at once, just as tapping the
        // avatar does.
        if (getIntent().getBooleanExtra("action", false)) {
            showPickDialog();
        }
    }

    private void onBannersFailed() {
        String userId =
                com.cs.glive.common.level.UserProfile.getInstance().getUserId();
        // The editable values come from the local store keyed by the current user's id; with no
        // stored profile every field stays empty and nothing else is loaded, the avatar included.
        UserProfile profile = LiveDataStore.getInstance().queryUserInfo(userId);
        if (profile == null) {
            return;
        }
        avatarUrl = com.cs.glive.common.level.UserProfile.getInstance().getAvatarUrl();
        // The avatar URL comes from the profile singleton; the image is cached on disk as its
        // source data and is put into avatarImage only once it is ready.
        Glide.with(this).load(avatarUrl).placeholder(R.drawable.avatar_default).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                    com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                avatarImage.setImageDrawable(resource);
            }
        });
        nameText.setText(profile.getName());
        genderIndex = profile.getGender().ordinal();
        sexText.setText(genderOptions[genderIndex]);
        birthText.setText(profile.getBirthday());
        countryCode = profile.getCountry();
        personalText.setText(profile.getResume());
        // An empty country code leaves the country row untouched; otherwise the code is shown as
        // its country name.
        if (!TextUtils.isEmpty(countryCode)) {
            countryText.setText(TextHelper.getCountryName(this, countryCode));
        }
    }

    @Override
    public void onClick(View v) {
        // Taps refused by the shared throttle are dropped; accepted ones run their action 250 ms
        // later on the tapped view's queue, with the view id captured first.
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }
        final int viewId = v.getId();
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (viewId) {
                    case R.id.img_back:
                        finish();
                        break;
                    case R.id.img_avatar:
                        showPickDialog();
                        break;
                    case R.id.ll_edit_name:
                        dialog = new CustomDialog(EditProfileActivity.this);
                        dialog.show();
                        dialog.setPositiveButton(R.string.submit, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Submitting copies the edited text into the row only; nothing
                                // reaches the server until done is pressed.
                                nameText.setText(dialog.getEditedText());
                            }
                        });
                        dialog.addEditContent(getResources().getString(R.string.name), nameText.getText().toString(), 16);
                        break;
                    case R.id.ll_edit_sex:
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the chosen option's position, so it indexes
                                // genderOptions directly.
                                genderIndex = which;
                                sexText.setText(genderOptions[genderIndex]);
                            }
                        };
                        dialog = new CustomDialog(EditProfileActivity.this);
                        dialog.show();
                        // Preselects the current gender; the choice arrives through the listener
                        // registered as the negative listener, while the negative button itself is
                        // hidden.
                        dialog.setSingleChoiceItems(genderOptions, genderIndex, true);
                        dialog.setNegativeVisibility(View.GONE);
                        dialog.setNegativeListener(listener);
                        break;
                    case R.id.ll_edit_birth:
                        dialog = new CustomDialog(EditProfileActivity.this);
                        dialog.show();
                        dialog.setPositiveButton(R.string.submit, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                birthText.setText(dialog.getSelectedDate("-"));
                            }
                        });
                        dialog.addCalendarSelector(EditProfileActivity.this, false);
                        // Expects the birthday text as three dash-separated numbers in year,
                        // month, day order, the same separator getSelectedDate is asked to use
                        // above.
                        String[] values = birthText.getText().toString().split("-");
                        int year = Integer.valueOf(values[0]);
                        int month = Integer.valueOf(values[1]);
                        int day = Integer.valueOf(values[2]);
                        dialog.setCalendarDate(year, month, day, true);
                        break;
                    case R.id.ll_edit_country:
                        onComplete();
                        break;
                    case R.id.ll_edit_personal:
                        dialog = new CustomDialog(EditProfileActivity.this);
                        dialog.show();
                        dialog.setPositiveButton(R.string.submit, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                personalText.setText(dialog.getEditedText());
                            }
                        });
                        dialog.addEditContent(getResources().getString(R.string.user_personal_profile), personalText.getText().toString(), 80);
                        break;
                    case R.id.tv_done:
                        // The loading indicator stays until uploadCallback reports success or
                        // error, or until the name check below fails.
                        showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_user_page_save"));

                        // Only the name is checked for sensitive words; a match cancels the save
                        // with a toast and nothing is sent.
                        if (SensitiveWordFilter.getInstance().containsSensitiveWord(nameText.getText().toString(),
                                1)) {
                            dismissLoading();
                            ErrorHandler.showToast(R.string.contain_sensitive_words);
                            return;
                        }

                        // The six profile fields travel in the slots of a PaymentProduct, one per
                        // setter as marked; avatarUrl is whatever the last upload stored, or the
                        // loaded URL.
                        UserApi.updateUserInfo(new PaymentProduct.Builder()
                                        .setProductId(nameText.getText().toString()) //nickname
                                        .setDescription(Gender.getGender(genderIndex)) //gender
                                        .setImageUrl(birthText.getText().toString()) //birthday
                                        .setCurrency(avatarUrl) //headpic
                                        .setCategory(countryCode) //country
                                        .setExtra(personalText.getText().toString())//resume

                                        .build(), uploadCallback
                        );
                        break;
                }
            }
        }, 250);
    }
    /**
     * Animates from progressValue to val over 500 ms, storing each step back in progressValue; the
     * bar shows 100 minus the value, so animating to 80 leaves it at 20 and animating to 100
     * empties it.
     */
    private void onStartTracking(int val) {
        progressAnimator = ValueAnimator.ofInt(progressValue, val);
        progressAnimator.setDuration(500);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                progressValue = value;
                progressBar.setProgress(100 - value);
            }
        });
        progressAnimator.start();
    }
    private void onComplete() {
        // Each call begins a transaction, but the fragment is added only when it is neither added
        // nor found under the country tag, so repeated taps commit an empty transaction instead of
        // stacking copies.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        if (countryFragment == null) {
            countryFragment = new CountryListFragment();
        }
        countryFragment.setShowCode(false);
        // The listener is set on every call, including when the fragment already exists.
        countryFragment.setCountrySelectedListener(countryCallback);
        if (!countryFragment.isAdded() && (getSupportFragmentManager().findFragmentByTag("country") == null)) {
            // Being on the back stack lets Back pop the list with the slide-out animation.
            fragmentTransaction.setCustomAnimations(R.anim.anim_slice_in_right, 0, 0, R.anim.anim_slice_out_right);
            fragmentTransaction.add(R.id.contentPanel, countryFragment, "country");
            fragmentTransaction.addToBackStack("country");
        }
        // Committing is allowed even after state is saved, and pending transactions run at once so
        // the list is attached before this method returns.
        fragmentTransaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    private CountryListFragment.OnCountrySelectedListener countryCallback = new CountryListFragment.OnCountrySelectedListener() {
        @Override
        public void onCountrySelected(String countryName, String countryCode) {
            // Both the label and the code to send are updated; the qualified this is needed
            // because the parameter hides the field.
            if (countryText != null) {
                countryText.setText(countryName);
                EditProfileActivity.this.countryCode = countryCode;
            }
        }
    };

    @Override
    void onImageSelected(Bitmap bitmap) {
        avatarImage.setImageBitmap(bitmap);
        // The selected bitmap is shown at once; the cropped file is uploaded only when cropUri has
        // a path, with this activity receiving progress, success and failure.
        if (cropUri != null && cropUri.getPath() != null) {
            S3Uploader.upload(this, cropUri.getPath(), 1, this);
        }
        // Resetting progressValue first makes the bar start full, since it shows 100 minus the
        // value.
        progressValue = 0;
        onStartTracking(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgress(int what, long current, long total) {
        // A running animation is cancelled and the new one starts from the progressValue it
        // reached; for example 3000 of 6000 bytes gives 40, leaving the bar at 60.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        // The upload fills up to 80%; the rest completes once the new avatar has loaded
        onStartTracking((int) (current * 80 / total));
    }

    @Override
    void onAvatarUploaded(String path, String url) {
        // The new URL is kept for the next save and written to the profile singleton at once,
        // before any update request is sent.
        avatarUrl = url;
        com.cs.glive.common.level.UserProfile.getInstance().setAvatarUrl(url);
        // Progress completes only after the uploaded image loads back, which animates the value to
        // 100 and empties the bar.
        ImageLoader.loadGif(this, url, new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                    com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                onStartTracking(100);
            }
        });
    }

    private UserApi.UserUpdateCallback uploadCallback = new UserApi.UserUpdateCallback() {
        @Override
        public void onUpdated(PaymentProduct product) {
            dismissLoading();
            finish();
        }

        @Override
        public void onError5(int code, String msg) {
            dismissLoading();
            ErrorHandler.handleErrorCode(code, msg);
            // A rejected avatar gets an extra toast on top of the generic error handling.
            if (msg.equals("UPLOAD_HEADPIC_FORBIDDEN")) {
                ErrorHandler.showToast(R.string.improper_profile_head_pic);
            }
        }
    };

    @Override
    public void onFailure(int errorCode) {
        // A failed upload hides the progress bar; the selected bitmap stays shown and avatarUrl
        // keeps its previous value.
        super.onFailure(errorCode);
        progressBar.setVisibility(View.GONE);
    }
}
