/*
 * Describes a list of anchor titles that Gson fills by reflection. It matches each field to the
 * JSON key named in its @SerializedName annotation rather than to the Java name. Only those
 * annotation strings tie the class to the JSON, so changing them changes which keys are read.
 */
package com.cs.glive.app.live.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnchorTitleList {
  
  /**
   * Stays null when the response has no anchor_titles key, so callers of getTitles must check for
   * null.
   */
  @SerializedName("anchor_titles")
  private List<AnchorTitle> titles;
  
  public List<AnchorTitle> getTitles() {
    return titles;
  }
  
  public static class AnchorTitle {
    @SerializedName("title_id")
    private String titleId;
    
    @SerializedName("icon")
    private String icon;
    
    public String getIcon() {
      return icon;
    }
    
    @SerializedName("name")
    private String name;
    
    @SerializedName("apply_pic")
    private String applyPic;
    
    @SerializedName("status")
    private String status;
    
    @SerializedName("expire_time")
    private long expireTime;
    
    public String getTitleId() {
      return titleId;
    }
    
    public String getName() {
      return name;
    }
    
    public void setName(String name) {
      this.name = name;
    }
    
    public String getApplyPic() {
      return applyPic;
    }
    
    public String getStatus() {
      return status;
    }
    
    public void setStatus(String status) {
      this.status = status;
    }
    
    public long getExpireTime() {
      return expireTime;
    }
  }
}
