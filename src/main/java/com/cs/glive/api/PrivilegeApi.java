/*
 * Wraps the privilege endpoints under /v1/privilege/item: listing the items of one type, querying
 * a single item's status, equipping or removing an item, and fetching the items the user owns.
 * Each method builds a path or JSON body, sends it through the NetworkManager main API and parses
 * the JSON reply. Replies to status, equip and own-items calls are also written into the
 * PrivilegeManager singleton before the caller is told, so that shared state changes even when the
 * caller is gone. Every caller callback is held through a WeakReference, so a collected callback
 * just gets no call.
 */
package com.cs.glive.api;

import com.cs.glive.LiveApplication;
import com.cs.glive.app.live.bean.FansBadgeItem;
import com.cs.glive.app.live.bean.PrivilegeItem;
import com.cs.glive.manager.PrivilegeManager;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;
import com.tortetix.liveaccountsdk.device.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特权相关接口调用
 */
public class PrivilegeApi {

    /**
     * Receives the result of fetchPrivilegeItems; the type passed back is the one that was
     * requested, so one listener can serve requests for several types and tell them apart.
     */
    public interface PrivilegeItemsListener<T> {
        void onItemsLoaded(PrivilegeItem.ItemType type, ArrayList<T> itemList);

        void onItemsError(PrivilegeItem.ItemType type, int errorCode);
    }

