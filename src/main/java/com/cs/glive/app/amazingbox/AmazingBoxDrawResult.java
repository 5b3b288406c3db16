/*
 * Holds the outcome of one box draw: a draw id, a sure-draw flag and up to two prizes, one for the
 * anchor and one for the user. fromJson builds it from a server JSON object, and the count and URL
 * helpers skip absent prizes, so callers never get null entries.
 */
package com.cs.glive.app.amazingbox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AmazingBoxDrawResult {
    private String drawId;
    private boolean sureDraw;
    private AmazingBoxItem anchorItem;
    private AmazingBoxItem userItem;

    public String getDrawId() {
        return drawId;
    }

    public void setDrawId(String drawId) {
        this.drawId = drawId;
    }

    public boolean isSureDraw() {
        return sureDraw;
    }

    public void setSureDraw(boolean sureDraw) {
        this.sureDraw = sureDraw;
    }

    public AmazingBoxItem getAnchorItem() {
        return anchorItem;
    }

    public void setAnchorItem(AmazingBoxItem anchorItem) {
        this.anchorItem = anchorItem;
    }

    public AmazingBoxItem getUserItem() {
        return userItem;
    }

    public void setUserItem(AmazingBoxItem userItem) {
        this.userItem = userItem;
    }

    /**
     * Counts the non-null prizes, so the result is 0, 1 or 2; a draw parsed with neither prize
     * object gives 0.
     */
    public int getItemCount() {
        int count = 0;
        if (anchorItem != null) {
            count++;
        }
        if (userItem != null) {
            count++;
        }
        return count;
    }

    // Image URLs of the anchor item and the user item, where present
    public List<String> getItemNames() {
        // Order is anchor first, then user; with only a user prize the list has one entry, the
        // user's URL.
        List<String> names = new ArrayList<>();
        if (anchorItem != null) {
            names.add(anchorItem.getImgUrl());
        }
        if (userItem != null) {
            names.add(userItem.getImgUrl());
        }
        return names;
    }

    /**
     * The id comes from the caller, not the JSON; a null object yields a result with only the id
     * set and sureDraw false.
     */
    public static AmazingBoxDrawResult fromJson(String drawId, JSONObject object) {
        AmazingBoxDrawResult result = new AmazingBoxDrawResult();
        result.setDrawId(drawId);
        if (object != null) {
            // optBoolean gives false when the key is missing or not a boolean.
            result.setSureDraw(object.optBoolean("is_sure_draw"));
            JSONObject anchorJson = object.optJSONObject("vitem_to_anchor");
            if (anchorJson != null) {
                result.setAnchorItem(AmazingBoxItem.fromJson(anchorJson));
            }
            JSONObject userJson = object.optJSONObject("vitem_to_user");
            if (userJson != null) {
                result.setUserItem(AmazingBoxItem.fromJson(userJson));
            }
        }
        return result;
    }
}
