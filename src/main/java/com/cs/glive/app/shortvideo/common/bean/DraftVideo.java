package com.cs.glive.app.shortvideo.common.bean;

/**
 * A video saved as a draft: its file, the title typed for it and when it was saved.
 */
public class DraftVideo {
    private String path;
    private String title;
    private long time;

    public DraftVideo(String path, String title, long time) {
        this.path = path;
        this.title = title;
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public long getTime() {
        return time;
    }
}
