/*
 * Models a privilege group and its items, which can be read by Gson through the SerializedName
 * annotations or by hand through the fromJson methods; both use the same key names. Group fromJson
 * walks the group_items array, converts each element with PrivilegeGroupItem.fromJson and drops
 * elements that are not JSON objects. A null input yields null at either level, while a missing
 * items array gives an empty list rather than null.
 */
package com.cs.glive.common.level;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivilegeGroup {

    @com.google.gson.annotations.SerializedName(value = "group_id")
    private String groupId;

    @com.google.gson.annotations.SerializedName(value = "group_items")
    private List<PrivilegeGroupItem> items;

    public String getGroupId() {
        return groupId;
    }

    public List<PrivilegeGroupItem> getItems() {
        return items;
    }

    /**
     * Stores the list reference as given, so later changes to the caller's list show through
     * getItems.
     */
    public PrivilegeGroup(String groupId, List<PrivilegeGroupItem> items) {
        this.groupId = groupId;
        this.items = items;
    }

    public static PrivilegeGroup fromJson(JSONObject obj) {
        if (obj != null) {
            // optString returns an empty string when group_id is missing.
            String groupId = obj.optString("group_id");
            List<PrivilegeGroupItem> items = new ArrayList<>();
            JSONArray itemsArray = obj.optJSONArray("group_items");
            if (itemsArray != null) {
                for (int index = 0; index < itemsArray.length(); index++) {
                    PrivilegeGroupItem item = PrivilegeGroupItem.fromJson(itemsArray.optJSONObject(index));
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
            return new PrivilegeGroup(groupId, items);
        }
        return null;
    }

    /**
     * Static nested, so items can be created and parsed without a PrivilegeGroup instance.
     */
    public static class PrivilegeGroupItem {

        @com.google.gson.annotations.SerializedName(value = "privilege_item_type")
        private String itemType;

        @com.google.gson.annotations.SerializedName(value = "privilege_item_id")
        private int itemId;

        public PrivilegeGroupItem(String itemType, int itemId) {
            this.itemType = itemType;
            this.itemId = itemId;
        }

        public String getItemType() {
            return itemType;
        }

        public int getItemId() {
            return itemId;
        }

        public static PrivilegeGroupItem fromJson(JSONObject obj) {
            if (obj != null) {
                String itemType = obj.optString("privilege_item_type");
                // optInt returns 0 for a missing or non-numeric id and converts numeric strings,
                // e.g. "12" to 12.
                int itemId = obj.optInt("privilege_item_id");
                PrivilegeGroupItem item = new PrivilegeGroupItem(itemType, itemId);
                return item;
            }
            return null;
        }
    }
}
