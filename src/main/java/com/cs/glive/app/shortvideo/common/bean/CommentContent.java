/*
 * Holds one comment as the server returns it, adding its id, author names, avatar, creation time
 * and type to the fields inherited from CommentBase. It is filled by Gson through the serialized
 * keys, by copying a locally built CommentProfile, or from a Parcel. The Parcelable methods write
 * the base fields first and then this class's six fields, and the Parcel constructor reads them
 * back in that same order.
 */
package com.cs.glive.app.shortvideo.common.bean;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * 评论内容
 */
public class CommentContent extends CommentBase {

    @SerializedName("id")
    private long commentId;

    @SerializedName("headpic")
    private String headPic;

    @SerializedName("fromName")
    private String fromName;

    @SerializedName("toName")
    private String toName;

    @SerializedName("createTime")
    private long createTime;

    /**
     * Starts at 1, which is what instances from either constructor carry; a "type" value in the
     * JSON replaces it.
     */
    @SerializedName("type")
    private int commentType = 1;

    public CommentContent() {
        super();
    }

    /**
     * Copies only the five fields a CommentProfile carries and fixes the type at 1. The comment
     * id, names, avatar and creation time stay at 0 or null until the setters below fill them.
     */
    public CommentContent(CommentProfile profile) {
        videoId=profile.getVideoId();
        content=profile.getContent();
        fromUserId=profile.getFromUserId();
        toUserId=profile.getToUserId();
        parentId=profile.getParentId();
        commentType=1;
    }

    public long getCommentId() {
        return commentId;
    }

    public String getHeadPic() {
        return headPic;
    }

    public String getFromName() {
        return fromName;
    }

    public String getToName() {
        return toName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    //region Parcelable
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base-class fields go first because the Parcel constructor calls super(in) before reading
        // its own fields. Any field added here must be written at the same position in the read
        // sequence, or every later value is read misaligned.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.commentId);
        dest.writeString(this.headPic);
        dest.writeString(this.fromName);
        dest.writeString(this.toName);
        dest.writeLong(this.createTime);
        dest.writeInt(this.commentType);
    }

    protected CommentContent(Parcel in) {
        super(in);
        this.commentId = in.readLong();
        this.headPic = in.readString();
        this.fromName = in.readString();
        this.toName = in.readString();
        this.createTime = in.readLong();
        this.commentType = in.readInt();
    }

    public static final Creator<CommentContent> CREATOR = new Creator<CommentContent>() {
        @Override
        public CommentContent createFromParcel(Parcel source) {
            return new CommentContent(source);
        }

        @Override
        public CommentContent[] newArray(int size) {
            return new CommentContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
    //endregion
}
