/*
 * Lets the user rename their fans badge. onCreate shows a loading overlay with the content hidden,
 * sets up a single-line, length-filtered, upper-casing input, and then requests the current badge
 * settings. onBadgeSettingsLoaded stores the settings and enables or disables the done button
 * according to whether a change is allowed. The done button saves the typed name under the
 * settings id. A successful save closes the screen, while the name-taken and too-frequent errors
 * are shown under the input.
 */
package com.cs.glive.app.guardianteam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.api.CustomBadgeApi;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.app.guardianteam.bean.CustomBadgeSettings;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.TextLengthFilter;
import com.cs.glive.view.NormalHeadLayout;

public class MyFansBadgeEditActivity extends BaseAppCompatActivity implements View.OnClickListener, CustomBadgeApi.BadgeSettingsCallback, CustomBadgeApi.BadgeSaveCallback,
    NormalHeadLayout.OnNormalHeadClickListener {

	private static final String TAG = MyFansBadgeEditActivity.class.getSimpleName();

	private View contentView;
	private BlankLayout blankLayout;

	private TextView countText;
	private TextView doneButton;
	private TextView badgeFailText;
	private EditText badgeEditText;
	/**
	 * Null until the settings load; the save path needs its id and does nothing while it is null.
	 */
	private CustomBadgeSettings settings;

	public static void start(Context context) {
		context.startActivity(new Intent(context, MyFansBadgeEditActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guardian_team_badge_edit);

		initViews();
		loadData();

	}

	private void initViews() {
		showLoading(null, LoadingDialogWrapper.LoadingType.LIST, false, true);

		NormalHeadLayout normalHead = (NormalHeadLayout) findViewById(R.id.head_layout);
		normalHead.setNormalHeadOnClickListener(this);

		doneButton = (TextView) findViewById(R.id.badge_edit_done_btn);
		doneButton.setOnClickListener(this);
		badgeFailText = (TextView) findViewById(R.id.badge_fail_text);
		countText = (TextView) findViewById(R.id.tv_text_size_count);
		badgeEditText = (EditText) findViewById(R.id.edit_text);
		blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
		blankLayout.setVisibility(View.GONE);
		contentView = findViewById(R.id.badge_edit_content);
		// Content and blank layout both start hidden, and each settings callback shows exactly one
		// of them.
		contentView.setVisibility(View.GONE);

		badgeEditText.setSingleLine(true);
		badgeEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// The length filter takes a limit of 3, matching the "/3" counter updated in the watcher.
		InputFilter[] filters = {new TextLengthFilter(3)};
		badgeEditText.setFilters(filters);

		badgeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int length = s.toString().length();
				// The counter is the plain string length plus TextLengthFilter.getCharLength of
				// the same text.
				length += TextLengthFilter.getCharLength(s.toString());
				countText.setText(length + "/3");
				// The watcher is detached while the text is replaced, because setText would call
				// afterTextChanged again and recurse without end; it is reattached after the
				// cursor is moved to the end.
				badgeEditText.removeTextChangedListener(this);
				badgeEditText.setText(s.toString().toUpperCase());
				badgeEditText.setSelection(s.length());
				badgeEditText.addTextChangedListener(this);
			}
		});

		EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_info_my_guard_fansname_edit"));

	}

	private void loadData() {
		CustomBadgeApi.getBadgeSettings(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.badge_edit_done_btn:
				// Empty input, or settings not yet loaded, makes the tap do nothing; the button is
				// also made unclickable when the settings forbid a change.
				if (!TextUtils.isEmpty(badgeEditText.getText().toString()) && settings != null) {
					showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
					CustomBadgeApi.saveBadgeSettings(settings.getId(), badgeEditText.getText().toString(), this);
				}
				break;
		}
	}

	@Override
	public void onHeadClick(NormalHeadLayout.ClickIndex index) {
		if (index == NormalHeadLayout.ClickIndex.LEFT) {
			finish();
		}
	}

	@Override
	public void onBadgeSettingsLoaded(CustomBadgeSettings settings) {
		// Clickability is decided before the content becomes visible, so the button never appears
		// enabled when editing is not allowed.
		setDoneEnabled(settings.canModify());
		contentView.setVisibility(View.VISIBLE);
		this.settings = settings;
		dismissLoading();
	}

	private void setDoneEnabled(boolean enabled) {
		if (enabled) {
			doneButton.setClickable(true);
			doneButton.setBackgroundResource(R.drawable.bg_guardian_team_badge_btn);
			doneButton.setTextColor(ContextCompat.getColor(this, R.color.colorHighlight));

			badgeFailText.setVisibility(View.GONE);
		} else {
			doneButton.setClickable(false);
			doneButton.setBackgroundResource(R.drawable.bg_guardian_team_badge_unclickable_btn);
			doneButton.setTextColor(ContextCompat.getColor(this, R.color.textColorTertiary));

			// The disabled state reuses the too-frequent-change message as its explanation.
			badgeFailText.setText(R.string.guardian_team_badge_edit_error_time);
			badgeFailText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBadgeSettingsError(int code, String e) {
		blankLayout.setVisibility(View.VISIBLE);
		blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
		contentView.setVisibility(View.GONE);
		dismissLoading();
	}

	@Override
	public void onSaved() {
		EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_info_my_guard_fansname_edit_sucess"));
		dismissLoading();
		// The screen closes only after a confirmed save.
		finish();
	}

	@Override
	public void onError(int code, String e) {
		LogUtils.d(TAG, code, e);
		dismissLoading();

		// Only these two messages show text; any other failure just removes the overlay and leaves
		// the input for another try.
		if ("BADGE_NAME_EXISTS".equals(e)) {
			badgeFailText.setText(R.string.guardian_team_my_guardian_update_name_fail);
			badgeFailText.setVisibility(View.VISIBLE);
		} else if ("MODIFY_FREQUENCY_LIMIT".equals(e)) {
			badgeFailText.setText(R.string.guardian_team_badge_edit_error_time);
			badgeFailText.setVisibility(View.VISIBLE);
		}

		EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_info_my_guard_fansname_edit_fail").withResult(e));
	}
}
