/*
 * Passes a web-view payment result from page JavaScript into native code: each call is logged,
 * then forwarded unchanged to the listener given at construction, or dropped when that listener is
 * null.
 */
package com.tortetix.gomopay.thirdpay.webview;

import android.webkit.JavascriptInterface;

import com.tortetix.http.ServicesLog;

public class PayJsBridge {

    private PayFinishListener listener;

    public PayJsBridge(PayFinishListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void onTranFinish(String status1, String message, boolean paySuccess) {
        ServicesLog.d("JsCallAndroid" ,"status1 : " + status1 +" message : " + message + " paySuccess : " + paySuccess);
        if(listener != null){
            listener.onFinish(status1,message,paySuccess);
        }
    }

    public interface PayFinishListener{
        void onFinish(String status1, String message, boolean paySuccess);
    }
}
