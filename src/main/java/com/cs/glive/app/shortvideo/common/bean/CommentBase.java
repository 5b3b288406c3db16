/*
 * Holds the five fields of a comment. Gson reads them from JSON by their SerializedName keys, and
 * they travel between components as a Parcelable.
 */
package com.cs.glive.app.shortvideo.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The fields a comment is sent with: the video, the text, who writes it, to whom it replies and
 * the comment it answers (0 for none).
 */
public class CommentBase implements Parcelable {

    @SerializedName("videoId")
    protected String videoId;

    @SerializedName("content")
    protected String content;

    @SerializedName("fromUserId")
    protected String fromUserId;

    @SerializedName("toUserId")
    protected String toUserId;

    /**
     * Stays 0 when the JSON has no parentId, which is the value for a comment that answers none.
     */
    @SerializedName("parentId")
    protected long parentId;

    public CommentBase() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them. A new field must go in the same
     * place in both methods, or every later field is read shifted.
     */
    protected CommentBase(Parcel in) {
        videoId = in.readString();
        content = in.readString();
        fromUserId = in.readString();
        toUserId = in.readString();
        parentId = in.readLong();
    }

    public String getVideoId() {
        return videoId;
    }

    public String getContent() {
        return content;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public long getParentId() {
        return parentId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(content);
        dest.writeString(fromUserId);
        dest.writeString(toUserId);
        dest.writeLong(parentId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
