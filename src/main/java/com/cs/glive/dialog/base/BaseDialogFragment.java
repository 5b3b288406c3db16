/*
 * Base for dialog fragments that subclasses build with createDialog, which inflates a layout,
 * applies a DialogConfig and then runs the setupViews, onAfterInit and onAfterShow hooks in that
 * order. Showing goes through show or showDialog. Both skip a tag already added to the
 * FragmentManager, commit the add allowing state loss and record the tag in a static list shared
 * by every instance. onDismiss removes the tag from that list and notifies an optional
 * DismissListener. Dismissing also allows state loss, so neither showing nor dismissing throws
 * after the activity has saved its state.
 */
package com.cs.glive.dialog.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.utils.SystemHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseDialogFragment extends DialogFragment {
    protected Dialog dialog;

    /**
     * Returns true when SystemHelper reports the application in landscape orientation; nothing
     * else is checked.
     */
    protected static boolean isValidState() {
        LiveApplication application = LiveApplication.getInstance();
        boolean isLandscape = SystemHelper.isLandscape(application);
        return isLandscape;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any exception from showDialog is printed and swallowed, so a failed show leaves the
        // caller running with no dialog.
        try {
            // Stored before showing so that onDismiss can remove this same tag from the shared
            // list and pass it to the listener.
            this.tag = tag;
            showDialog(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isDialogShowing(FragmentManager manager, String tag) {
        if (!TextUtils.isEmpty(tag) && manager != null) {
            // Queued transactions run first, so an add committed moments ago, as by showDialog,
            // can already be found by tag. An empty tag or a null manager counts as not showing.
            manager.executePendingTransactions();
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment != null && fragment.isAdded()) {
                return true;
            }
        }
        return false;
    }

    public static Fragment findShowingFragment(FragmentManager manager, String tag) {
        if (!TextUtils.isEmpty(tag) && manager != null) {
            // Unlike isDialogShowing, pending transactions are not executed here, so a fragment
            // whose add is still queued is not found.
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment != null && fragment.isAdded()) {
                return fragment;
            }
        }
        return null;
    }

    private String tag;

    private static final Class dialogFragmentClass = DialogFragment.class;

    public void showDialog(FragmentManager fragmentManager, String tag) {
        // Returns early when a fragment with this tag is already added, so two calls with the same
        // tag show only one dialog.
        if (isDialogShowing(fragmentManager, tag)) {
            return;
        }

        // Set DialogFragment's private show state by hand, since the transaction is committed here
        try {
            // These two flags are the ones DialogFragment.show sets before committing. If a field
            // is absent, the error is printed and the add below still goes ahead.
            Field mDismissed = dialogFragmentClass.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        try {
            Field mShownByMe = dialogFragmentClass.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        // Unlike commit, this does not throw when the activity has already saved its state.
        transaction.commitAllowingStateLoss();
        // The list is static and created lazily, so getShownDialogTags returns null until the
        // first showDialog. A tag shown twice is added twice.
        if (shownDialogTags == null) {
            shownDialogTags = new ArrayList<>();
        }
        shownDialogTags.add(tag);
    }

    public static void dismissByTag(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // Only an added BaseDialogFragment is dismissed; any other fragment under the tag is left
        // alone.
        if (fragment != null && fragment instanceof BaseDialogFragment && fragment.isAdded()) {
            ((BaseDialogFragment) fragment).dismiss();
        }
    }

    protected View contentView;

    public void onAfterShow() {
    }

    @Override
    public void dismiss() {
        // Every dismiss goes through the variant that tolerates state loss, so dismissing after
        // onSaveInstanceState does not throw.
        dismissAllowingStateLoss();
    }

    protected Dialog createDialog(int layoutId, DialogConfig config) {
        // Inflated before the hooks run so that setupViews can reach views through findView; the
        // root is not attached to a parent.
        contentView = LayoutInflater.from(getActivity()).inflate(layoutId, null, false);
        dialog = new Dialog(getActivity(), config.theme);
        dialog.setContentView(contentView);
        dialog.setCancelable(config.cancelable);
        dialog.setCanceledOnTouchOutside(config.cancelOnTouchOutside);
        // Window attributes are changed only after setContentView, on the dialog's own window.
        applyWindowParams(config);
        setupViews();
        onAfterInit();
        // All three hooks run here, before the dialog is returned to the framework and displayed.
        onAfterShow();
        return dialog;
    }

    private void applyWindowParams(DialogConfig config) {
        // Zero means unset for each of gravity, width and height. For example, width 0 with height
        // 600 changes only the height and keeps the width the theme gave. Negative layout
        // constants such as MATCH_PARENT are non-zero, so they are applied.
        if (config.gravity != 0 || config.width != 0 || config.height != 0) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            if (config.gravity != 0) {
                lp.gravity = config.gravity;
            }
            if (config.width != 0) {
                lp.width = config.width;
            }
            if (config.height != 0) {
                lp.height = config.height;
            }
            window.setAttributes(lp);
        }
    }

    public void onAfterInit() {
    }

    public static class DialogConfig {
        private int theme;
        private boolean cancelOnTouchOutside;
        private boolean cancelable;
        private int gravity;
        private int width;
        private int height;

        /**
         * Defaults are the NormalDialog theme, cancelable, not cancelled by outside touches, and
         * zero gravity, width and height, so the window keeps its own values.
         */
        public DialogConfig() {
            this.theme = R.style.NormalDialog;
            cancelable = true;
        }

        /**
         * Each setter returns this so calls can be chained.
         */
        public DialogConfig setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public DialogConfig setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
            this.cancelOnTouchOutside = cancelOnTouchOutside;
            return this;
        }

        public DialogConfig setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogConfig setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public DialogConfig setWidth(int width) {
            this.width = width;
            return this;
        }

        public DialogConfig setHeight(int height) {
            this.height = height;
            return this;
        }
    }

    public static List<String> getShownDialogTags() {
        // Returns the shared list itself, or null if no dialog has yet gone through showDialog.
        return shownDialogTags;
    }

    private static List<String> shownDialogTags;

    protected <T extends View> T findView(int id) {
        if (contentView != null) {
            // The cast is unchecked, so a wrong target type fails with ClassCastException at the
            // caller's assignment. Returns null before createDialog has inflated the content.
            return (T) contentView.findViewById(id);
        }
        return null;
    }

    public abstract void setupViews();

    @Override
    public void onDismiss(DialogInterface dialog) {
        // this.tag is set only in show; after a direct showDialog call it is null, so the list
        // entry stays and the listener receives a null tag. remove drops only the first matching
        // entry.
        if (shownDialogTags != null && tag != null) {
            shownDialogTags.remove(tag);
        }
        if (dismissListener != null) {
            dismissListener.onDismissed(dialog, tag);
        }
        super.onDismiss(dialog);
    }

    public interface DismissListener {
        public void onDismissed(DialogInterface dialog, String tag);
    }

    protected DismissListener dismissListener;

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
