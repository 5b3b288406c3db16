package com.tencent;

/** Stand-in (Tencent IM SDK, not served): the result of a call with a value. */
public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