    /**
     * 拉取特权列表
     */
    public static void fetchPrivilegeItems(PrivilegeItem.ItemType type, PrivilegeItemsListener<PrivilegeItem> listener) {
        // Held weakly so that a pending request does not keep the listener (and whatever owns it)
        // reachable; if it is collected before the reply arrives, the result is dropped silently.
        final WeakReference<PrivilegeItemsListener<PrivilegeItem>> listenerRef = new WeakReference<>(listener);
        // The type string from getType() is appended to the path, so each item type has its own
        // list endpoint.
        NetworkManager.getInstance().getMainApi().requestGet("/v1/privilege/item/" + type.getType(), true, new
                ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        ArrayList<PrivilegeItem> itemList = new ArrayList<>();
                        // A missing "privilege_items" array yields an empty list rather than an
                        // error, so the listener still gets onItemsLoaded with zero items.
                        JSONArray items = response.optJSONArray("privilege_items");
                        if (items != null) {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject jsonObject = items.optJSONObject(i);
                                // Elements that are not JSON objects are skipped, so the list can
                                // be shorter than the JSON array.
                                if (jsonObject != null) {
                                    itemList.add(PrivilegeItem.parse(jsonObject, type.getType()));
                                }
                            }
                        }
                        // Parsing runs even when the listener is gone; only the delivery is
                        // skipped.
                        if (listenerRef.get() != null) {
                            listenerRef.get().onItemsLoaded(type, itemList);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message, Object... otherArgs) {
                        // Only the error code reaches the listener; the message and extra
                        // arguments are not passed on.
                        if (listenerRef.get() != null) {
                            listenerRef.get().onItemsError(type, errorCode);
                        }
                    }
                });
    }

    public interface PrivilegeStatusListener {
        /**
         * acquireStatus, itemType and priorityCompare are the raw strings from the reply, passed
         * through without checks.
         */
        void onStatusLoaded(PrivilegeItem item, String itemType, String acquireStatus, String priorityCompare);

        void onStatusError(String message);
    }

    /**
     * 根据itemId 查询特权的状态
     */
    public static void fetchItemStatus(String itemId, PrivilegeStatusListener listener) {
        final WeakReference<PrivilegeStatusListener> listenerRef = new WeakReference<>(listener);
        // A POST with no body to the item's own path, with the item id appended.
        NetworkManager.getInstance().getMainApi().requestPost("/v1/privilege/item/" + itemId, null, true, new
                ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // optString returns an empty string for an absent key, so the listener
                        // sees "" rather than null for missing fields.
                        String acquireStatus = response.optString("acquire_status");
                        String itemType = response.optString("item_type");

                        String priorityCompare = response.optString("priority_compare");

                        PrivilegeItem item = PrivilegeItem.parseOwnItem(itemType, response
                                .optJSONObject("privilege_item"));
                        // The item is cached and recorded as owned before the listener check, so
                        // PrivilegeManager is updated even when no one receives the result.
                        PrivilegeManager.getInstance().cacheItem(item);
                        PrivilegeManager.getInstance().addOwnedItem(itemType, item);
                        PrivilegeStatusListener statusListener = listenerRef.get();
                        if (statusListener != null) {
                            statusListener.onStatusLoaded(item, itemType, acquireStatus, priorityCompare);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message, Object... moreArgs) {
                        // The shared ErrorHandler sees the code and message first; the listener
                        // then gets only the message.
                        ErrorHandler.handleErrorCode(errorCode, message);

                        PrivilegeStatusListener statusListener = listenerRef.get();
                        if (statusListener != null) {
                            statusListener.onStatusError(message);
                        }
                    }
                });
    }

    /**
     * 装备/取消装备 特权id
     */
    public static void equipItem(String userItemId, final boolean equip, PrivilegeItem.ItemType type, NetworkManager
            .ErrorCallback callback) {
        // Body sent to the server: the device JSON, "EQUIP" or "REMOVE", the item type string and
        // the user's item id.
        JSONObject data = new JSONObject();
        try {
            data.put("device", DeviceInfo.getDeviceJson(LiveApplication.getInstance().getApplicationContext()));
            data.put("action", equip ? "EQUIP" : "REMOVE");
            data.put("item_type", type.getType());
            data.put("user_privilege_item_id", userItemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<NetworkManager.ErrorCallback> callbackRef = new WeakReference<>(callback);
        // Only the type string is captured for the callback, because both the manager calls and
        // the fans-badge check compare by string.
        final String typeName = type.getType();
        NetworkManager.getInstance().getMainApi().requestPut("/v1/privilege/item/", data, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // When equipping, the manager changes only if the reply contains
                // "equipped_privilege_item"; if it is absent, nothing is stored but onComplete
                // still fires.
                if (equip) {
                    JSONObject equippedItem = data.optJSONObject("equipped_privilege_item");
                    if (equippedItem != null) {
                        PrivilegeItem item = PrivilegeItem.parseOwnItem(typeName, equippedItem);
                        // For the fans-badge type the generic parse result is replaced by
                        // FansBadgeItem.parse on the same JSON, so the manager stores the more
                        // specific item.
                        if (PrivilegeItem.ItemType.FANS_BADGE.getType().equals(typeName)) {
                            item = FansBadgeItem.parse(equippedItem);
                        }
                        if (item != null) {
                            PrivilegeManager.getInstance().setEquipped(typeName, item, true);
                        }
                    }
                } else {
                    // Removing clears the equipped item for this type by passing null and false,
                    // without reading the reply.
                    PrivilegeManager.getInstance().setEquipped(typeName, null, false);
                }
                // The callback name says error, but onComplete is its success path here, called
                // whether or not the manager was updated.
                NetworkManager.ErrorCallback errorCallback = callbackRef.get();
                if (errorCallback != null) {
                    errorCallback.onComplete();
                }
            }

            @Override
            public void onError(int errorCode, String message, Object... otherArgs) {
                NetworkManager.ErrorCallback errorCallback = callbackRef.get();
                if (errorCallback != null) {
                    errorCallback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * The body lists the requested types and the data scope; for example two types with
     * equippedOnly true give {"item_types":[typeA,typeB],"require_data_type":"EQUIPPED"}, and
     * false gives "ALL".
     */
    public static void fetchOwnItems(PrivilegeItem.ItemType[] types, boolean equippedOnly, ResponseCallback callback) {
        JSONObject data = new JSONObject();
        try {
            JSONArray typeArray = new JSONArray();
            for (PrivilegeItem.ItemType type : types) {
                typeArray.put(type.getType());
            }
            data.put("item_types", typeArray);
            data.put("require_data_type", equippedOnly ? "EQUIPPED" : "ALL");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<ResponseCallback> callbackRef = new WeakReference<>(callback);

        NetworkManager.getInstance().getMainApi().requestPost("/v1/privilege/item/own", data, true, new ResponseCallback
                () {
            @Override
            public void onSuccess(JSONObject data) {
                // The manager parses the whole reply before the caller's callback receives the
                // same raw JSON, so the caller can read the updated manager state.
                PrivilegeManager.getInstance().parseResponse(data);
                if (callbackRef.get() != null) {
                    callbackRef.get().onSuccess(data);
                }
            }

            @Override
            public void onError(int errorCode, String message, Object... otherArgs) {
                if (callbackRef.get() != null) {
                    // Only the code and message are forwarded to the caller; the extra arguments
                    // are dropped.
                    callbackRef.get().onError(errorCode, message);
                }
            }
        });
    }

}
