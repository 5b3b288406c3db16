package com.cs.glive.app.live.bean;

import java.io.File;

/**
 * A zipped resource to fetch into dirPath + fileName. The tag routes download events to the
 * listeners of the same tag; the url doubles as the resource's id and its version, so a new url
 * means new content.
 */
public class DownloadBean {

    private String tag;
    private String fileName;
    private String url;
    private String dirPath;
    private volatile boolean downloading;

    public DownloadBean(String tag, String fileName, String url, String dirPath) {
        this.tag = tag;
        this.fileName = fileName;
        this.url = url;
        this.dirPath = dirPath;
    }

    public String getTag() {
        return tag;
    }

    public String getName() {
        return fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getResourceId() {
        return url;
    }

    public String getVersion() {
        return url;
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getFilePath() {
        return dirPath + fileName;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /**
     * True once the unpacked folder holds the version of this url.
     */
    public boolean isDownloaded() {
        if (downloading || dirPath == null || fileName == null) {
            return false;
        }
        File version = new File(getFilePath(), "version");
        if (!version.exists()) {
            return false;
        }
        try {
            byte[] data = java.nio.file.Files.readAllBytes(version.toPath());
            return new String(data, "UTF-8").trim().equals(url);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    public boolean isComplete() {
        return isDownloaded();
    }

    public boolean isReady() {
        return isDownloaded();
    }
}
