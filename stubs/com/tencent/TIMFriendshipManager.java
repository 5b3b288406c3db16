package com.tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in (Tencent IM SDK, not served): the signed-in user's black list on the relay. The relay
 * refuses one-to-one messages from users on the receiver's black list.
 */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    public void addBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callBack) {
        change("/im/blacklist/add", identifiers, callBack);
    }

    public void delBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callBack) {
        change("/im/blacklist/delete", identifiers, callBack);
    }

    private void change(String path, final List<String> identifiers, final TIMValueCallBack<List<TIMFriendResult>> callBack) {
        JSONObject body;
        try {
            body = new JSONObject().put("identifiers", new JSONArray(identifiers));
        } catch (JSONException e) {
            callBack.onError(6017, e.toString());
            return;
        }
        TIMManager.getInstance().post(path, body, new TIMValueCallBack<JSONObject>() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(code, desc);
            }

            @Override
            public void onSuccess(JSONObject result) {
                // Every identifier gets a result once the call succeeds, with no status of its
                // own, whereas the SDK reports each user's outcome separately.
                List<TIMFriendResult> results = new ArrayList<>();
                for (String identifier : identifiers) {
                    results.add(new TIMFriendResult(identifier));
                }
                callBack.onSuccess(results);
            }
        });
    }
}
