package com.tortetix.firebasesdk.firebase.callback;

/** Stand-in (the maker's push SDK, not served): the result of a topic (un)subscription. */
public interface TopicCallback {
    void onSuccess(String result);

    void onFailure(Exception e);
}
