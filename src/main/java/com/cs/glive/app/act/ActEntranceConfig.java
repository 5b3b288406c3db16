/*
 * Gson-mapped settings for one activity entrance: a position key, whether the user may close it,
 * and an activity type. Instances order themselves by position string.
 */
package com.cs.glive.app.act;

import com.google.gson.annotations.SerializedName;

public class ActEntranceConfig extends BaseActConfig implements Comparable {


    @SerializedName("entrance_pos")
    private String entrancePos;

    @SerializedName("allow_close_entrance")
    private boolean allowClose;


    @SerializedName("act_type")
    private int actType;

    @Override
    public int compareTo(Object obj) {
        return compareByPos((ActEntranceConfig) obj);
    }

    public boolean getAllowClose(){
        return allowClose;
    }

    public int getActType() {
        return actType;
    }

    public void setActType(int actType) {
        this.actType = actType;
    }

    /**
     * A null argument sorts this entry after it, and a null own position sorts first. Positions
     * compare as strings, so "10" sorts before "9".
     */
    public int compareByPos(ActEntranceConfig config){
        if (config == null) {
            return 1;
        }
        if (entrancePos == null) {
            return -1;
        }
        return entrancePos.compareTo(config.entrancePos);
    }
}
