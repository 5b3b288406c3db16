/*
 * Saves and reads the user's live broadcast schedule at one endpoint, a POST to save and a GET to
 * read. Callbacks are held only weakly, so a callback that has been collected receives nothing.
 */
package com.cs.glive.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.cs.glive.app.live.bean.LivePreviewScheduleBean;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.utils.GsonUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveScheduleApi {

    public interface ScheduleCallback {
        void onSuccess(LivePreviewScheduleBean schedule);

        void onError(int code, String message);
    }

    /**
     * Only fields with non-default values are sent: a schedule_id or start_time of 0 and empty
     * content are left out. For example, a bean with id 0, content "Tonight" and start time 0
     * posts only {"content":"Tonight"}.
     */
    public static void uploadSchedule(LivePreviewScheduleBean livePreviewScheduleBean, ResponseCallback responseCallback) {
        JSONObject object = new JSONObject();
        try {
            if(livePreviewScheduleBean.getScheduleId() != 0) {
                object.put("schedule_id", livePreviewScheduleBean.getScheduleId());
            }
            if(!TextUtils.isEmpty(livePreviewScheduleBean.getContent())) {
                object.put("content", livePreviewScheduleBean.getContent());
            }
            if(livePreviewScheduleBean.getStartTime() != 0) {
                object.put("start_time", livePreviewScheduleBean.getStartTime());
            }

            // The caller's callback is wrapped weakly; onError passes on code and msg but not the
            // extra args.
            final WeakReference<ResponseCallback> callbackRef = new WeakReference<>(responseCallback);

            NetworkManager.getInstance().getMainApi().requestPost("/v1/live_broadcast_schedule", object, true, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    ResponseCallback responseCallbackReal = callbackRef.get();
                    if(responseCallbackReal != null) {
                        responseCallbackReal.onSuccess(data);
                    }
                }

                @Override
                public void onError(int code, String msg, Object... args) {
                    ResponseCallback responseCallbackReal = callbackRef.get();
                    if(responseCallbackReal != null) {
                        responseCallbackReal.onError(code, msg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the Volley request so the caller can keep or cancel it. A reply without a schedule
     * object counts as success with an empty LivePreviewScheduleBean, not as an error; otherwise
     * the object is mapped through GsonUtils.
     */
    public static Request<JSONObject> fetchSchedule(ScheduleCallback scheduleCallback) {
        final WeakReference<ScheduleCallback> callbackRef = new WeakReference<>(scheduleCallback);
        return NetworkManager.getInstance().getMainApi().requestGet("/v1/live_broadcast_schedule", true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                ScheduleCallback callback = callbackRef.get();
                JSONObject schedule = data.optJSONObject("schedule");
                if(schedule == null) {
                    if (callback != null) {
                        callback.onSuccess(new LivePreviewScheduleBean());
                    }
                    return;
                }
                LivePreviewScheduleBean bean = GsonUtils.fromJson(schedule.toString(), LivePreviewScheduleBean.class) ;
                if (callback != null) {
                    callback.onSuccess(bean);
                }
            }

            @Override
            public void onError(int code, String msg, Object... args) {
                ScheduleCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }
}
