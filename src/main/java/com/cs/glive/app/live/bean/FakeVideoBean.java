/*
 * Carries one recorded room between screens as a Parcelable. The four identity strings are fixed
 * in the constructor, while earning, video URL, IM URL, token and member list are filled in
 * through setters before the bean is parcelled. writeToParcel and the Parcel constructor handle
 * the same fields in the same order. The member list is flattened to one Gson JSON string and
 * rebuilt from it on the receiving side.
 */
package com.cs.glive.app.live.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A recorded room that a promoted user is shown first: the anchor, the video to play, the IM
 * messages to replay and the room's members. Handed to LiveFakeVideoActivity as a Parcelable; the
 * members travel as Gson JSON.
 */
public class FakeVideoBean implements Parcelable {

    private String roomId;
    private String anchorId;
    private String anchorName;
    private String anchorAvatar;
    private long earning;
    private String videoUrl;
    private String imUrl;
    private String fakeUserToken;
    /**
     * Starts empty, so getRoomUsers returns a list even when setMembers is never called.
     */
    private ArrayList<UserProfile> members = new ArrayList<>();

    public FakeVideoBean(String roomId, String anchorId, String anchorName, String anchorAvatar) {
        this.roomId = roomId;
        this.anchorId = anchorId;
        this.anchorName = anchorName;
        this.anchorAvatar = anchorAvatar;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read.
     */
    protected FakeVideoBean(Parcel in) {
        roomId = in.readString();
        anchorId = in.readString();
        anchorName = in.readString();
        anchorAvatar = in.readString();
        earning = in.readLong();
        videoUrl = in.readString();
        imUrl = in.readString();
        fakeUserToken = in.readString();
        // The anonymous TypeToken keeps the generic element type, so Gson builds UserProfile
        // objects rather than untyped maps.
        ArrayList<UserProfile> list = new Gson().fromJson(in.readString(), new TypeToken<ArrayList<UserProfile>>() {
        }.getType());
        // Gson returns null for a null string or for the JSON text null, which is what a null
        // members list parcels to, so the field falls back to an empty list.
        members = list != null ? list : new ArrayList<UserProfile>();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        dest.writeString(anchorId);
        dest.writeString(anchorName);
        dest.writeString(anchorAvatar);
        dest.writeLong(earning);
        dest.writeString(videoUrl);
        dest.writeString(imUrl);
        dest.writeString(fakeUserToken);
        dest.writeString(new Gson().toJson(members));
    }

    @Override
    public int describeContents() {
        // Zero because none of the written fields is a file descriptor.
        return 0;
    }

    public static final Creator<FakeVideoBean> CREATOR = new Creator<FakeVideoBean>() {
        @Override
        public FakeVideoBean createFromParcel(Parcel in) {
            return new FakeVideoBean(in);
        }

        @Override
        public FakeVideoBean[] newArray(int size) {
            return new FakeVideoBean[size];
        }
    };

    public String getRoomId() {
        return roomId;
    }

    /**
     * Returns the room id; there is no separate video id field.
     */
    public String getVideoId() {
        return roomId;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public String getAnchorName() {
        return anchorName;
    }

    public String getAnchorAvatar() {
        return anchorAvatar;
    }

    public long getEarning() {
        return earning;
    }

    public void setEarning(long earning) {
        this.earning = earning;
    }

    public String getPlayUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getImUrl() {
        return imUrl;
    }

    public void setImUrl(String imUrl) {
        this.imUrl = imUrl;
    }

    public String getFakeUserToken() {
        return fakeUserToken;
    }

    public void setFakeUserToken(String fakeUserToken) {
        this.fakeUserToken = fakeUserToken;
    }

    /**
     * Returns the field itself, so changes made by the caller alter this bean's members.
     */
    public List<UserProfile> getRoomUsers() {
        return members;
    }

    public void setMembers(ArrayList<UserProfile> members) {
        this.members = members;
    }

    @Override
    public String toString() {
        return "FakeVideoBean{roomId=" + roomId + ", anchorId=" + anchorId + ", videoUrl=" + videoUrl + "}";
    }
}
