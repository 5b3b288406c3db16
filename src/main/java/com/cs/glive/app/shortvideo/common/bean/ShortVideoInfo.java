/*
 * Represents one short video in a feed: publisher, media URLs, cover, title, counts, equipped
 * privilege items and a badge icon, built by Gson in fromJson and passed between components as a
 * Parcelable. Like state, like id and comment count live in a separate VideoRelatedCount; while
 * that object is null, the wrappers here return defaults and ignore writes. The server's
 * resolution text is parsed on demand into a cached Resolution. Two analytics helpers report show
 * and play events, and the show event is limited to one report per instance by a flag that also
 * travels in the parcel.
 */
package com.cs.glive.app.shortvideo.common.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.bean.PrivilegeItem;
import com.cs.glive.common.SwitchCoverProvider;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.PrivilegeManager;
import com.cs.glive.utils.DateUtils;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.TimeFormatUtils;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 短视频信息
 */
public class ShortVideoInfo implements Parcelable, SwitchCoverProvider {

    @SerializedName("videoId")
    private String videoId;
    @SerializedName("publisherId")
    private String publisherId;
    @SerializedName("publisherName")
    private String publisherName;
    @SerializedName("publisherAvatar")
    private String publisherAvatar;
    /**
     * Boxed, and written with writeValue, so a null value survives a parcel round trip.
     */
    @SerializedName("publishTime")
    private Long publishTime;
    @SerializedName("videoUrl")
    private String videoUrl;
    @SerializedName("staticCover")
    private String staticCover;
    @SerializedName("title")
    private String title;
    @SerializedName("distance")
    private String distance;

    @SerializedName("viewsNum")
    private int viewsNum;
    /**
     * Raw "width*height" text, e.g. "720*1280", which getResolution turns into numbers.
     */
    @SerializedName("resolution")
    public String resolutionText;
    /**
     * Cache filled by getResolution; it stays null while the text is empty or cannot be parsed.
     */
    private Resolution parsedResolution;
    /**
     * May be null; every like and comment wrapper below checks hasRelatedCount before touching it.
     */
    private VideoRelatedCount relatedCount;
    private CommentContent topComment;

    @SerializedName("shareNum")
    private int shareNum;

    /**
     * Keyed by privilege item type. fromJson replaces whatever Gson placed here with the map
     * parsed from "privilege_item_info".
     */
    @SerializedName("mEquippedItem")
    protected HashMap<String, PrivilegeItem> equippedItems = new HashMap<>();

    /**
     * 它的角标
     */
    @SerializedName("anchor_title_icon")
    private String anchorTitleIcon;

    /**
     * Set by callers through setIndex and carried in the parcel.
     */
    private int index;
    /**
     * Set by the first trackShow call. Because it is parceled, a copy made after reporting does
     * not report again.
     */
    private boolean showReported = false;

    public ShortVideoInfo() {
    }

