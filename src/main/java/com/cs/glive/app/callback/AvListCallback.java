/*
 * Receives a page of live users with its current and next page keys, or an error.
 */
package com.cs.glive.app.callback;

import com.cs.glive.app.live.bean.LiveUserInfo;

import java.util.ArrayList;

public interface AvListCallback {

    void onAvListResult(ArrayList<LiveUserInfo> videos, String currKey, String nextKey);

    void onFailure(String errCode, String errMsg);

}
