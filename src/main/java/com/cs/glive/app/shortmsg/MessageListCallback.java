/*
 * Passes an IM SDK result on to a callback held through a weak reference. On success it casts the
 * result to a list of TIM messages before handing it on, and both paths do nothing when the
 * referenced callback has already been collected.
 */
package com.cs.glive.app.shortmsg;

import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.lang.ref.WeakReference;
import java.util.List;

class MessageListCallback implements TIMValueCallBack {
    WeakReference callbackRef;

    @Override
    public void onSuccess(Object o) {
        List<TIMMessage> outMessages = (List<TIMMessage>) o;
        dispatchMessages(outMessages);
    }

    @Override
    public void onError(int i, String s) {
        final TIMValueCallBack outCallback = (TIMValueCallBack) callbackRef.get();
        if (outCallback != null) {
            outCallback.onError(i, s);
        }
    }

    public void dispatchMessages(final List<TIMMessage> outMessages) {
        final TIMValueCallBack outCallback = (TIMValueCallBack) callbackRef.get();
        if (outCallback != null) {
            outCallback.onSuccess(outMessages);
        }
    }
}
