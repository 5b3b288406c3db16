/*
 * Describes a virtual item held in a slot: identity, amount, validity values, display images,
 * category and consumption mode, plus an AttachInfo that can link it to a gift. fromJson fills
 * every field from JSON with opt defaults and builds an AttachInfo even when attach_info is
 * absent. isGiftAvailable combines the category, the attached gift id and GiftListManager's gift
 * list. It reports whether the linked gift exists there with its animation ready.
 */
package com.cs.glive.app.live.bean;

import com.cs.glive.manager.GiftListManager;

import org.json.JSONObject;

public class VirtualItemBean {

    private String slotId;

    private String vitemId;

    private String vitemName;

    private int amount;

    private int validDays;

    private int validSeconds;

    private String expireType;

    private int duration;

    private String description;

    /**
     * Checked by isGift and isProp against exact upper-case values; any other value makes both
     * false.
     */
    private String category;

    private String module;

    private String imgUrl;

    private String superscriptUrl;

    /**
     * Has no getter and is read through isCounter and isTimer. Both return false for any other
     * value, including the empty string fromJson stores when the key is absent.
     */
    private String consumptionMode;

    /**
     * Non-null after fromJson with a non-null object, because AttachInfo.fromJson returns a blank
     * instance for missing data. It is still null on a bean built with the constructor until
     * setAttachInfo is called.
     */
    private AttachInfo attachInfo;


    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getVitemId() {
        return vitemId;
    }

    public void setVitemId(String vitemId) {
        this.vitemId = vitemId;
    }

    public String getVitemName() {
        return vitemName;
    }

    public void setVitemName(String vitemName) {
        this.vitemName = vitemName;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getValidDays() {
        return validDays;
    }

    public void setValidDays(int validDays) {
        this.validDays = validDays;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isGift() {
        return "GIFT".equals(category);
    }

    public boolean isProp() {
        return "PROP".equals(category);
    }
    
    /**
     * True only when all of these hold: category is GIFT, an AttachInfo is set, GiftListManager
     * knows a gift with its giftId, and that gift's animation is ready. A blank AttachInfo passes
     * the null check, so the outcome then rests on the lookup of its null giftId.
     */
    public boolean isGiftAvailable() {
      if (isGift()) {
        AttachInfo attachInfo = getAttachInfo();
        if (attachInfo != null) {
          GiftInfo giftInfo = GiftListManager.getInstance().getGiftById(attachInfo.getGiftId());
          if (giftInfo != null && giftInfo.isAnimationReady()) {
            return true;
          }
        }
      }
      return false;
    }
    
    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getSuperscriptUrl() {
        return superscriptUrl;
    }

    public void setSuperscriptUrl(String superscriptUrl) {
        this.superscriptUrl = superscriptUrl;
    }

    public void setConsumptionMode(String consumptionMode) {
        this.consumptionMode = consumptionMode;
    }

    public boolean isCounter(){
        return "COUNTER".equals(consumptionMode);
    }

    public boolean isTimer(){
        return "TIMER".equals(consumptionMode);
    }

    public AttachInfo getAttachInfo() {
        return attachInfo;
    }

    public void setAttachInfo(AttachInfo attachInfo) {
        this.attachInfo = attachInfo;
    }

    public String getExpireType() {
        return expireType;
    }

    public void setExpireType(String expireType) {
        this.expireType = expireType;
    }

    public int getValidSeconds() {
        return validSeconds;
    }

    public void setValidSeconds(int validSeconds) {
        this.validSeconds = validSeconds;
    }

    /**
     * Null input gives a bean with every field at its default, including a null attachInfo.
     * Otherwise absent keys become empty strings or 0.
     */
    public static VirtualItemBean fromJson(JSONObject jo) {
        VirtualItemBean bean = new VirtualItemBean();
        if (jo != null) {
            bean.setSlotId(jo.optString("slot_id"));
            bean.setVitemId(jo.optString("vitem_id"));
            bean.setVitemName(jo.optString("vitem_name"));
            bean.setAmount(jo.optInt("amount"));
            bean.setValidDays(jo.optInt("valid_days"));
            bean.setValidSeconds(jo.optInt("valid_seconds"));
            bean.setExpireType(jo.optString("expire_type"));
            bean.setDuration(jo.optInt("duration"));
            bean.setDescription(jo.optString("description"));
            bean.setCategory(jo.optString("category"));
            bean.setModule(jo.optString("module"));
            bean.setImgUrl(jo.optString("img_url"));
            bean.setSuperscriptUrl(jo.optString("superscript_url"));
            bean.setConsumptionMode(jo.optString("consumption_mode"));
            bean.setAttachInfo(AttachInfo.fromJson(jo.optJSONObject("attach_info")));
        }
        return bean;
    }


    /**
     * Extra data linking a virtual item to a gift; isGiftAvailable uses giftId to look the gift
     * up.
     */
    public static class AttachInfo {

        private String id;

        private String giftId;

        private int giftPrice;

        private String type;


        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGiftId() {
            return giftId;
        }

        public void setGiftId(String giftId) {
            this.giftId = giftId;
        }

        public int getGiftPrice() {
            return giftPrice;
        }

        public void setGiftPrice(int giftPrice) {
            this.giftPrice = giftPrice;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }


        /**
         * Null input yields an instance with null strings and price 0 rather than null, which
         * keeps VirtualItemBean.fromJson from storing null.
         */
        public static AttachInfo fromJson(JSONObject jo) {
            AttachInfo info = new AttachInfo();
            if (jo != null) {
                info.setId(jo.optString("id"));
                info.setGiftId(jo.optString("gift_id"));
                info.setGiftPrice(jo.optInt("gift_price"));
                info.setType(jo.optString("type"));
            }
            return info;
        }
    }
}
