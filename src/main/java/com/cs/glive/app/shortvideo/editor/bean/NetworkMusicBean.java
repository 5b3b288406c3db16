/*
 * Holds an online music item: its name, picture and download addresses, an optional animation
 * address and id, and the DownloadBean that tracks its download once one is attached.
 */
package com.cs.glive.app.shortvideo.editor.bean;

import com.cs.glive.app.live.bean.DownloadBean;

public class NetworkMusicBean {

    // 音乐ID
    private String id;

    private String name;

    // 专辑插图
    private String pic;

    // 下载地址
    private String downloadUrl;

    // 在线音乐下载时，使用到的工具
    private DownloadBean downloadBean;

    // lottie动画地址
    private String lottieAnimUrl;

    /**
     * Leaves id and lottieAnimUrl null.
     */
    public NetworkMusicBean(String name, String pic, String downloadUrl) {
        this.name = name;
        this.pic = pic;
        this.downloadUrl = downloadUrl;
    }

    public NetworkMusicBean(String name, String pic, String downloadUrl, String lottieAnimUrl, String id) {
        this.name = name;
        this.pic = pic;
        this.downloadUrl = downloadUrl;
        this.lottieAnimUrl = lottieAnimUrl;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public DownloadBean getDownloadBean() {
        return downloadBean;
    }

    public void setDownloadBean(DownloadBean downloadBean) {
        this.downloadBean = downloadBean;
    }

    public String getLottieAnimUrl() {
        return lottieAnimUrl;
    }

    public String getId() {
        return id;
    }

    /**
     * True only when a DownloadBean is attached and reports completion, so it is false until
     * setDownloadBean is called.
     */
    public boolean isDownloaded() {
        return downloadBean != null && downloadBean.isComplete();
    }

    @Override
    public String toString() {
        return "NetworkMusicBean{" + "id='" + id + '\'' + ", name='" + name + '\'' + ", pic='" + pic + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' + ", downloadBean=" + downloadBean + ", lottieAnimUrl='" +
                lottieAnimUrl + '\'' + '}';
    }
}
