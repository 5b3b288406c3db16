/*
 * Wraps a single share type integer that Gson writes under the key share_type.
 */
package com.cs.glive.app.share.bean;

import com.google.gson.annotations.SerializedName;

public class ShareTypeBean {
  @SerializedName("share_type") private int shareType;

  public ShareTypeBean(int shareType) {
    this.shareType = shareType;
  }

  public int getShareType() {
    return shareType;
  }
}
