/*
 * Builds a room snapshot from a server JSON object: locked window positions, the waiting users and
 * the users already connected. parse reads three optional arrays. The locked positions and
 * connecting list are mapped by Gson in one pass, while waiting users are built one by one with
 * parseUser. An absent array leaves its list null rather than empty, so each getter's result needs
 * a null check.
 */
package com.cs.glive.app.multiunion.common.a;

import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnionRoomState {

    /**
     * 锁定的窗口
     */
    private List<Integer> lockedWindowPos;

    /**
     * 等待连线列表
     */
    private List<UserInfo> waitingList;

    /**
     * 连线列表
     */
    private List<UnionMessage> connectingList;

    public List<Integer> getLockedWindowPos() {
        return lockedWindowPos;
    }

    public void setLockedWindowPos(List<Integer> lockedWindowPos) {
        this.lockedWindowPos = lockedWindowPos;
    }

    public List<UserInfo> getWaitingList() {
        return waitingList;
    }

    public void setWaitingList(List<UserInfo> waiting) {
        waitingList = waiting;
    }

    public List<UnionMessage> getConnectingList() {
        return connectingList;
    }

    public void setConnectingList(List<UnionMessage> connectingList) {
        this.connectingList = connectingList;
    }

    /**
     * Returns null only for null input; otherwise always returns a state, possibly with every list
     * null.
     */
    public static UnionRoomState parse(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        UnionRoomState state = new UnionRoomState();
        // optJSONArray yields null when the key is missing or not an array, so that list is simply
        // left unset.
        JSONArray ja = jo.optJSONArray("locked_window_pos");
        if (ja != null) {
            List<Integer> lockedWindowPos = GsonUtils.fromJsonList(ja.toString(), new TypeToken<List<Integer>>() {
            }.getType());
            state.setLockedWindowPos(lockedWindowPos);
        }
        ja = jo.optJSONArray("waiting_list");
        if (ja != null) {
            List<UserInfo> waitingList = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                // An element that is not a JSON object is logged and skipped, so the waiting list
                // can be shorter than the array.
                try {
                    waitingList.add(parseUser(ja.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            state.setWaitingList(waitingList);
        }
        ja = jo.optJSONArray("connecting_list");
        if (ja != null) {
            List<UnionMessage> connectingList = GsonUtils.fromJsonList(ja.toString(), new TypeToken<List<UnionMessage>>() {
            }.getType());
            state.setConnectingList(connectingList);
        }
        return state;
    }

    public static UserInfo parseUser(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        // optString gives "" and optInt gives 0 for missing keys, so these users get empty strings
        // where Gson-built UnionMessage fields would be null.
        String userId = jo.optString("user_id");
        String name = jo.optString("name");
        String gender = jo.optString("gender");
        String headpic = jo.optString("headpic");
        int level = jo.optInt("level");

        UserInfo userInfo = new UserInfo(userId, name, headpic, level);
        userInfo.setGender(gender);
        return userInfo;
    }
}
