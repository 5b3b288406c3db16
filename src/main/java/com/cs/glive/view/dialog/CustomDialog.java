/*
 * Builds the body of a configurable dialog on top of CommonDialog. createContentView inflates the
 * shared layout and binds the wrapper, the content area and the two buttons. The add and set
 * methods then append views to contentLayout: a title and message, a single-line editor, a
 * calendar or time selector, or a single-choice list. The getters read back what was chosen. Most
 * of these methods return early while rootView is null, so createContentView must run first.
 * listTitle and choiceListener only take effect when set in the right order around the list setup
 * calls.
 */
package com.cs.glive.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.utils.TextLengthFilter;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.utils.TimeFormatUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.view.MediumTextView;
import com.cs.glive.view.effect.RippleButton;

import java.text.DecimalFormat;
import java.util.Date;

public class CustomDialog extends CommonDialog {

    /**
     * Horizontal inset in pixels, converted from 16dp once when the class loads. It is subtracted
     * from the screen width for the portrait dialog width.
     */
    private static final int SIDE_PADDING = com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(16);

    /**
     * Null until createContentView runs. The null checks in the public methods rely on this to
     * skip work before inflation.
     */
    private View rootView;
    private ListView listView;
    public LinearLayout contentWrap;
    private String listTitle;

    /**
     * Set only through setNegativeListener, and only once a list exists. The list click handlers
     * read it to report the clicked position.
     */
    private DialogInterface.OnClickListener choiceListener;

    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    public View createContentView() {
        // The layout is inflated with no parent, so its root layout params come from whatever
        // CommonDialog attaches it to.
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_base_common, null);
        contentWrap = (LinearLayout) rootView.findViewById(R.id.dialog_wrap_layout);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.dialog_layout);
        positiveButton = (RippleButton) rootView.findViewById(R.id.dialog_ok_btn);
        // The positive button starts hidden, and the methods that add a message or a selector turn
        // it back on.
        positiveButton.setVisibility(View.GONE);
        positiveButton.setTypeface(AppConstants.typeface);
        negativeButton = (RippleButton) rootView.findViewById(R.id.dialog_cancel_btn);
        negativeButton.setTypeface(AppConstants.typeface);
        if (SystemHelper.isLandscape(context)) {
            // The height check is posted so it runs after the first layout pass, when
            // contentWrap.getHeight() is no longer zero.
            contentWrap.post(new Runnable() {
                @Override
                public void run() {
                    // If the wrapper is taller than screenWidth minus 80dp, the scrolling content
                    // area is pinned to screenWidth minus 128dp and the divider line is shown.
                    if (contentWrap.getHeight() > com.gau.go.gostaticsdk.utils.ScreenUtil.screenWidth - com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(80)) {
                        contentLayout.getLayoutParams().height = com.gau.go.gostaticsdk.utils.ScreenUtil.screenWidth
                                - com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(128);
                        rootView.findViewById(R.id.line).setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // In portrait, no height cap is applied; the width is set directly to the screen width
            // minus 16dp.
            contentWrap.getLayoutParams().width = com.gau.go.gostaticsdk.utils.ScreenUtil.screenWidth - SIDE_PADDING;
        }
        return rootView;
    }

    /**
     * 1. 设置单选对话框选项
     *
     * @param items
     * @param selectedIndex
     * @param showRadio     是否显示选中的radiobutton
     */

    public void setSingleChoiceItems(CharSequence[] items, int selectedIndex, boolean showRadio) {
        // Before createContentView there is no list view to find, so the call does nothing.
        if (null == rootView) {
            return;
        }
        // The adapter gets no title and no icons here, so row positions match the items array
        // directly.
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, null, items, null, null, selectedIndex,
                showRadio);
        listView = (ListView) rootView.findViewById(R.id.desk_setting_dialog_singleormulti_list);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        // Each click checks the tapped row and unchecks the other rows currently attached to the
        // list. The adapter's selectedIndex is not updated.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                RadioButton radioButton = (RadioButton) view.findViewById(R.id.desk_setting_dialog_item_radiobtn);
                radioButton.setChecked(true);
                // getChildCount and getChildAt cover only the rows currently laid out, not every
                // item.
                final int count = parent.getChildCount();
                View tmpChild;
                for (int i = 0; i < count; i++) {
                    tmpChild = parent.getChildAt(i);
                    if (tmpChild == null) {
                        continue;
                    }

                    if (tmpChild != view) {
                        ((RadioButton) tmpChild.findViewById(R.id.desk_setting_dialog_item_radiobtn))
                                .setChecked(false);
                    }
                }
                // The dialog is dismissed only when a listener exists, so without
                // setNegativeListener a tap just moves the check mark.
                if (null != choiceListener) {
                    choiceListener.onClick(null, position);
                    dismiss();
                }
            }
        });
    }

    /**
     * 2. 设置单选对话框选项
     *
     * @param items
     * @param selectedIndex
     * @param needHook      确定后是否需要打勾，需要：不收回dialog，只是更新radio显示；不需要：收回dialog
     */
    public void setSingleChoiceItemsWithTitle(CharSequence[] items, int selectedIndex, final boolean needHook) {
        if (null == rootView) {
            return;
        }
        // listTitle is copied into the adapter now, so setListTitle must be called before this
        // method for the title row to appear.
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, listTitle, items, null, null,
                selectedIndex, needHook);
        listView = (ListView) rootView.findViewById(R.id.desk_setting_dialog_singleormulti_list);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View itemView, final int position, long id) {
                // The radio update and the callback run 250ms after the tap, not during the click
                // itself.
                itemView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RadioButton radioButton =
                                (RadioButton) itemView.findViewById(R.id.desk_setting_dialog_item_radiobtn);
                        // The title row has no radio button, so a lookup on it can return null.
                        // The null guards cover that case.
                        if (radioButton != null) {
                            radioButton.setChecked(true);
                        }
                        final int count = parent.getChildCount();
                        View tmpChild;
                        for (int i = 0; i < count; i++) {
                            tmpChild = parent.getChildAt(i);
                            if (tmpChild == null) {
                                continue;
                            }

                            if (tmpChild != itemView) {
                                RadioButton childRadio =
                                        (RadioButton) tmpChild.findViewById(R.id.desk_setting_dialog_item_radiobtn);
                                if (childRadio != null) {
                                    childRadio.setChecked(false);
                                }
                            }
                        }
                        // With a title, position 0 is the title row and items start at 1. Items
                        // {A, B} under a title arrive as positions 1 and 2, both in
                        // setSelectedIndex and in the callback.
                        if (null != choiceListener) {
                            adapter.setSelectedIndex(position);
                            choiceListener.onClick(null, position);
                            // When needHook is true, the dialog stays open and only the check
                            // marks change. When it is false, the dialog closes after the
                            // callback.
                            if (!needHook) {
                                dismiss();
                            }
                        }
                    }
                }, 250);
            }
        });
    }

    /**
     * 这个 title 将在调用 setSingleChoiceItemsWithTitle 时被设置到列表里
     *
     * @param title
     */
    public void setListTitle(String title) {
        listTitle = title;
    }

    public void addMessageWithImage(String message, int imageResId) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        int padding = com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(24);
        MediumTextView title = new MediumTextView(context);
        title.setMaxLines(1);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        title.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
        title.setText(message);
        title.setPadding(padding, padding, padding, 0);
        RtlHelper.setPaddingRelativeCompat(title, padding, padding, padding, 0);

        contentLayout.addView(title);
        // The image view comes from the inflated layout, so rootView must already exist even
        // though this method does not check it.
        ImageView imgView = (ImageView) rootView.findViewById(R.id.img_mascot);
        imgView.setVisibility(View.VISIBLE);
        imgView.setImageResource(imageResId);

        // The cast requires contentWrap's parent in dialog_base_common to be a RelativeLayout. The
        // 54dp top and bottom margins leave room for the image.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentWrap.getLayoutParams();
        layoutParams.setMargins(0, com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(54), 0, com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(54));
        contentWrap.setLayoutParams(layoutParams);
    }

    public void hideButtons() {
        if (null != rootView) {
            rootView.findViewById(R.id.desk_setting_dialog_buttons).setVisibility(View.GONE);
        }
    }

    public void clearContent() {
        if (contentLayout == null) {
            return;
        }
        contentLayout.removeAllViews();
    }

    public void addContentView(View customView) {
        if (null == rootView) {
            return;
        }
        contentLayout.addView(customView);
    }

    public void addTitleAndMessage(CharSequence title, CharSequence message) {
        // Nothing is added before createContentView or with an empty message. An empty title just leaves
        // out the title row.
        if (null == rootView || TextUtils.isEmpty(message)) {
            return;
        }
        int padding = com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(24);
        if (!TextUtils.isEmpty(title)) {
            MediumTextView titleView = new MediumTextView(context);
            titleView.setMaxLines(1);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            titleView.setText(title);
            titleView.setPadding(padding, padding, padding, 0);
            RtlHelper.setPaddingRelativeCompat(titleView, padding, padding, padding, 0);

            contentLayout.addView(titleView);
        }

        TextView messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorSecondary));
        messageView.setText(message);
        // The message has a 20dp top and 24dp on the other sides, so it sits closer to a title
        // above it than to the dialog edges.
        messageView.setPadding(padding, com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(20), padding, padding);
        RtlHelper.setPaddingRelativeCompat(messageView, padding, com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(20), padding, padding);

        contentLayout.addView(messageView);

        // A message always brings the positive button back, because createContentView hides it.
        setPositiveVisibility(View.VISIBLE);
    }

    public void setNegativeListener(DialogInterface.OnClickListener clickListener) {
        // A listener passed before any single-choice list has been set up is dropped. Call this
        // after setSingleChoiceItems or setSingleChoiceItemsWithTitle.
        if (clickListener == null || listView == null) {
            return;
        }
        this.choiceListener = clickListener;
    }

    /**
     * 编辑的内容
     */
    private String editContent;

    public void addEditContent(String title, String hint, final int maxTextLength) {
        if (null == rootView) {
            return;
        }
        // The edit row is inflated without a parent and appended after any views already in
        // contentLayout.
        View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_content_edit, null);
        contentLayout.addView(view);
        final TextView countView = (TextView) view.findViewById(R.id.tv_text_size_count);
        EditText editText = (EditText) view.findViewById(R.id.edit_text);
        TextView textView = (TextView) view.findViewById(R.id.content_edit_title);
        editText.setText(hint);
        textView.setText(title);

        // editContent starts as the hint text, so getEditedText returns the hint if the user never
        // types.
        editContent = hint;
        // counted length: plain length plus the extra length reported by the filter
        int length = hint.length();
        int count = length + TextLengthFilter.countExtraLength(hint);
        // The counted length includes TextLengthFilter's extra amount. Below 2 or above
        // maxTextLength, the counter turns red and setPositiveClickable(false) is called. With
        // maxTextLength 20, a one-letter hint with no extra length counts 1 and is rejected.
        if (count > maxTextLength || count < 2) {
            countView.setTextColor(Color.RED);
            setPositiveClickable(false);
        }
        countView.setText(count + "/" + maxTextLength);
        editText.requestFocus();
        // Focus is requested and the soft input mode is set so the keyboard is shown when the
        // dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setSelection(hint.length());
        // setFilters replaces any filters on the EditText with just this TextLengthFilter, which
        // is given the same maxTextLength as the counter.
        editText.setFilters(new InputFilter[]{new TextLengthFilter(maxTextLength)});
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A trailing newline is treated as submit: it is removed and the positive button
                // is clicked. Deleting from the Editable here calls afterTextChanged again, and
                // that nested call recounts the shortened text.
                if (s.length() > 0) {
                    if (s.charAt((s.length()) - 1) == '\n') {
                        s.delete((s.length()) - 1, (s.length()));
                        if (null != positiveButton) {
                            positiveButton.performClick();
                        }
                    }
                }
                // The counter always follows the same rule as the initial check. For "ab" with no
                // extra length and a maximum of 20, the count is 2, the counter shows "2/20", and
                // the button is enabled.
                int length = s.toString().length();
                int count = length + TextLengthFilter.countExtraLength(s.toString());
                if (count > maxTextLength || count < 2) {
                    countView.setTextColor(Color.RED);
                    setPositiveClickable(false);
                } else {
                    setPositiveClickable(true);
                    countView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorSecondary));
                }
                countView.setText(count + "/" + maxTextLength);
                editContent = s.toString();
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the IME Done action and a hardware Enter key submit through the positive
                // button's click. Returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() ==
                        KeyEvent.KEYCODE_ENTER)) {

                    if (null != positiveButton) {
                        positiveButton.performClick();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public String getEditedText() {
        // A null or empty edit result becomes "". Otherwise the text goes through
        // TextHelper.trimTrailingSpaces.
        return TextUtils.isEmpty(editContent) ? "" : TextHelper.trimTrailingSpaces(editContent);
    }

    private EditCalendarSelectorView calendarSelector;

    public void addCalendarSelector(Activity mHost, boolean isShowFuture) {
        if (null == rootView) {
            return;
        }
        // A new selector replaces any earlier reference, so setCalendarDate and getSelectedDate
        // only see the most recent one.
        calendarSelector = new EditCalendarSelectorView(context);
        int padding = com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(24);
        calendarSelector.setPadding(0, 0, 0, padding);
        RtlHelper.setPaddingRelativeCompat(calendarSelector, 0, 0, 0, padding);
        calendarSelector.attach(mHost);
        calendarSelector.setShowFuture(isShowFuture);
        calendarSelector.setVisibility(View.VISIBLE);
        // The later call changes only the top padding. The final padding is 0 left, 8dp top, 0
        // right and 24dp bottom, and RtlHelper is given the same values.
        calendarSelector.setPadding(calendarSelector.getPaddingLeft(), com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(8),
                calendarSelector.getPaddingRight(), calendarSelector.getPaddingBottom());
        RtlHelper.setPaddingRelativeCompat(calendarSelector, calendarSelector.getPaddingLeft(),
                com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(8), calendarSelector.getPaddingRight(),
                calendarSelector.getPaddingBottom());
        // The cast assumes the selector's content layout sits inside a LinearLayout. Its height is
        // fixed at 144dp and its margins are cleared.
        calendarSelector.getContentLayout().getLayoutParams().height = com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(144);
        ((LinearLayout.LayoutParams) calendarSelector.getContentLayout().getLayoutParams()).setMargins(0, 0, 0, 0);
        contentLayout.addView(calendarSelector);
        setPositiveVisibility(View.VISIBLE);
    }

    public class SingleChoiceAdapter extends BaseAdapter {

        private Context context;
        private CharSequence[] items;
        private Drawable[] iconDrawables;
        private int[] iconResIds;
        private int selectedIndex = -1;
        private String title;

        private boolean showRadio = false;

        /**
         * Builds the row list once at construction. With title "Pick" and items {A, B}, the rows
         * are {Pick, A, B} and getCount is 3.
         */
        SingleChoiceAdapter(Context context, String title, CharSequence[] items, int[] iconResIds,
                            Drawable[] iconDrawables, int selectedIndex, boolean showRadio) {
            // A null context or items array leaves the fields unset, so getCount returns 0 and the
            // list is empty.
            if (context == null || items == null) {
                return;
            }

            this.context = context;
            this.title = title;
            // the title, if any, takes the first row
            if (!TextUtils.isEmpty(this.title)) {
                this.items = new CharSequence[items.length + 1];
                this.items[0] = this.title;
                for (int i = 0; i < items.length; i++) {
                    this.items[i + 1] = items[i];
                }
            } else {
                this.items = items;
            }
            this.iconResIds = iconResIds;
            this.iconDrawables = iconDrawables;
            this.selectedIndex = selectedIndex;
            this.showRadio = showRadio;

        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        @Override
        public int getCount() {
            // Counts the title row when there is one, because it was copied into items at index 0.
            return items != null ? items.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The title row is inflated fresh every time and tagged with position 0. That tag is
            // how the check below recognises it.
            if (!TextUtils.isEmpty(title) && position == 0) {
                View titleView = LayoutInflater.from(context).inflate(R.layout.desk_setting_singledialog_title,
                        parent, false);
                ((TextView) titleView.findViewById(R.id.title)).setText(title);
                titleView.setTag(R.id.tag, position);
                return titleView;
            }

            // A recycled view tagged 0 is the title layout, which has none of the item views, so a
            // new item layout is inflated instead. The unboxing cast assumes every recycled view
            // carries a tag.
            if (convertView == null || (int) convertView.getTag(R.id.tag) == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.desk_setting_singledialog_item, parent,
                        false);
            }

            convertView.setTag(R.id.tag, position);

            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.desk_setting_dialog_item_icon);

            TextView singleTextView = (TextView) convertView.findViewById(R.id.desk_setting_dialog_item_text);

            RadioButton rb = (RadioButton) convertView.findViewById(R.id.desk_setting_dialog_item_radiobtn);

            if (showRadio) {
                rb.setVisibility(View.VISIBLE);
                // selectedIndex is compared with the raw row position, title row included. With a
                // title, selectedIndex 1 checks the first item.
                if (selectedIndex < 0 || selectedIndex != position) {
                    rb.setChecked(false);
                } else {
                    rb.setChecked(true);
                }

            } else {
                rb.setVisibility(View.GONE);
            }

            if (position < items.length) {
                singleTextView.setText(items[position]);
            }

            // Icon resource ids take priority over drawables. A row past the end of the array, or
            // any row when neither array is given, gets its icon hidden. This file always passes
            // null for both arrays.
            if (null != iconResIds && iconResIds.length != 0) {

                if (position < iconResIds.length) {
                    ivIcon.setImageDrawable(ContextCompat.getDrawable(context, iconResIds[position]));
                } else {
                    ivIcon.setVisibility(View.GONE);
                }
            } else if (null != iconDrawables && iconDrawables.length != 0) {

                if (position < iconDrawables.length) {
                    ivIcon.setImageDrawable(iconDrawables[position]);
                } else {
                    ivIcon.setVisibility(View.GONE);
                }
            } else {
                ivIcon.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    private EditTimeSelectorView timeSelector;

    /**
     * Builds the time selector the same way as addCalendarSelector: 8dp top and 24dp bottom
     * padding, and a 144dp content area.
     */
    public void addTimeSelector(Activity mHost) {
        if (null == rootView) {
            return;
        }
        timeSelector = new EditTimeSelectorView(context);
        int padding = com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(24);
        timeSelector.setPadding(0, 0, 0, padding);
        RtlHelper.setPaddingRelativeCompat(timeSelector, 0, 0, 0, padding);
        timeSelector.attach(mHost);
        timeSelector.setVisibility(View.VISIBLE);
        timeSelector.setPadding(timeSelector.getPaddingLeft(), com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(8),
                timeSelector.getPaddingRight(), timeSelector.getPaddingBottom());
        RtlHelper.setPaddingRelativeCompat(timeSelector, timeSelector.getPaddingLeft(),
                com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(8), timeSelector.getPaddingRight(), timeSelector.getPaddingBottom());
        timeSelector.getContentLayout().getLayoutParams().height = com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(144);
        ((LinearLayout.LayoutParams) timeSelector.getContentLayout().getLayoutParams()).setMargins(0, 0, 0, 0);
        contentLayout.addView(timeSelector);
        setPositiveVisibility(View.VISIBLE);
    }

    /**
     * The selected date is set first. The start date is only changed when needCalculateServerTime
     * is true.
     */
    public void setCalendarDate(int year, int month, int day, boolean needCalculateServerTime) {
        if (calendarSelector == null) {
            return;
        }
        calendarSelector.setSelectedDate(year, month, day);
        if (needCalculateServerTime) {
            // A zero result from syncServerTime falls back to the device clock.
            long time = NetworkManager.getInstance().syncServerTime();
            if (time == 0) {
                time = System.currentTimeMillis();
            }
            // Assumes formatDate returns three numeric fields joined by "-", read as year, month
            // and day. Any other shape fails in split indexing or in Integer.valueOf.
            String[] strings = TimeFormatUtils.formatDate(new Date(time)).split("-");
            calendarSelector.setStartDate(Integer.valueOf(strings[0]), Integer.valueOf(strings[1]),
                    Integer.valueOf(strings[2]));
        }
    }

    public String getSelectedDate(String splitter) {
        // Without a calendar selector, the fallback date is returned. With "-" as splitter, that
        // is "1990-01-01".
        String res = "1990" + splitter + "01" + splitter + "01";
        if (calendarSelector != null) {
            DecimalFormat format = new DecimalFormat("00");
            // Month and day are zero-padded to two digits and the year is printed as is. Year
            // 2001, month 3 and day 7 with "/" give "2001/03/07".
            res = calendarSelector.selectedYear + splitter + format.format(calendarSelector.selectedMonth)
                    + splitter + format.format(calendarSelector.selectedDay);
        }
        return res;
    }

    public void setCalendarTitle(int resId) {
        if (calendarSelector != null) {
            calendarSelector.getTitleTextView().setText(resId);
        }
    }

    public void setTimeSelection(int hour, int minute, boolean needCalculateServerTime) {
        if (timeSelector == null) {
            return;
        }
        if (needCalculateServerTime) {
            // When server time is requested, the hour and minute arguments are ignored and the
            // time comes from the synced clock, or from the device clock when the result is 0.
            long time = NetworkManager.getInstance().syncServerTime();
            if (time == 0) {
                time = System.currentTimeMillis();
            }
            // Assumes formatTime returns at least two numeric fields split by ":", taken as hour
            // and minute.
            String[] strings = TimeFormatUtils.formatTime(new Date(time)).split(":");
            timeSelector.setOriginHour(Integer.valueOf(strings[0]));
            timeSelector.setOriginMinute(Integer.valueOf(strings[1]));
        } else {
            timeSelector.setOriginHour(hour);
            timeSelector.setOriginMinute(minute);
        }
    }

    public void setTimeTitle(int resId) {
        if (timeSelector != null) {
            timeSelector.getTitleTextView().setText(resId);
        }
    }

    public String getSelectedTime() {
        // Without a time selector, this returns "00:00". Otherwise both fields are padded to two
        // digits, so hour 9 and minute 5 give "09:05".
        String res = "00:00";
        if (timeSelector != null) {
            DecimalFormat format = new DecimalFormat("00");
            res = format.format(timeSelector.originHour) + ":" + format.format(timeSelector.originMinute);
        }
        return res;
    }
}
