/*
 * Wraps one reusable loading Dialog bound to one Context, choosing a full-screen or list-style
 * spinner layout on each show. When the Context is an Activity that is no longer alive, show skips
 * displaying (outside the test environment) and dismiss does nothing; any exception from dismiss
 * is swallowed. A dismiss listener holds the Context weakly and runs the caller's callback only
 * while that Context is still reachable. A separate pending-request counter sits alongside the
 * dialog and does not affect it.
 */
package com.cs.glive.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.glive.R;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.SystemHelper;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * 圈圈loading dialog
 * 处理了context为activity的时候，进行activity desitry的时候行为
 */
public class LoadingDialogWrapper {

    private Context context;
    private Dialog dialog;

    public enum LoadingType {
        SUSPEND,        //通用弹出框
        LIST            //列表显示loading
    }

    /**
     * Works as a synchronized counter: only its size is read, and every element is true.
     */
    private Vector<Boolean> pendingRequests = new Vector<>();

    public LoadingDialogWrapper(Context context) {
        this.context = context;
    }


    //该类内部用的弱引用
    public void show(DismissCallback dismissCallback, boolean isCancelOnTouchOutside, boolean isCancelable,
                     LoadingType type) {
        final View loadingView;
        if (type == LoadingType.LIST) {
            loadingView = LayoutInflater.from(context).inflate(R.layout.layout_list_loading, null);
        } else {
            loadingView = LayoutInflater.from(context).inflate(R.layout.layout_common_loading, null);
        }
        loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT));
        // The dialog is created once and reused. Later calls replace its content view, dismiss
        // listener and cancel flags before showing again.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.LoadingDialog);
        }
        dialog.setContentView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT));
        dialog.setOnDismissListener(new WeakDismissListener(context, dismissCallback));
        dialog.setCanceledOnTouchOutside(isCancelOnTouchOutside);
        dialog.setCancelable(isCancelable);

        // Outside the test environment, a dead Activity context stops the dialog from showing,
        // even though it has already been configured above.
        if(!TestServerConfig.testEnv) {
            if (context != null && context instanceof Activity) {
                if (!SystemHelper.isActivityAlive((Activity) context)) {
                    return;
                }
            }
        }
            dialog.show();

    }

    public void dismiss() {
        try {
            if (dialog != null&&context != null && context instanceof Activity) {
                if (SystemHelper.isActivityAlive((Activity) context)) {
                    dialog.dismiss();
                }
            }

        } catch (Exception e) {
        }
    }


    public interface DismissCallback {
        void getPresenter();
    }

    /**
     * 请求计数
     *
     * @param adjust 1:自增，0:清零，-1：减1
     */
    public void adjustRequestCount(int adjust) {
        // Any positive value adds exactly one, so adjust 3 still raises the count by one. A
        // negative value removes one entry and never takes the count below zero, so it is a no-op
        // when the count is already zero.
        if (adjust > 0) {
            pendingRequests.add(true);
        } else if (adjust == 0) {
            pendingRequests.clear();
        } else if (adjust < 0) {
            if (pendingRequests.size() > 0) {
                pendingRequests.remove(0);
            }
        }
    }

    //返回请求计数
    public int getPendingCount() {
        return pendingRequests.size();
    }

    /**
     * Keeps only a weak reference to the context, so the listener stored on the dialog does not
     * keep the context reachable. The callback, by contrast, is held strongly.
     */
    private static class WeakDismissListener implements Dialog.OnDismissListener {
        private WeakReference<Context> contextRef;
        private DismissCallback callback;
        public WeakDismissListener(Context context, DismissCallback callback) {
            this.contextRef = new WeakReference<>(context);
            this.callback=callback;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            Context context = this.contextRef.get();
            // Once the context has been collected, the callback is skipped on dismiss.
            if (context == null) {
                return;
            }
            if(callback!=null){
                callback.getPresenter();
            }
        }
    }


}
