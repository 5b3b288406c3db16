/*
 * Holds a share's title, content text and URL and can travel inside a Bundle as a Parcelable.
 * ShareBeanDialogFragment puts one into its arguments and reads it back in onAfterInit.
 */
package com.cs.glive.app.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareBean implements Parcelable {
  private String title;
  private String content;
  private String url;

  public ShareBean() {

  }

  public ShareBean(String title, String content, String url) {
    this.title = title;
    this.content = content;
    this.url = url;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Writes the three strings in the order title, content, url. The Parcel constructor reads them
   * back in exactly this order; any mismatch would swap the fields.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.title);
    dest.writeString(this.content);
    dest.writeString(this.url);
  }

  protected ShareBean(Parcel in) {
    this.title = in.readString();
    this.content = in.readString();
    this.url = in.readString();
  }

  /**
   * Used by the Parcelable machinery to rebuild instances, for example when Bundle.getParcelable
   * unpacks the dialog arguments.
   */
  public static final Parcelable.Creator<ShareBean> CREATOR = new Parcelable.Creator<ShareBean>() {
    @Override public ShareBean createFromParcel(Parcel source) {
      return new ShareBean(source);
    }

    @Override public ShareBean[] newArray(int size) {
      return new ShareBean[size];
    }
  };
}
