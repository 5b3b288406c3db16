package com.tencent;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in (Tencent IM SDK, not served): joining and leaving a group (a live room's chat) on the relay. */
public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack callBack) {
        // The reason is not sent to the relay, whereas the SDK passes it along with the join
        // request.
        change("/im/group/join", groupId, callBack);
    }

    public void quitGroup(String groupId, TIMCallBack callBack) {
        change("/im/group/quit", groupId, callBack);
    }

    private void change(String path, String groupId, final TIMCallBack callBack) {
        JSONObject body;
        try {
            body = new JSONObject().put("group", groupId);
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
                callBack.onSuccess();
            }
        });
    }
}
