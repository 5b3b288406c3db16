package com.tencent;

/** Stand-in (Tencent IM SDK, not served): the result of a call without a value. */
public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
