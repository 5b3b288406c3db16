/*
 * Opens a box by POSTing the live room id to the main API and parsing the
 * "amazing_box_open_result" object into an AmazingBoxDrawResult. The listener gets both the parsed
 * result and the raw JSON it came from. Unlike the weak-reference pattern used elsewhere, the
 * listener is captured directly and so stays reachable until the request completes.
 */
package com.cs.glive.api;

import com.cs.glive.app.amazingbox.AmazingBoxDrawResult;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazingBoxApi {

    public interface AmazingBoxCallback {
        void onAmazingBoxOpened(AmazingBoxDrawResult response, JSONObject rawJson);

        void onAmazingBoxFailed(int errorCode, String msg);

    }

    /**
     * parentId goes into the body as live_room_id, and boxId goes both into the path and to
     * AmazingBoxDrawResult.fromJson.
     */
    public static void openAmazingBox(final String parentId, final String boxId, final AmazingBoxCallback callback) {

        JSONObject body = new JSONObject();
        try {
            body.put("live_room_id", parentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().getMainApi().requestPost(
                String.format("/v1/amazingbox/%s", boxId),
                body, true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {

                        // May be null when the key is missing; it is passed on to fromJson and to
                        // the listener as it is.
                        JSONObject dataObj = response.optJSONObject("amazing_box_open_result");

                        AmazingBoxDrawResult response1 = AmazingBoxDrawResult.fromJson(boxId, dataObj);
                        if (callback != null) {
                            callback.onAmazingBoxOpened(response1, dataObj);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg, Object... objects) {
                        if (callback != null) {
                            callback.onAmazingBoxFailed(errorCode, msg);
                        }
                    }
                });
    }
}
