/*
 * Lists virtual items and consumes one of them over the main network client. loadVitemPackets
 * fetches the packet slots and returns them both as VirtualItemBean objects and as the raw reply.
 * consumeVitem posts an action for one item and reports the outcome with the action and item
 * passed back. The packet listener is held weakly, while the use listener is captured directly by
 * the reply callback, so the pending callback keeps it reachable.
 */
package com.cs.glive.api;

import com.cs.glive.app.live.bean.VirtualItemBean;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VitemApi {

    public static void loadVitemPackets(PacketListener listener) {
        final WeakReference<PacketListener> callbackRef = new WeakReference<>(listener);
        NetworkManager.getInstance().getMainApi().requestGet("/v1/user/vitem/packet", true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        List<VirtualItemBean> vitems = new ArrayList<>();
                        JSONArray slots = data.optJSONArray("slots");
                        if (slots != null) {
                            for (int i = 0; i < slots.length(); i++) {
                                JSONObject slotData = slots.optJSONObject(i);
                                // No null check is made, so the list has exactly one entry per
                                // slot, in slot order.
                                vitems.add(VirtualItemBean.fromJson(slotData));
                            }
                        }

                        PacketListener callback = callbackRef.get();
                        if (callback != null) {
                            // The raw reply is passed as well, so callers can read fields beyond
                            // the slots.
                            callback.onPacketsLoaded(vitems, data);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String data, Object... args) {
                        PacketListener callback = callbackRef.get();
                        if (callback != null) {
                            // A failure carries no error code or message to the listener.
                            callback.onFailure();
                        }
                    }
                }
        );
    }

    public interface PacketListener {
        void onPacketsLoaded(List<VirtualItemBean> vitems, JSONObject data);

        void onFailure();
    }

    public static void consumeVitem(final boolean isLiveStream, String action, final VirtualItemBean vitem, String roomOrVideoId, JSONObject attachInfo, final VitemUseListener listener) {
        // A null item returns at once, with no request and no callback.
        if (vitem == null) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("action", action);
            // A new random UUID is generated on every call, so two calls for the same item never
            // share a ticket.
            params.put("client_ticket", UUID.randomUUID().toString());
            params.put("vitem_id", vitem.getVitemId());
            params.put("room_id", roomOrVideoId);
            // slot_id is sent only when the item has one.
            if (vitem.getSlotId() != null) {
                params.put("slot_id", vitem.getSlotId());
            }
            // A USE without attach info gets one carrying the room id
            if ("USE".equals(action) && attachInfo == null) {
                attachInfo = new JSONObject();
                attachInfo.put("room_id", roomOrVideoId);
            }
            // A caller-supplied attachInfo is sent as given for any action. Only a null one on an
            // action other than USE leaves the field out.
            if (attachInfo != null) {
                params.put("attach_info", attachInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().getMainApi().requestPost("/v1/user/vitem/consumption", params, true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // A null listener still lets the request run; the outcome is simply not
                        // reported.
                        if (listener != null) {
                            String attachInfo = data.optString("attach_info");
                            JSONObject activatedVitemInfo = data.optJSONObject("activated_info");
                            // activated_info is parsed only when present; otherwise null is passed
                            // as activatedVitem.
                            VirtualItemBean activatedVitem = activatedVitemInfo != null ? VirtualItemBean
                                    .fromJson(activatedVitemInfo) : null;
                            listener.onUseSucceeded(isLiveStream, action, vitem, attachInfo, activatedVitem);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String data, Object... args) {
                        if (listener != null) {
                            listener.onUseFailed(data, isLiveStream, action, vitem);
                        }
                    }
                });
    }

    public interface VitemUseListener {
        void onUseSucceeded(boolean isLiveStream, String action, VirtualItemBean vitem, String attachInfo, VirtualItemBean activatedVitem);

        void onUseFailed(String data, boolean isLiveStream, String action, VirtualItemBean vitem);
    }
}
