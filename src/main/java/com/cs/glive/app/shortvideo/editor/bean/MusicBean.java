/*
 * Describes one music track for the short-video editor: its id, duration, display strings, artist
 * and song names, local path, album data and selection flag. It can be passed between components
 * as a Parcelable.
 */
package com.cs.glive.app.shortvideo.editor.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.cs.glive.utils.CommonUtils;

public class MusicBean implements Parcelable {

    /**
     * Rebuilds beans from a Parcel through the protected constructor.
     */
    public static final Creator<MusicBean> CREATOR = new Creator<MusicBean>() {
        @Override
        public MusicBean createFromParcel(Parcel in) {
            return new MusicBean(in);
        }

        @Override
        public MusicBean[] newArray(int size) {
            return new MusicBean[size];
        }
    };

    // 音乐ID
    private long id;

    // 音乐时长
    private long duration;

    // 音乐时长的格式化字符串
    private String formatDuration;

    /**
     * Starts as the formatted text for zero milliseconds. With no setter, only a parcel read
     * replaces it.
     */
    private String timeText = CommonUtils.formatMillisDuration(0);

    // 歌手名
    private String singerName;

    // 歌曲名
    private String songName;

    // 音乐本地路径
    private String path;

    // 所在专辑
    private String album;

    // 专辑ID
    private int albumId;

    // 专辑插图(如果有)
    private Bitmap albumBitmap;

    // 是否选中
    private boolean selected;

    @SuppressWarnings("FieldCanBeLocal")
    private int sortOrder;

    public MusicBean() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in one
     * place without the other shifts every later value.
     */
    protected MusicBean(Parcel in) {
        id = in.readLong();
        duration = in.readLong();
        formatDuration = in.readString();
        timeText = in.readString();
        singerName = in.readString();
        songName = in.readString();
        path = in.readString();
        album = in.readString();
        albumId = in.readInt();
        // The bitmap travels as a Parcelable, so a null album bitmap is written and read back as
        // null.
        albumBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        // selected travels as one byte: 1 for true and 0 for false.
        selected = in.readByte() != 0;
        sortOrder = in.readInt();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getFormatDuration() {
        return formatDuration;
    }

    public void setFormatDuration(String formatDuration) {
        this.formatDuration = formatDuration;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public Bitmap getAlbumBitmap() {
        return albumBitmap;
    }

    public void setAlbumBitmap(Bitmap albumBitmap) {
        this.albumBitmap = albumBitmap;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    @Override
    public String toString() {
        // timeText and sortOrder are left out of this text.
        return "MusicBean{" + "id=" + id + ", duration=" + duration + ", formatDuration='" + formatDuration + '\'' +
                ", singerName='" + singerName + '\'' + ", songName='" + songName + '\'' + ", path='" + path + '\'' +
                ", album='" + album + '\'' + ", albumId=" + albumId + ", albumBitmap=" + albumBitmap +
                ", isSelected=" + selected + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(duration);
        dest.writeString(formatDuration);
        dest.writeString(timeText);
        dest.writeString(singerName);
        dest.writeString(songName);
        dest.writeString(path);
        dest.writeString(album);
        dest.writeInt(albumId);
        dest.writeParcelable(albumBitmap, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(sortOrder);
    }
}
