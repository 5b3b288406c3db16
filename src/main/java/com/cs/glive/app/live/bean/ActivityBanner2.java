/*
 * Parses one activity banner from JSON and, while parsing, starts caching its button image and
 * animation zip on local storage. parse reads the id first because both the image cache path and
 * the animation download folder are keyed on it. Banners sort by sequence ascending, with ties
 * broken by resource id: compareTo casts and delegates to compareOrder.
 */
package com.cs.glive.app.live.bean;

import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.manager.DownloadManager;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.ImageLoader;

import java.io.File;

import org.json.JSONObject;

public class ActivityBanner2 implements Comparable {
    /**
     * 活动对应的资源id
     */
    private int resourceId;

    /**
     * 按钮的背景图片url
     */
    private String imgUrl;

    /**
     * 跳转信息
     */
    private String action;
    /**
     * 活动页展示的方式
     */
    private int showType;

    /**
     * 按钮的优先级，数字越小优先级越高
     */
    private int sequence;

    private String animationZip;


    @Override
    public int compareTo(Object o) {
        // The raw Comparable accepts any Object, but anything other than an ActivityBanner2 throws
        // ClassCastException here.
        ActivityBanner2 banner = (ActivityBanner2) o;
        return compareOrder(banner);
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    private void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getShowType() {
        return showType;
    }

    private void setShowType(int showType) {
        this.showType = showType;
    }

    public int getSequence() {
        return sequence;
    }

    private void setSequence(int sequence) {
        this.sequence = sequence;
    }


    public String getAnimationZip() {
        return animationZip;
    }

    private void setAnimationZip(String animationZip) {
        this.animationZip = animationZip;
    }

    /**
     * Missing keys give 0 for the ints and "" for the strings. imgUrl and animationZip stay null
     * when their strings are empty, because their setters only run inside the non-empty checks. A
     * null jsonObject throws NullPointerException.
     */
    public static ActivityBanner2 parse(JSONObject jsonObject) {
        ActivityBanner2 banner = new ActivityBanner2();
        int id = jsonObject.optInt("id");
        banner.setResourceId(id);

        String imgUrl = jsonObject.optString("img_url");
        if (!TextUtils.isEmpty(imgUrl)) {
            banner.setImgUrl(imgUrl);
            // The image is fetched only when no cached file is found, so parsing the same banner
            // again does not download it a second time.
            if (!FileUtils2.exists2(AppConstants.PathConstants.ACTIVITY_IMAGE_DIR + File.separator + banner.getResourceId())) {
                ImageLoader.saveImage(LiveApplication.getInstance(), imgUrl, AppConstants.PathConstants.ACTIVITY_IMAGE_DIR + id, null);
            }
        }

        banner.setAction(jsonObject.optString("action"));

        banner.setShowType(jsonObject.optInt("show_type"));

        banner.setSequence(jsonObject.optInt("sequence"));

        String animationUrl = jsonObject.optString("animation_zip");
        if (!TextUtils.isEmpty(animationUrl)) {
            banner.setAnimationZip(animationUrl);
            // Each banner's zip gets its own folder, the animation directory plus the id plus a
            // separator, and is tagged TYPE_ACTIVITY for the download manager.
            DownloadManager.getInstance().startDownload(
                    new DownloadBean("TYPE_ACTIVITY", id + "", animationUrl,
                            AppConstants.PathConstants.ACTIVITY_ANIMATION_DIR + id + File.separator));
        }

        return banner;
    }

    public int compareOrder(ActivityBanner2 banner) {
        // Lower sequence sorts first: sequence 2 against 5 gives -3. With equal sequences,
        // resource id 10 against 7 gives 3, so id 7 comes first.
        int s = getSequence() - banner.getSequence();
        if (s == 0) {
            return getResourceId() - banner.getResourceId();
        }
        return s;
    }
}
