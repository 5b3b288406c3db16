/*
 * Collects a new user's profile after sign-up: avatar, nickname, gender, birthday and country. A
 * request for recommended anchors starts in onCreate, and its result is kept so the next screen
 * can show it. Saving with a cropped photo first uploads the photo through S3Uploader;
 * onAvatarUploaded then sends the profile. Without a photo, the profile is sent directly. Both a
 * successful update and the skip button pass the stored recommendations to
 * RecommendAnchorActivity, which opens HomeActivity instead when the list is empty. Network
 * callbacks hide the loading dialog.
 */
package com.cs.glive.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.fragment.CountryListFragment;
import com.cs.glive.api.AnchorApi;
import com.cs.glive.api.UserApi;
import com.cs.glive.app.callback.AvListCallback;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.common.constant.Gender;
import com.cs.glive.common.level.PaymentProduct;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.utils.TextLengthFilter;
import com.cs.glive.utils.reporting.S3Uploader;
import com.cs.glive.view.dialog.CustomDialog;
import com.cs.glive.view.effect.RippleLinearLayout;
import com.cs.glive.view.effect.RippleRelativeLayout;

import java.util.ArrayList;

public class RegisterActivity extends UploadPhotoActivity implements
        View.OnClickListener, AvListCallback, UserApi.UserUpdateCallback {

    /**
     * Holds the dialog opened by the gender or birthday picker, so the date button's listener can
     * read the chosen date from it.
     */
    private CustomDialog pickerDialog;
    private String[] genderOptions;

    /**
     * Index into genderOptions. The default 2 selects the third entry, the female label.
     * Gender.getGender turns this index into the value sent to the server.
     */
    private int genderIndex = 2;

    private RelativeLayout registerButton;
    private TextView registerText;
    private ImageView avatarView;
    private TextView nameEdit;
    private TextView sexText;
    private TextView birthText;
    private TextView countryText;
    private CountryListFragment countryFragment = null;
    private String nickname;
    private String avatarUrl;
    private String gender;
    private String birthday;
    /**
     * Set only by countryListener. It stays empty if no country is picked, and that empty value is
     * still sent.
     */
    private String countryCode = "";

    /**
     * Shows the two-letter code in the form but stores the other code for the update request. The
     * null check skips both steps if the view is not yet bound.
     */
    private CountryListFragment.OnCountrySelectedListener countryListener =
            new CountryListFragment.OnCountrySelectedListener() {
                @Override
                public void onCountrySelected(String char2Code, String countryCode) {
                    if (countryText != null) {
                        countryText.setText(char2Code);
                        RegisterActivity.this.countryCode = countryCode;
                    }
                }
            };

    /**
     * Replaced by onAvListResult when the recommendation request returns. If the user leaves
     * before then, this empty list makes RecommendAnchorActivity go straight to HomeActivity.
     */
    private ArrayList<LiveUserInfo> recommendAnchors = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        // NEW_TASK is set so the activity can be started from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        genderOptions = new String[] { getText(R.string.secret).toString(), getText(R.string
                .male).toString(), getText(R.string.female).toString() };
        // Binds all the form views and wires their listeners. It runs once here, before the
        // recommendation request is sent.
        onBannersFailed();
        AnchorApi.getRecommendations(this);

    }

    public void onBannersFailed() {
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_info_show"));

        registerButton = (RelativeLayout) findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);
        registerText = (TextView) findViewById(R.id.tv_register);
        // The save button starts disabled until the name watcher finds a name that is long enough.
        setRegisterEnabled(false);

        RippleRelativeLayout avatarLayout = (RippleRelativeLayout) findViewById(R.id.rl_avatar);
        avatarLayout.setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.img_avatar);

        RippleRelativeLayout skipLayout = (RippleRelativeLayout) findViewById(R.id.rl_skip);
        skipLayout.setOnClickListener(this);

        nameEdit = (TextView) findViewById(R.id.edit_name);
        InputFilter[] FilterArray = new InputFilter[1];
        // Limits the nickname to 16 by TextLengthFilter's own counting.
        FilterArray[0] = new TextLengthFilter(16);
        nameEdit.setFilters(FilterArray);
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A trailing newline is removed. Changing the Editable calls this watcher again,
                // and the second pass sees the shortened text.
                if (editable.length() > 0 && editable.charAt(editable.length() - 1) == '\n') {
                    editable.delete(editable.length() - 1, editable.length());
                }
                // The counted length is the character count plus TextLengthFilter.getExtraLength.
                // For example, one character with no extra gives 1, which is under 2, so saving
                // stays disabled.
                if (!TextUtils.isEmpty(editable.toString())
                        && editable.length() + TextLengthFilter.getExtraLength(editable.toString()) >= 2) {
                    setRegisterEnabled(true);
                } else {
                    setRegisterEnabled(false);
                }
            }
        });
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Consumes Done and Enter without doing anything else, so these keys neither
                // submit the form nor move focus.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    return true;
                }
                return false;
            }
        });
        final RippleLinearLayout sexLayout = (RippleLinearLayout) findViewById(R.id
                .ll_edit_sex);
        sexLayout.setOnClickListener(this);

        sexText = (TextView) findViewById(R.id.edit_sex);
        sexText.setText(genderOptions[genderIndex]);

        RippleLinearLayout birthLayout = (RippleLinearLayout) findViewById(R.id.ll_edit_birth);
        birthLayout.setOnClickListener(this);
        birthText = (TextView) findViewById(R.id.edit_birth);

        RippleLinearLayout countryLayout = (RippleLinearLayout) findViewById(R.id.ll_edit_country);
        countryLayout.setOnClickListener(this);
        countryText = (TextView) findViewById(R.id.edit_country);
    }

    @Override
    public void onClick(View v) {
        // The id is copied into a final local because the Runnable reads it later. Every click is
        // handled 250 ms after it happens.
        final int viewId = v.getId();
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (viewId) {
                    case R.id.rl_avatar:
                        showPickDialog();
                        break;
                    case R.id.rl_skip:
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_info_skip"));
                        RecommendAnchorActivity.start(recommendAnchors, RegisterActivity.this);
                        break;

                    case R.id.btn_register:
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_info_save").setTarget
                                (savedPickSource + ""));
                        showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
                        // With a cropped image, saving waits for the upload and finishes in
                        // onAvatarUploaded. Otherwise the profile is sent now, and avatarUrl stays
                        // null unless an earlier upload set it.
                        if (cropUri != null && cropUri.getPath() != null) {
                            S3Uploader.upload(RegisterActivity.this, cropUri.getPath(), 1, RegisterActivity.this);
                        } else {
                            nickname = TextHelper.trimTrailingSpaces(nameEdit.getText().toString());
                            gender = Gender.getGender(genderIndex);
                            birthday = birthText.getText().toString();

                            // The profile travels in PaymentProduct fields: productId holds the
                            // nickname, currency the avatar URL, description the gender, imageUrl
                            // the birthday and category the country code.
                            UserApi.updateUserInfo(new PaymentProduct.Builder().setProductId(nickname).setCurrency(avatarUrl)
                                    .setDescription(gender).setImageUrl(birthday).setCategory(countryCode).build(), RegisterActivity.this);
                        }
                        break;
                    case R.id.ll_edit_sex:
                        pickerDialog = new CustomDialog(RegisterActivity.this);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener
                                () {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // which is the position of the tapped option, so it maps straight
                                // back into genderOptions.
                                genderIndex = which;
                                sexText.setText(genderOptions[genderIndex]);
                            }
                        };
                        pickerDialog.show();
                        pickerDialog.setSingleChoiceItems(genderOptions, genderIndex, true);
                        pickerDialog.setNegativeListener(listener);
                        break;
                    case R.id.ll_edit_birth:
                        pickerDialog = new CustomDialog(RegisterActivity.this);
                        pickerDialog.show();
                        pickerDialog.setPositiveButton(R.string.submit, new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // Writes the date joined with "-". The parsing below splits the
                                // text on the same separator.
                                birthText.setText(pickerDialog.getSelectedDate("-"));
                            }
                        });
                        pickerDialog.addCalendarSelector(RegisterActivity.this, false);
                        // Expects the birthday text to hold three dash-separated integers in the
                        // order year, month, day. For example, "1990-5-20" gives 1990, 5 and 20 as
                        // the dialog's starting date.
                        String[] date = birthText.getText().toString().split("-");
                        int year = Integer.valueOf(date[0]);
                        int month = Integer.valueOf(date[1]);
                        int day = Integer.valueOf(date[2]);
                        pickerDialog.setCalendarDate(year, month, day, true);
                        break;
                    case R.id.ll_edit_country:
                        onComplete();
                        break;
                }
            }
        }, 250);
    }

    private void setRegisterEnabled(boolean enabled) {
        // Returns without change if the views are not yet bound.
        if (registerButton == null || registerText == null) {
            return;
        }

        if (enabled) {
            registerButton.setEnabled(true);
            registerText.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color
                    .colorHighlight));
            registerText.setAlpha(1f);
        } else {
            registerButton.setEnabled(false);
            registerText.setTextColor(ContextCompat.getColor(RegisterActivity.this, R
                    .color.textColorSecondary));
            // A disabled button keeps its secondary text color and is also faded to 20% opacity.
            registerText.setAlpha(0.2f);
        }

    }

    /**
     * Opens the country list. One fragment instance is reused across clicks, and its listener is
     * set again each time.
     */
    private void onComplete() {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (countryFragment == null) {
            countryFragment = new CountryListFragment();
        }

        countryFragment.setShowCode(false);
        countryFragment.setCountrySelectedListener(countryListener);

        // Adds the fragment only when it is not already shown under the "country" tag, so repeated
        // taps do not stack copies. The back stack entry lets Back pop the list.
        if (!countryFragment.isAdded()
                && getSupportFragmentManager().findFragmentByTag("country") == null) {
            transaction.setCustomAnimations(R.anim.anim_slice_in_right, 0,
                    0, R.anim.anim_slice_out_right);
            transaction.add(R.id.contentPanel, countryFragment,
                    "country");
            transaction.addToBackStack("country");
        }
        // The commit is allowed even after state is saved, and executePendingTransactions applies
        // it at once instead of waiting for the next frame.
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    void onImageSelected(Bitmap bitmap) {
        avatarView.setImageBitmap(bitmap);
    }

    @Override
    void onAvatarUploaded(String uri, String url) {
        hideLoadingIfIdle();

        avatarUrl = url;
        nickname = TextHelper.trimTrailingSpaces(nameEdit.getText().toString());
        gender = Gender.getGender(genderIndex);
        birthday = birthText.getText().toString();

        UserApi.updateUserInfo(new PaymentProduct.Builder().setProductId(nickname).setCurrency(avatarUrl)
                .setDescription(gender).setImageUrl(birthday).setCategory(countryCode).build(), this);
    }

    @Override
    public void onUpdated(PaymentProduct userInfo) {
        hideLoadingIfIdle();
        // Moves on with whatever recommendations have arrived so far.
        RecommendAnchorActivity.start(recommendAnchors, RegisterActivity.this);
    }

    @Override
    public void onError5(int category, String message) {
        hideLoadingIfIdle();
        ErrorHandler.handleErrorCode(category, message);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onAvListResult(ArrayList<LiveUserInfo> hots, String anchors, String nextUrl) {
        recommendAnchors = hots;
    }

    @Override
    public void onProgress(int category, long bytesCurrent, long bytesTotal) {

    }

    @Override
    public void onFailure(String category, String message) {

    }
}
