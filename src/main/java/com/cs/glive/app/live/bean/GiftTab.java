package com.cs.glive.app.live.bean;

/**
 * One tab of the gift panel: its numeric id, its shown name (the id when the name has no
 * translation) and its type key ("NORMAL", "FIRE_ACTIVITY", ...).
 */
public class GiftTab {

    private int id;
    private String name;
    private String type;
    private boolean visible;

    public GiftTab(int id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public int getTabType() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getTabKey() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
