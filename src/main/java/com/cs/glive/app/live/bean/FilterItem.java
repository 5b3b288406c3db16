/*
 * Describes one downloadable sticker or filter entry. It is built either through the full
 * constructor or from a StickerBean by fromInfo, which works out the type and the download link.
 * isSourceReady reports whether an attached DownloadBean exists and says it is ready.
 */
package com.cs.glive.app.live.bean;

import com.cs.glive.common.constant.AppConstants;

public class FilterItem {
    /**
     * Stays -1 unless a rank is passed to the full constructor; fromInfo always passes -1.
     */
    private int rank = -1;
    private String name;
    private String coverUrl;
    private String previewUrl;
    private String downloadUrl;
    private int type;//1是sticker，2是filter
    private DownloadBean source;
    public FilterItem(String name, String coverUrl, int rank, String previewUrl, String downloadUrl, int type, DownloadBean source) {
        this.name = name;
        this.coverUrl = coverUrl;
        this.rank = rank;
        this.previewUrl = previewUrl;
        this.downloadUrl = downloadUrl;
        this.type = type;
        this.source = source;
    }

    public FilterItem() {
    }

    public int getRank() {
        return rank;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public int getType() {
        return type;
    }

    public boolean isSourceReady() {
        return null != this.source && this.source.isReady();
    }

    /**
     * The sticker id must be non-null, because contains is called on it. An id containing "filter"
     * (a case-sensitive substring match) becomes type 2 and anything else type 1. The link is
     * built as base + id + "/" + id + extension: "filter_warm" gives filterCoverBase +
     * "filter_warm/filter_warm.jpg", and "cat_ears" gives resourceZipBase +
     * "cat_ears/cat_ears.zip".
     */
    public static FilterItem fromInfo(StickerBean bean){
        String name =  bean.getStickerId();
        String coverUrl = bean.getName();
        int type = 1;
        String previewUrl = bean.getPreviewImg();
        if (name.contains("filter")){
            type =2;
        }
        String downloadUrl = "";
        if(type == 2){
            downloadUrl = AppConstants.PathConstants.filterCoverBase+name+"/"+name+".jpg";
        }else if(type == 1){
            downloadUrl = AppConstants.PathConstants.resourceZipBase+name+"/"+name+".zip";
        }
        DownloadBean source = bean.getResource();
        return new FilterItem(name,coverUrl,-1,previewUrl,downloadUrl,type,source);
    }
}
