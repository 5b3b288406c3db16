/*
 * Immutable user name and image URL pair, serialized by Gson as user_name and img_url, which
 * ShareAnimationView queues for display.
 */
package com.cs.glive.app.share.bean;

import com.google.gson.annotations.SerializedName;

public class GuardianNotice {
  @SerializedName("user_name") private String userName;
  @SerializedName("img_url") private String imgUrl;

  public GuardianNotice(String userName, String imgUrl) {
    this.userName = userName;
    this.imgUrl = imgUrl;
  }

  public String getUserName() {
    return userName;
  }

  public String getImgUrl() {
   return imgUrl;
  }
}
