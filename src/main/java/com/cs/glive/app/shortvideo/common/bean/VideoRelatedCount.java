/*
 * Holds the interaction data of one video as the server returns it: like count, liked flag, like
 * id and comment count, plus a video id, a name, an avatar and a creation time. ShortVideoInfo
 * wraps it and forwards the like and comment getters and setters. It is Parcelable, writing fields
 * in its own order, which the Parcel constructor mirrors.
 */
package com.cs.glive.app.shortvideo.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 视频的关联数据,如点赞, 关注,评论的相关信息
 */
public class VideoRelatedCount implements Parcelable {

    //点赞数或关注数
    @SerializedName("likeCount")
    private long likeCount = 0;
    @SerializedName("isLike")
    private boolean liked = false;
    //点赞或关注Id
    @SerializedName("likeId")
    private long likeId = -1;
    @SerializedName("commentCount")
    private long commentCount = 0;
    /**
     * videoId, fromName, headPic and createTime have no setters; they are filled only by Gson or
     * from a parcel.
     */
    @SerializedName("videoId")
    private String videoId;
    @SerializedName("fromName")
    private String fromName;
    @SerializedName("headpic")
    private String headPic;
    @SerializedName("createTime")
    private long createTime;

    public VideoRelatedCount() {
    }

    public long getLikeCount() {
        return likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public long getLikeId() {
        return likeId;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setLikeId(long likeId) {
        this.likeId = likeId;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoId);
        dest.writeLong(this.likeCount);
        // The boolean travels as a byte, 1 for true and 0 for false; on reading, any non-zero byte
        // becomes true.
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeLong(this.likeId);
        dest.writeLong(this.commentCount);
        dest.writeString(this.fromName);
        dest.writeString(this.headPic);
        dest.writeLong(this.createTime);
    }

    protected VideoRelatedCount(Parcel in) {
        this.videoId = in.readString();
        this.likeCount = in.readLong();
        this.liked = in.readByte() != 0;
        this.likeId = in.readLong();
        this.commentCount = in.readLong();
        this.fromName = in.readString();
        this.headPic = in.readString();
        this.createTime = in.readLong();
    }

    public static final Creator<VideoRelatedCount> CREATOR = new Creator<VideoRelatedCount>() {
        @Override
        public VideoRelatedCount createFromParcel(Parcel source) {
            return new VideoRelatedCount(source);
        }

        @Override
        public VideoRelatedCount[] newArray(int size) {
            return new VideoRelatedCount[size];
        }
    };
    //endregion

    public String getFromName() {
        return fromName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public long getCreateTime() {
        return createTime;
    }
}
