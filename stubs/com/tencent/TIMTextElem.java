/*
 * Builds on the base element's JSON form by adding its text.
 */
package com.tencent;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in (Tencent IM SDK, not served): a text element. */
public class TIMTextElem extends TIMElem {
    private String text = "";

    public TIMTextElem() {
        super(TIMElemType.Text);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    JSONObject toJson() throws JSONException {
        return super.toJson().put("text", text);
    }
}
