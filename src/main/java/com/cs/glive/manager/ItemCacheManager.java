/*
 * Keeps the user's virtual items in memory as a process-wide singleton with two separate stores. A
 * map keyed by item id serves adding, consuming and lookups by id, barrage type or module. A list
 * is replaced in full when VitemApi delivers packets after register. The two stores are never
 * synced with each other: replaceItems touches only the list and extra JSON, and the item methods
 * touch only the map. A failed load leaves both as they were.
 */
package com.cs.glive.manager;

import android.text.TextUtils;

import com.cs.glive.api.VitemApi;
import com.cs.glive.app.live.bean.VirtualItemBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ItemCacheManager implements VitemApi.PacketListener {

    /**
     * Extra object from the last non-null packet list, stored as delivered.
     */
    private JSONObject extraJson;
    // 查询速度快
    private Map<String, VirtualItemBean> itemMap;
    // 遍历快
    private List<VirtualItemBean> itemList = new ArrayList<>();

    private static class InstanceHolder {
        private static final ItemCacheManager INSTANCE = new ItemCacheManager();
    }

    public static ItemCacheManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Keeps the given map object, so later adds and removes change the caller's map.
     */
    public void setItemMap(Map<String, VirtualItemBean> itemMap) {
        this.itemMap = itemMap;
    }

    public List<VirtualItemBean> getItemList() {
        return itemList;
    }

    /**
     * 添加道具
     */
    public void addItem(VirtualItemBean bean) {
        // A bean with the same id replaces the earlier one; the map is created on first use with
        // capacity 1.
        if (null != bean) {
            if (null == itemMap) {
                itemMap = new HashMap<>(1);
            }
            itemMap.put(bean.getVitemId(), bean);
        }
    }

    /**
     * 消耗道具
     */
    public void consumeItem(VirtualItemBean bean) {
        if (null != bean) {
            // Only counter items are affected. The bean's own amount drops by one, and at zero or
            // below the entry under its id is removed: amount 1 goes to 0 and is removed, amount 3
            // goes to 2 and stays.
            if (bean.isCounter()) {
                int amount = bean.getAmount() - 1;
                bean.setAmount(amount);
                if (amount <= 0) {
                    String vitemId = bean.getVitemId();
                    if (!TextUtils.isEmpty(vitemId)) {
                        if (null != itemMap) {
                            itemMap.remove(vitemId);
                        }
                    }
                }
            }
        }
    }

    /**
     * 道具是否存在
     */
    public boolean hasItem(String itemId) {
        if (!TextUtils.isEmpty(itemId) && null != itemMap) {
            // Scans the values and compares each bean's own id, not the map key.
            Collection<VirtualItemBean> values = itemMap.values();
            for (VirtualItemBean bean : values) {
                if (null != bean) {
                    if (itemId.equals(bean.getVitemId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取弹幕数量
     *
     * @param type 弹幕类型
     */
    public int getBarrageCount(String type) {
        // Returns the amount of the first BARRAGE bean whose attach type matches, in the map's
        // iteration order, or 0 when none does.
        if (!TextUtils.isEmpty(type) && null != itemMap) {
            Collection<VirtualItemBean> values = itemMap.values();
            for (VirtualItemBean bean : values) {
                if (null != bean) {
                    if ("BARRAGE".equals(bean.getModule())) {
                        VirtualItemBean.AttachInfo attachInfo = bean.getAttachInfo();
                        if (null != attachInfo) {
                            if (type.equals(attachInfo.getType())) {
                                return bean.getAmount();
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 获取弹幕item
     *
     * @param type 弹幕类型
     */
    public VirtualItemBean findBarrageItem(String type) {
        // Uses the same match as getBarrageCount but returns the bean itself.
        if (!TextUtils.isEmpty(type) && null != itemMap) {
            Collection<VirtualItemBean> values = itemMap.values();
            for (VirtualItemBean bean : values) {
                if (null != bean) {
                    if ("BARRAGE".equals(bean.getModule())) {
                        VirtualItemBean.AttachInfo attachInfo = bean.getAttachInfo();
                        if (null != attachInfo) {
                            if (type.equals(attachInfo.getType())) {
                                return bean;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取指定类型的道具
     *
     * @param type 道具类型
     */
    public VirtualItemBean findItemByType(String type) {
        // 如果个数等于多个， 则优先使用计时类型道具
        VirtualItemBean virtualItem = null;
        if (null != itemMap) {
            Collection<VirtualItemBean> values = itemMap.values();
            // Keeps the first bean of the module but stops at the next timer bean after it. For
            // example, with A non-timer then B timer it returns B, with A and B both timers it
            // returns B, and with a single match it returns that bean.
            for (VirtualItemBean bean : values) {
                if (null != bean) {
                    if (type.equals(bean.getModule())) {
                        if (null == virtualItem) {
                            virtualItem = bean;
                        }else if (bean.isTimer()) {
                                virtualItem = bean;
                                break;
                        }
                    }
                }
            }
        }
        return virtualItem;
    }

    public void removeFromMap(VirtualItemBean bean) {
        if (null != bean && null != itemMap) {
            // Removes by the bean's id, whatever object is stored under it.
            itemMap.remove(bean.getVitemId());
        }
    }

    public void removeFromList(VirtualItemBean bean) {
        if (null != bean && null != itemList) {
            // Removes by equals from the list only.
            itemList.remove(bean);
        }
    }

    public void register() {
        // Results come back through onPacketsLoaded or onFailure on this instance.
        VitemApi.loadVitemPackets(this);
    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onPacketsLoaded(List<VirtualItemBean> list, JSONObject extra) {
        replaceItems(list, extra);
    }

    public void replaceItems(List<VirtualItemBean> newBeanList, JSONObject extra) {
        // A null list is ignored and the extra JSON is not updated. Otherwise the elements are
        // copied into this list, and extra is replaced even when null.
        if (null != newBeanList) {
            itemList.clear();
            itemList.addAll(newBeanList);

            setExtraJson(extra); // 额外信息
        }
    }

    public JSONObject getExtraJson() {
        return extraJson;
    }

    public void setExtraJson(JSONObject extraJson) {
        this.extraJson = extraJson;
    }
}
