/*
 * Serializable record of one local video: id, path, name, thumbnail path, duration in milliseconds
 * and size in bytes. It also carries the isSelected UI flag that the grid adapter toggles.
 */
package com.cs.glive.app.shortvideo.select;

import java.io.Serializable;

public class VideoFileInfo implements Serializable{
    private int fileId;
    private String filePath;
    private String fileName;
    private String thumbPath;
    /**
     * This UI state lives on the model, so it is serialized along with the file data.
     */
    private boolean isSelected = false;
    private long duration;
    private long size;

    public VideoFileInfo() {

    }

    /**
     * The int duration widens to long, and size is not set here, so it stays 0 until setSize is
     * called.
     */
    public VideoFileInfo(int fileId, String filePath, String fileName, String thumbPath, int duration) {
        super();
        this.fileId = fileId;
        this.filePath = filePath;
        this.fileName = fileName;
        this.thumbPath = thumbPath;
        this.duration = duration;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSelected(boolean selected) { isSelected = selected; }

    public boolean isSelected() { return isSelected; }

    public void setThumbPath(String path) {
        this.thumbPath = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setDuration(long duration) { this.duration = duration; }

    public long getDuration() { return this.duration; }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Lists every field, for logging.
     */
    @Override
    public String toString() {
        return "VideoFileInfo{" +
                "fileId=" + fileId +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", thumbPath='" + thumbPath + '\'' +
                ", isSelected=" + isSelected +
                ", duration=" + duration +
                ", size=" + size +
                '}';
    }
}
