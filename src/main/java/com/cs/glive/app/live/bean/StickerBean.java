/*
 * Describes a downloadable sticker or filter: its id, name, preview image and resource zip URL.
 * parse builds it from JSON and attaches a DownloadBean whose type tag and target directory depend
 * on the id. isResourceAvailable reports whether that download has finished.
 */
package com.cs.glive.app.live.bean;

import com.cs.glive.common.constant.AppConstants;

import org.json.JSONObject;

public class StickerBean {

    private String stickerId;
    private String name;
    private String previewImg;
    private String resourceZipUrl;
    private DownloadBean resource;

    public String getStickerId() {
        return stickerId;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreviewImg() {
        return previewImg;
    }

    public void setPreviewImg(String previewImg) {
        this.previewImg = previewImg;
    }


    public void setResourceZipUrl(String resourceZipUrl) {
        this.resourceZipUrl = resourceZipUrl;
    }

    public DownloadBean getResource() {
        return resource;
    }

    public void setResource(DownloadBean resource) {
        this.resource = resource;
    }

    /**
     * False until a resource is attached and reports itself downloaded. parse always attaches one,
     * so for parsed stickers this depends only on the download state.
     */
    public boolean isResourceAvailable() {
        return resource != null && resource.isDownloaded();
    }

    public static StickerBean parse(JSONObject jsonObject) {
        StickerBean sticker = new StickerBean();

        String stickerId = jsonObject.optString("id");
        sticker.setStickerId(stickerId);

        String name = jsonObject.optString("name");
        sticker.setName(name);
        String previewImg = jsonObject.optString("preview_img");
        sticker.setPreviewImg(previewImg);

        String resourceZipUrl = jsonObject.optString("resource_zip_url");
        sticker.setResourceZipUrl(resourceZipUrl);

        // An id containing "filter" anywhere, such as "soft_filter_2", is downloaded as
        // TYPE_FILTER into the filter directory. Any other id, including "" when the key is
        // missing, goes to the sticker directory.
        if (stickerId.contains("filter")) {
            sticker.setResource(new DownloadBean("TYPE_FILTER",
                    stickerId,
                    resourceZipUrl,
                    AppConstants.PathConstants.FILTER_DIR));
        } else {
            sticker.setResource(new DownloadBean("TYPE_STICKER",
                    stickerId,
                    resourceZipUrl,
                    AppConstants.PathConstants.STICKER_DIR));
        }

        return sticker;
    }
}
