package com.cs.glive.app.shortvideo.editor.bean;

/**
 * The cover image saved for a video that is published: its file and pixel size.
 */
public class VideoCoverInfo {
    private String path;
    private int width;
    private int height;

    public VideoCoverInfo(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