    public String getDistance() {
        return distance;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getPublisherAvatar() {
        return publisherAvatar;
    }

    public void setPublisherAvatar(String publisherAvatar) {
        this.publisherAvatar = publisherAvatar;
    }

    public void setPublishTime(Long publishTime) {
        this.publishTime = publishTime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getStaticCover() {
        return staticCover;
    }

    public void setStaticCover(String staticCover) {
        this.staticCover = staticCover;
    }

    /**
     * Parses lazily and caches: "720*1280" splits on the literal asterisk into 720 and 1280. Text
     * with no asterisk, with more than one, or with non-numeric parts leaves the cache null, so
     * the next call parses again. Once a value is cached, later setResolutionText calls do not
     * change what this returns.
     */
    public Resolution getResolution() {
        if (parsedResolution == null && !TextUtils.isEmpty(resolutionText)) {
            // The asterisk is escaped because split takes a regex, in which a bare * is a
            // quantifier.
            String[] widthAndHeight = resolutionText.split("\\*");
            if (widthAndHeight != null && widthAndHeight.length == 2) {
                try {
                    int width = Integer.parseInt(widthAndHeight[0]);
                    int height = Integer.parseInt(widthAndHeight[1]);
                    parsedResolution = new Resolution(width, height);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return parsedResolution;
    }

    public void setResolutionText(String resolutionText) {
        this.resolutionText = resolutionText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.relatedCount, flags);
        dest.writeParcelable(this.topComment, flags);
        dest.writeString(this.videoId);
        dest.writeString(this.publisherId);
        dest.writeString(this.publisherName);
        dest.writeString(this.publisherAvatar);
        dest.writeValue(this.publishTime);
        dest.writeString(this.videoUrl);
        dest.writeString(this.staticCover);
        dest.writeString(this.title);
        dest.writeString(this.distance);
        dest.writeString(this.resolutionText);
        dest.writeInt(this.viewsNum);
        dest.writeInt(this.shareNum);
        // The parsed cache is sent as well, so the copy does not have to parse the text again.
        dest.writeParcelable(this.parsedResolution, flags);
        dest.writeInt(this.index);
        dest.writeByte(this.showReported ? (byte) 1 : (byte) 0);
        dest.writeMap(equippedItems);
        dest.writeString(this.anchorTitleIcon);
    }

    protected ShortVideoInfo(Parcel in) {
        // Nested Parcelables need their class's loader so the parcel can recreate them.
        this.relatedCount = in.readParcelable(VideoRelatedCount.class.getClassLoader());
        this.topComment = in.readParcelable(CommentContent.class.getClassLoader());
        this.videoId = in.readString();
        this.publisherId = in.readString();
        this.publisherName = in.readString();
        this.publisherAvatar = in.readString();
        this.publishTime = (Long) in.readValue(Long.class.getClassLoader());
        this.videoUrl = in.readString();
        this.staticCover = in.readString();
        this.title = in.readString();
        this.distance = in.readString();
        this.resolutionText = in.readString();
        this.viewsNum = in.readInt();
        this.shareNum = in.readInt();
        this.parsedResolution = in.readParcelable(Resolution.class.getClassLoader());
        this.index = in.readInt();
        this.showReported = in.readByte() != 0;
        // readHashMap returns an untyped map; the PrivilegeItem loader lets its values be
        // recreated.
        this.equippedItems = in.readHashMap(PrivilegeItem.class.getClassLoader());
        this.anchorTitleIcon = in.readString();
    }

    public static final Creator<ShortVideoInfo> CREATOR = new Creator<ShortVideoInfo>() {
        @Override
        public ShortVideoInfo createFromParcel(Parcel source) {
            return new ShortVideoInfo(source);
        }

        @Override
        public ShortVideoInfo[] newArray(int size) {
            return new ShortVideoInfo[size];
        }
    };
    //endregion

    public static final class Resolution implements Parcelable {
        /**
         * Public fields that also have accessors; the parcel writes width before height and reads
         * them in that order.
         */
        public int width;
        public int height;

        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.width);
            dest.writeInt(this.height);
        }

        protected Resolution(Parcel in) {
            this.width = in.readInt();
            this.height = in.readInt();
        }

        public static final Parcelable.Creator<Resolution> CREATOR = new Parcelable.Creator<Resolution>() {
            @Override
            public Resolution createFromParcel(Parcel source) {
                return new Resolution(source);
            }

            @Override
            public Resolution[] newArray(int size) {
                return new Resolution[size];
            }
        };
    }

    public String getAnchorTitleIcon() {
        return anchorTitleIcon;
    }

    public void setRelatedCount(VideoRelatedCount relatedCount) {
        this.relatedCount = relatedCount;
    }

    public VideoRelatedCount getRelatedCount() {
        return relatedCount;
    }

    public CommentContent getTopComment() {
        return topComment;
    }

    public void setTopComment(CommentContent topComment) {
        this.topComment = topComment;
    }

    public boolean hasRelatedCount() {
        return relatedCount != null;
    }

    /**
     * Returns 0 while relatedCount is null. The matching setters silently do nothing in that case,
     * so setRelatedCount has to come first for updates to stick.
     */
    public long getLikeCount() {
        if (hasRelatedCount()) {
            return relatedCount.getLikeCount();
        } else {
            return 0;
        }
    }

    public void setLikeCount(long count) {
        if (hasRelatedCount()) {
            relatedCount.setLikeCount(count);
        }
    }

    public boolean isLiked() {
        if (hasRelatedCount()) {
            return relatedCount.isLiked();
        } else {
            return false;
        }
    }

    public void setLiked(boolean liked) {
        if (hasRelatedCount()) {
            relatedCount.setLiked(liked);
        }
    }

    /**
     * Gives 0 when no related count is attached, whereas a VideoRelatedCount on its own defaults
     * its like id to -1.
     */
    public long getLikeId() {
        if (hasRelatedCount()) {
            return relatedCount.getLikeId();
        } else {
            return 0;
        }
    }

    public void setLikeId(long id) {
        if (hasRelatedCount()) {
            relatedCount.setLikeId(id);
        }
    }

    public long getCommentCount() {
        if (hasRelatedCount()) {
            return relatedCount.getCommentCount();
        } else {
            return 0;
        }
    }

    public void setCommentCount(long count) {
        if (hasRelatedCount()) {
            relatedCount.setCommentCount(count);
        }
    }

    public void setEquippedItems(HashMap<String, PrivilegeItem> equippedItems) {
        this.equippedItems = equippedItems;
    }

    /**
     * Looks up the item stored under the avatar-decoration type key. Returns an empty string when
     * the map is null or holds no such item.
     */
    public String getAvatarDecorationId() {
        PrivilegeItem item = null;
        if (equippedItems != null) {
            item = equippedItems.get(PrivilegeItem.ItemType.AVATAR_DECORATION.getType());
        }
        if (item == null) {
            return "";
        }
        return item.getId();
    }

    public String getPublishTimeText() {
        return formatPublishTime(publishTime);
    }

    /**
     * A time less than one minute ago (e.g. 30,000 ms ago) gives the "just now" string. An older
     * time on the same day gives HH:mm, and anything else gives yyyy-MM-dd. A publishTime later
     * than now makes the difference negative, so it also counts as just now.
     */
    public static String formatPublishTime(long publishTime) {
        long now = System.currentTimeMillis();
        if (now - publishTime < 60 * 1000) {
            return LiveApplication.getInstance().getString(R.string.short_video_comment_time_just_now);
        } else if (DateUtils.isSameDay(now, publishTime)) {
            return TimeFormatUtils.formatTimestamp(publishTime, "HH:mm");
        } else {
            return TimeFormatUtils.formatTimestamp(publishTime, "yyyy-MM-dd");
        }
    }

    /**
     * Reports f000_video_show at most once per instance; trackPlay has no such guard and reports
     * on every call.
     */
    public void trackShow(String pageId, String position) {
        if (showReported) {
            return;
        }
        showReported = true;
        EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("f000_video_show")
                .withPage(pageId).withPosition(position));
    }

    public void trackPlay(String pageId, String position) {
        EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("c000_video_play")
                .withPage(pageId).withPosition(position));
    }

    public int getShareNum() {
        return shareNum;
    }

    /**
     * Parses the whole object with Gson, then sets equippedItems from the "privilege_item_info"
     * array. This replaces any map Gson built from the "mEquippedItem" key.
     */
    public static ShortVideoInfo fromJson(JSONObject jsonObject) {
        ShortVideoInfo videoInfo = GsonUtils.fromJson(jsonObject.toString(), ShortVideoInfo.class);
        videoInfo.setEquippedItems(PrivilegeManager.parseEquippedMap(jsonObject.optJSONArray("privilege_item_info")));
        return videoInfo;
    }

    @Override
    public String getSwitchCoverUrl() {
        return getStaticCover();
    }
}
