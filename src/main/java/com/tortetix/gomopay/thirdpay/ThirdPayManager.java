package com.tortetix.gomopay.thirdpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.tortetix.gomopay.googlepay.core.GooglePayResult;
import com.tortetix.gomopay.googlepay.listener.GooglePayListener;
import com.tortetix.gomopay.model.PayRequest;
import com.tortetix.gomopay.utils.PayHttpApi;

/**
 * Third-party payments (MOL, Coda and the like): the provider's page is opened at the order's
 * redirect URL; when the user comes back, the gateway is asked whether the order got paid.
 */
public class ThirdPayManager {
    private static ThirdPayManager instance;
    private Activity activity;
    private PayRequest payRequest;
    private GooglePayListener listener;
    private int requestCode = -1;

    /** Opens a provider's page in place of the browser, when the app hands one in. */
    public interface ThirdPayHandler {
        void startPay(Activity activity, String url, int requestCode);
    }

    public static synchronized ThirdPayManager getInstance() {
        if (instance == null) {
            instance = new ThirdPayManager();
        }
        return instance;
    }

    public void startPay(Activity activity, PayRequest payRequest, String url, int requestCode,
                         ThirdPayHandler handler, GooglePayListener listener) {
        this.activity = activity;
        this.payRequest = payRequest;
        this.listener = listener;
        this.requestCode = requestCode;
        if (handler != null) {
            handler.startPay(activity, url, requestCode);
            return;
        }
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), requestCode);
        } catch (ActivityNotFoundException e) {
            this.requestCode = -1;
            if (listener != null) {
                listener.onPayFailure(payRequest, new GooglePayResult(-3, "PAY_FAIL", e.getMessage()));
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || payRequest == null) {
            return;
        }
        this.requestCode = -1;
        PayHttpApi.queryOrderStatus(activity, payRequest, listener);
        activity = null;
        payRequest = null;
        listener = null;
    }
}
