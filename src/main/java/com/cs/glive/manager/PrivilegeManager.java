/*
 * Keeps an in-memory catalog of privilege items per type, along with which item of each type is
 * equipped and which ids the user owns, and turns server responses into that state. requestAll
 * starts the loads: catalog lists for the preset types come back through onItemsLoaded, while the
 * owned-items response goes through requestCallback into parseResponse. parseResponse rebuilds the
 * equipped and owned ids and raises an expiry message for each owned id that disappeared. Other
 * screens read the state through getEquippedItem, getSortedItems, isOwnedIn and countOwned. All
 * three maps are keyed by the item type string.
 */
package com.cs.glive.manager;

import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.PrivilegeApi;
import com.cs.glive.app.live.bean.BaseMessageBean;
import com.cs.glive.app.live.bean.DownloadBean;
import com.cs.glive.app.live.bean.FansBadgeItem;
import com.cs.glive.app.live.bean.PrivilegeItem;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivilegeManager implements PrivilegeApi.PrivilegeItemsListener<PrivilegeItem> {

    /**
     * The holder class is loaded only on the first getInstance call, so the JVM's
     * class-initialisation rules create the single instance lazily and exactly once.
     */
    private static class PrivilegeHolder {
        private static final PrivilegeManager instance = new PrivilegeManager();
    }
    /**
     * These are the types whose full catalogs requestAll fetches one by one; FANS_BADGE is not
     * among them and is known only from the owned-items response.
     */
    private static final PrivilegeItem.ItemType[] presetTypes = new PrivilegeItem.ItemType[]{
            PrivilegeItem.ItemType.ACTIVITY_BADGE,
            PrivilegeItem.ItemType.NOBLE_BADGE,
            PrivilegeItem.ItemType.ENTRANCE_ANIMATION,
            PrivilegeItem.ItemType.AVATAR_DECORATION,
            PrivilegeItem.ItemType.SPEAK_SIGN,
    };

    public static PrivilegeManager getInstance() {
        return PrivilegeHolder.instance;
    }

    private static final String TAG = "PrivilegeManager";

    /**
     * Created on the first getPrefs call; it holds the expired_<id> flags written by parseResponse
     * and the saved owned-items response used by syncOwnItems.
     */
    private PrefsHelper prefs;

    /**
     * Per-item info logging in onItemsLoaded is on only when the test environment flag is set at
     * class load.
     */
    private static final boolean debugLog = TestServerConfig.testEnv;

    public PrefsHelper getPrefs() {
        if (prefs == null) {
            prefs = PrefsHelper.getInstance("privilege");
        }
        return prefs;
    }

    /**
     * Success responses for owned items are parsed into this manager; errors are ignored, so the
     * previous equipped and owned state stays as it was.
     */
    private ResponseCallback requestCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject responseJson) {
            parseResponse(responseJson);
        }

        @Override
        public void onError(int errorCode, String message, Object... resBundles) {

        }
    };

    /**
     * Maps type string to (item id to item); LinkedHashMap keeps first-insertion order, which is
     * the order getItemsOfType returns.
     */
    private Map<String, LinkedHashMap<String, PrivilegeItem>> itemsByType = new HashMap<>();
    /**
     * Maps type string to the id of the one item equipped for that type, so a type has at most one
     * equipped item.
     */
    private HashMap<String, String> equippedIds = new HashMap<>();
    /**
     * Maps type string to the ids the user owns, in stored order; filled by storeOwnedIds and read
     * by getSortedItems and countOwned.
     */
    private HashMap<String, LinkedHashSet<String>> ownedIds = new HashMap<>();

    @Override
    public void onItemsLoaded(PrivilegeItem.ItemType type, ArrayList<PrivilegeItem> items) {
        LogUtils.logDebug(TAG, type.getType() + " getListSuccess size：" + items.size());
        List<DownloadBean> preDownloadList = new ArrayList<>();
        for (PrivilegeItem item : items) {
            if (debugLog) {
                LogUtils.logInfo(TAG, type.getType(), item.toString(), item.hashCode());
            }
            // Items are filed under their own item type rather than the requested type, and put
            // replaces any instance already cached under that id, unlike cacheItem.
            LinkedHashMap<String, PrivilegeItem> typeMap = getTypeMap(item.getItemType());
            if (typeMap != null) {
                typeMap.put(item.getId(), item);
            }
            // Items flagged for pre-download contribute their DownloadBean; the collected list
            // goes to DownloadManager once after the loop, even when it is empty.
            if (item.isPreDownloadAnimRes()) {
                preDownloadList.add(item.getDownloadBean());
            }
        }
        DownloadManager.getInstance().startDownloadList(preDownloadList);
    }

    @Override
    public void onItemsError(PrivilegeItem.ItemType type, int errorCode) {
        // Failures are only logged; the type's cached catalog is left untouched.
        LogUtils.logWarn(TAG, type.getType() + "getListFail error Code: " + errorCode);

    }

    public void requestAll() {

        // Owned fans badges are requested in one call, and its result reaches parseResponse
        // through requestCallback.
        PrivilegeApi.fetchOwnItems(new PrivilegeItem.ItemType[]{
                        PrivilegeItem.ItemType.FANS_BADGE,
                },
                false,
                requestCallback);

        // One catalog request is made per preset type; each answer arrives separately through
        // onItemsLoaded or onItemsError.
        for (PrivilegeItem.ItemType type : presetTypes) {
            LogUtils.logDebug(TAG, type.getType() + " request data");
            PrivilegeApi.fetchPrivilegeItems(type, this);
        }
    }

    /**
     * Drops the equipped and owned ids but keeps the catalog in itemsByType, so items still
     * resolve through getItem.
     */
    public void clearSelections() {
        equippedIds.clear();
        ownedIds.clear();
    }

    public void clearEquipped() {
        equippedIds.clear();
    }

    /**
     * Returns a new list that callers may modify; asking for an unknown type creates and keeps an
     * empty map for it through getTypeMap.
     */
    public List<PrivilegeItem> getItemsOfType(PrivilegeItem.ItemType itemType) {
        Map<String, PrivilegeItem> map = getTypeMap(itemType.getType());
        List<PrivilegeItem> results = new ArrayList<>();
        if (null != map && !map.isEmpty()) {
            results.addAll(map.values());
        }
        return results;
    }

    /**
     * Returns null when the id is not cached for that type.
     */
    public PrivilegeItem getItem(String type, String id) {
        LinkedHashMap<String, PrivilegeItem> typeMap = getTypeMap(type);
        if (typeMap != null && typeMap.containsKey(id)) {
            return typeMap.get(id);
        }
        return null;
    }

    /**
     * Equipping caches the item only if its id is new, so an already cached instance is kept and
     * only the id is recorded; a false flag or a null item clears the type's equipped entry.
     */
    public void setEquipped(String itemType, PrivilegeItem item, boolean isEquipped) {
        if (isEquipped && item != null) {
            cacheItem(item);
            equippedIds.put(itemType, item.getId());
        } else {
            equippedIds.remove(itemType);
        }
    }

    /**
     * The keys of the given map are ignored. Each item is merged and, when asked, equipped under
     * its own getItemType value, so when two items share a type the later one ends up equipped.
     */
    public void updateItems(Map<String, PrivilegeItem> items, boolean setEquipped, boolean sendMsg) {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (PrivilegeItem item: items.values()) {
            if (item == null) {
                continue;
            }
            mergeItem(item);
            if (sendMsg) {
                item.broadcast();
            }
            if (setEquipped) {
                setEquipped(item.getItemType(), item, true);
            }
        }
    }

    /**
     * Returns null when no id is recorded for the type, and also when the recorded id has no
     * cached item.
     */
    public PrivilegeItem getEquippedItem(PrivilegeItem.ItemType itemType) {
        LinkedHashMap<String, PrivilegeItem> typeMap = getTypeMap(itemType.getType());
        if (equippedIds.containsKey(itemType.getType())) {
            String id = equippedIds.get(itemType.getType());
            if (typeMap != null && typeMap.containsKey(id)) {
                return typeMap.get(id);
            }
        }
        return null;
    }

    /**
     * Replaces the whole owned set for the type, and caches each item not yet known so that
     * getSortedItems can resolve it.
     */
    private void storeOwnedIds(String itemType, ArrayList<PrivilegeItem> items) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();

        for (PrivilegeItem item : items) {
            cacheItem(item);
            ids.add(item.getId());
        }
        ownedIds.put(itemType, ids);
    }

    /**
     * Takes effect only after storeOwnedIds has created a set for the type; otherwise the item is
     * not recorded as owned.
     */
    public void addOwnedItem(String itemType, PrivilegeItem item) {
        if (ownedIds.containsKey(itemType)) {
            LinkedHashSet<String> ids = ownedIds.get(itemType);
            ids.add(item.getId());
            ownedIds.put(itemType, ids);
        }
    }

    /**
     * Matches the id against the equipped ids of every type; the item's own type is not checked.
     */
    public boolean isEquipped(PrivilegeItem item) {
        return equippedIds.containsValue(item.getId());
    }

    public boolean isOwnedIn(PrivilegeItem item, String itemType) {
        String id = item.getId();
        return ownedIds.containsKey(itemType) && ownedIds.get(itemType).contains(id);
    }

    /**
     * Returns null when the type has no owned set.
     */
    public LinkedHashSet<String> getOwnedIds(String itemType) {
        if (ownedIds == null) {
            return null;
        }
        return ownedIds.get(itemType);
    }

    /**
     * Owned ids whose item is missing from the catalog are skipped. The list is sorted by get
     * time, oldest first: times 300, 100, 200 become 100, 200, 300. Collections.sort is stable, so
     * equal times keep the owned-set order.
     */
    public List<PrivilegeItem> getSortedItems(String type) {
        List<PrivilegeItem> items = new ArrayList<>();

        LinkedHashSet<String> itemIds = getOwnedIds(type);

        if (itemIds != null) {
            for (String id : itemIds) {
                PrivilegeItem item = getItem(type, id);
                if (item != null) {
                    items.add(item);
                }
            }
        }

        Collections.sort(items, new Comparator<PrivilegeItem>() {
            @Override
            public int compare(PrivilegeItem item0, PrivilegeItem item1) {
                return compareByTime(item0, item1);
            }

            public int compareByTime(PrivilegeItem item0, PrivilegeItem item1) {
                if (item0.getGetTime() < item1.getGetTime()) {
                    return -1;
                } else if (item0.getGetTime() > item1.getGetTime()) {
                    return 1;
                }
                return 0;
            }
        });
        return items;
    }

    /**
     * Sums the owned set sizes of the listed types. With owned A={x,y} and B={z},
     * countOwned({"A"}) returns 2; types with no set add 0.
     */
    public int countOwned(Set<String> types) {
        int count = 0;
        for (Map.Entry<String, LinkedHashSet<String>> pair : ownedIds.entrySet()) {
            if (types.contains(pair.getKey())) {
                count += pair.getValue().size();
            }
        }
        return count;
    }

    /**
     * Never returns null: a missing type gets a new empty map that is stored, so the null checks
     * in callers always pass. Only this lookup-and-create step is synchronized.
     */
    private synchronized LinkedHashMap<String, PrivilegeItem> getTypeMap(String type) {
        LinkedHashMap<String, PrivilegeItem> typeMap = itemsByType.get(type);
        if (typeMap == null) {
            typeMap = new LinkedHashMap<>();
            itemsByType.put(type, typeMap);
        }
        return typeMap;
    }

    /**
     * The first instance wins: an item whose id is already cached is not stored, so fields loaded
     * earlier are kept.
     */
    public void cacheItem(PrivilegeItem item) {
        LinkedHashMap<String, PrivilegeItem> typeMap = getTypeMap(item.getItemType());
        if (typeMap != null && !typeMap.containsKey(item.getId())) {
            typeMap.put(item.getId(), item);
        }
    }

    /**
     * New ids are inserted; for a known id only the ownership fields below are copied onto the
     * cached instance, so every holder of that instance sees the update.
     */
    public void mergeItem(PrivilegeItem item) {
        LinkedHashMap<String, PrivilegeItem> typeMap = getTypeMap(item.getItemType());
        PrivilegeItem cached = typeMap.get(item.getId());
        if (cached == null) {
            typeMap.put(item.getId(), item);
        } else {
            // 只需要部分字段，其他不改变，防止覆盖
            cached.setUserItemId(item.getUserItemId());
            cached.setGetTime(item.getGetTime());
            cached.setFirstEquipTime(item.getFirstEquipTime());
            cached.setExpireType(item.getExpireType());
            cached.setExpireTime(item.getExpireTime());
        }
    }

    public void parseResponse(JSONObject responseObject) {
        // Each array entry describes one item type, with an optional equipped item and an optional
        // array of unequipped ones.
        JSONArray ownerItems = responseObject.optJSONArray("privilege_item_info");
        if (ownerItems != null) {

            for (int i = 0; i < ownerItems.length(); i++) {
                JSONObject jsonObject = ownerItems.optJSONObject(i);
                if (jsonObject == null) {
                    continue;
                }
                String itemType = jsonObject.optString("item_type");
                // The fans badge catalog is emptied first because its entries are rebuilt from
                // this response.
                clearIfFansBadge(itemType);

                // Collects every id present in this response for the type, equipped or not; ids
                // that were owned before but are missing here count as expired.
                Set<String> remainingEquippedIds = new HashSet<>();
                // The equipped entry is cleared up front, so a type with no equipped object in the
                // response ends up with nothing equipped.
                equippedIds.remove(itemType);
                ArrayList<PrivilegeItem> items = new ArrayList<>();
                JSONObject equippedObject = jsonObject.optJSONObject("equipped_privilege_item");
                if (equippedObject != null) {
                    PrivilegeItem item = PrivilegeItem.parseOwnItem(itemType, equippedObject);
                    // Fans badges are reparsed with FansBadgeItem, replacing the generic parse
                    // result.
                    if (PrivilegeItem.ItemType.FANS_BADGE.getType().equals(itemType)) {
                        item = FansBadgeItem.parse(equippedObject);
                    }
                    if (item != null) {
                        setEquipped(itemType, item, true);
                        items.add(item);
                        remainingEquippedIds.add(item.getId());
                    }
                }
                JSONArray unequippedArray = jsonObject.optJSONArray("unequipped_privilege_items");
                if (unequippedArray != null) {
                    // Fans badge entries go straight into the fans badge map with put, replacing
                    // any cached instance; other types are cached later by storeOwnedIds.
                    LinkedHashMap<String, PrivilegeItem> typeMap = getTypeMap(PrivilegeItem.ItemType.FANS_BADGE.getType());
                    for (int j = 0; j < unequippedArray.length(); j++) {
                        JSONObject obj = unequippedArray.optJSONObject(j);
                        if (obj == null) {
                            continue;
                        }
                        PrivilegeItem item = PrivilegeItem.parseOwnItem(itemType, obj);
                        if (PrivilegeItem.ItemType.FANS_BADGE.getType().equals(itemType)) {
                            FansBadgeItem item2 = FansBadgeItem.parse(obj);
                            if (item2 != null) {
                                item = item2;
                                typeMap.put(item.getId(), item);
                            }
                        }
                        items.add(item);
                        remainingEquippedIds.add(item.getId());
                    }
                }
                // 比较新拿过来的和旧的，如果旧的多出来的就是过期了
                LinkedHashSet<String> beforeValue = ownedIds.get(itemType);
                // Example: owned before is {a, b, c} and the response has a equipped and c
                // unequipped, so b gets an expiry message and the prefs flag expired_b, while a
                // and c do not.
                if (beforeValue != null) {
                    Iterator<String> iterator = beforeValue.iterator();
                    while (iterator.hasNext()) {
                        String id = iterator.next();
                        if (!remainingEquippedIds.contains(id)) {
                            PrivilegeItem privilegeItem = getItem(itemType, id);
                            // No message is raised when the expired id is no longer in the
                            // catalog, because its name is needed for the message text.
                            if (privilegeItem != null) {
                                // The message id embeds the item id, giving one message per
                                // expired item.
                                BaseMessageBean.Builder builder = new BaseMessageBean.Builder("privilege_expired#" + id);
                                BaseMessageBean baseMessageBean = builder.setIcon("").setStatus(1).setHandlerType(-1, "").
                                        setContent(LiveApplication.getInstance().getApplicationContext().getResources().getString(R.string.mine_badge_expired_tip, privilegeItem.getName())).setTitle("").setJson("").setSenderId("SYSTEM")
                                        .setDisplayStyle("SIMPLE").setType("WARNING").setTest(TestServerConfig.isTestServer()).addShowWay(2).setTimestamp(System.currentTimeMillis()).
                                                setReceiverId("").setUuid(UUID.randomUUID().toString()).build();
                                baseMessageBean.toJson();
                                MessageManager.getInstance().addMessage(baseMessageBean);
                                getPrefs().putBoolean("expired_" + id, true);
                            }
                        }
                    }
                }
                // The new owned set replaces the old one, so expired ids are gone after this call
                // and are not reported again.
                storeOwnedIds(itemType, items);
            }
        }
    }

    private void clearIfFansBadge(String itemType) {
        if (PrivilegeItem.ItemType.FANS_BADGE.getType().equals(itemType)) {
            clearTypeMap(itemType);
        }
    }


    /**
     * getTypeMap never returns null, so the map is always cleared and stays registered for the
     * type.
     */
    private void clearTypeMap(String type) {
        LinkedHashMap<String, PrivilegeItem> map = getTypeMap(type);
        if (map != null) map.clear();
    }

    /**
     * The response string is saved under my_own_item only when it differs from the saved one. The
     * previously saved value was read first, so the rest of the method works on the old response.
     */
    public void syncOwnItems(JSONObject response) {
        String oldItemsReponse = getPrefs().getString("my_own_item");
        if (!response.toString().equals(oldItemsReponse)) {
            PrivilegeManager.getInstance().getPrefs().putString("my_own_item", response.toString());
        }

        try {
            // On the first sync no earlier response is stored, so nothing more happens.
            if (TextUtils.isEmpty(oldItemsReponse)) {

                return;
            }
            JSONObject oldObj = new JSONObject(oldItemsReponse);

            JSONArray ownerItems = oldObj.optJSONArray("privilege_item_info");
            if (ownerItems != null) {
                for (int i = 0; i < ownerItems.length(); i++) {
                    JSONObject jsonObject = ownerItems.optJSONObject(i);
                    if (jsonObject == null) {
                        continue;
                    }
                    String type = jsonObject.optString("item_type");
                    JSONObject equippedObject = jsonObject.optJSONObject("equipped_privilege_item");
                    if (equippedObject != null) {
                        PrivilegeItem.parseOwnItem(type, equippedObject);
                    }

                    JSONArray unequippedArray = jsonObject.optJSONArray("unequipped_privilege_items");
                    if (unequippedArray != null) {
                        for (int j = 0; j < unequippedArray.length(); j++) {
                            JSONObject obj = unequippedArray.optJSONObject(j);
                            if (obj == null) {
                                continue;
                            }
                            PrivilegeItem.parseOwnItem(type, obj);

                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed saved string is caught here; the new response has already been saved by
            // then.
            e.printStackTrace();
        }

    }

    /**
     * Builds a map from item type to its equipped item out of a list of per-type entries, and
     * later entries of the same type overwrite earlier ones. A null array returns null, while an
     * array with no usable entries returns an empty map.
     */
    public static HashMap<String, PrivilegeItem> parseEquippedMap(JSONArray equippedJsonArray) {
        if (equippedJsonArray == null) {
            return null;
        }
        HashMap<String, PrivilegeItem> map = new HashMap<>(16);
        JSONArray equippedPrivilegeItems = equippedJsonArray;
        if (equippedPrivilegeItems != null) {
            for (int i = 0; i < equippedPrivilegeItems.length(); i++) {
                JSONObject equippedItem = equippedPrivilegeItems.optJSONObject(i);
                if (equippedItem != null) {
                    String itemType = equippedItem.optString("item_type");
                    JSONObject equippedObject = equippedItem.optJSONObject("equipped_privilege_item");
                    if (equippedObject != null) {
                        PrivilegeItem item = null;
                        // Fans badges use FansBadgeItem.parse and get their type set explicitly;
                        // other types pass the type to PrivilegeItem.parse.
                        if (PrivilegeItem.ItemType.FANS_BADGE.getType().equals(itemType)) {
                            item = FansBadgeItem.parse(equippedObject);
                            item.setItemType(itemType);
                        } else {
                            item = PrivilegeItem.parse(equippedObject, itemType);
                        }
                        if (item != null) {
                            map.put(itemType, item);
                        }
                    }
                }
            }
        }
        return map;
    }
}
