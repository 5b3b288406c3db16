/*
 * Plain holder for one selectable option row: a type code, display text, title, count, label, url,
 * hint and tag. All are set and read through accessors, with no validation.
 */
package com.cs.glive.app.live.bean;

public class OptionItem {
    private int type;
    private CharSequence mText;
    private String title;
    private int count;
    private String label;
    private String url;
    private String hint;
    private String tag;

    /**
     * Returns true only for type codes 1, 5 and 7. Every other value returns false, including the
     * default 0 of an unset item.
     */
    public boolean isSpecialType() {
        return type == 1 || type == 5 || type == 7;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CharSequence getText() {
        return mText;
    }

    public void setText(CharSequence text) {
        mText = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
