package com.tencent;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in (Tencent IM SDK, not served): one element of a message. */
public class TIMElem {
    final TIMElemType type;

    TIMElem(TIMElemType type) {
        this.type = type;
    }

    public TIMElemType getType() {
        return type;
    }

    /** The element as the relay carries it. */
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", type.name());
    }

    static TIMElem fromJson(JSONObject json) {
        String type = json.optString("type");
        if (TIMElemType.Text.name().equals(type)) {
            TIMTextElem elem = new TIMTextElem();
            elem.setText(json.optString("text"));
            return elem;
        }
        if (TIMElemType.GroupSystem.name().equals(type)) {
            return new TIMGroupSystemElem(json.optString("group"),
                    TIMGroupSystemElemType.valueOf(json.optString("subtype")), json.optString("user_data"));
        }
        // Other types become a bare Custom element without data, whereas the SDK's custom element
        // keeps its payload.
        return new TIMElem(TIMElemType.Custom);
    }
}
