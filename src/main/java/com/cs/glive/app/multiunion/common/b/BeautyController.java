/*
 * Applies beauty effects to a Tencent TXLivePusher stream. Eye zoom, face slim and stickers run
 * through a FaceBeautyRenderer that processes each frame's texture, while smoothing, whitening,
 * the colour filter and exposure are set directly on the pusher. The constructor first loads this
 * user's saved values from preferences and then builds the renderer, so saved reshaping and filter
 * take effect at once. saveSettings writes the values back. Values are kept as ints per effect
 * type 0 to 4 and scaled with CommonUtils helpers before use.
 */
package com.cs.glive.app.multiunion.common.b;

import android.graphics.BitmapFactory;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.bean.FilterItem;
import com.cs.glive.beauty.FaceBeautyRenderer;
import com.cs.glive.common.constant.AppConstants.PathConstants;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.utils.CommonUtils;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.ToastUtils;
import com.megvii.beautify.sdk.InfoBean;
import com.tencent.rtmp.TXLivePusher;

public class BeautyController {

    /**
     * Set true only by initBeauty on a supported device and never reset; process needs it together
     * with a live renderer.
     */
    private boolean ready = false;

    private TXLivePusher pusher;
    private FaceBeautyRenderer beautyFilter;
    private InfoBean infoBean;

    /**
     * "Original" means no colour filter; initBeauty skips loading a filter image for it, and it is
     * the saved default.
     */
    private String filterName = "Original";
    private int eyeZoom = 0, faceSlim = 0, beauty = 0, whiteness = 0;

    /**
     * loadSettings must run before initBeauty, because initBeauty reads filterName, eyeZoom and
     * faceSlim to restore them.
     */
    public BeautyController(TXLivePusher pusher) {
        this.pusher = pusher;
        loadSettings();
        initBeauty();
    }

    /**
     * Returns the texture id to draw. Without a ready renderer the input id passes through
     * unchanged, so frames still flow unprocessed.
     */
    public int process(int textureId, int width, int height) {
        if (beautyFilter != null && ready) {
            return beautyFilter.processFrame(textureId, width, height);
        }
        return textureId;
    }

    /**
     * Calls the renderer's release but keeps the instance, unlike release() below, which destroys
     * the renderer and drops it.
     */
    public void start() {
        if (beautyFilter != null) {
            beautyFilter.release();
        }
    }

    /**
     * Afterwards process returns input textures untouched, and every pusher-based setter becomes a
     * no-op.
     */
    public void release() {
        if (beautyFilter != null) {
            beautyFilter.destroy();
            beautyFilter = null;
        }
        pusher = null;
    }

    private void initBeauty() {
        // On unsupported devices no renderer is made and ready stays false; smoothing, whitening
        // and exposure still work through the pusher.
        if (DeviceInfo.isDeviceSupported()) {
            infoBean = new InfoBean();
            LiveApplication context = LiveApplication.getInstance();
            beautyFilter = new FaceBeautyRenderer(context, infoBean);
            //加载上次设置
            if (!filterName.equals("Original") && infoBean != null) {
                // Builds FILTER_DIR + name + "/" + name + ".jpg"; for name "Warm" that is
                // FILTER_DIR + "Warm/Warm.jpg".
                infoBean.filterPath = PathConstants.FILTER_DIR + filterName + "/" + filterName + ".jpg";
                if (pusher != null) {
                    pusher.setFilter(BitmapFactory.decodeFile(infoBean.filterPath));
                }
            }
            // Only eye zoom and face slim are restored here; saved smoothing and whitening reach
            // the pusher only when setBeautyValue is called with type 2 or 3.
            if (beautyFilter != null) {
                beautyFilter.setBeautyParam(0, CommonUtils.divideByRatio(5, 100, eyeZoom));
                beautyFilter.setBeautyParam(1, CommonUtils.divideByRatio(5, 100, faceSlim));
            }
            ready = true;
        }
    }

    /**
     * Type 4 (exposure) and unknown types return 0, since exposure is never stored.
     */
    public int getBeautyValue(int type) {
        int value = 0;
        switch (type) {
            case 0:
                value = eyeZoom;
                break;
            case 1:
                value = faceSlim;
                break;
            case 2:
                value = beauty;
                break;
            case 3:
                value = whiteness;
                break;
            case 4:
                break;
        }

        return value;
    }

    public void applyEffect(FilterItem item) {
        if (item == null) {
            return;
        }
        // Type 1 is a sticker handled by the renderer, type 2 a colour filter set on the pusher;
        // other types are ignored.
        switch (item.getType()) {
            case 1:
                if (infoBean != null && beautyFilter != null) {
                    infoBean.stickerPath = item.getDownloadUrl();
                    beautyFilter.markPackageChanged();
                }
                break;
            case 2:
                if (infoBean != null && pusher != null) {
                    // filterName changes only when the pusher exists, so the saved filter name
                    // matches what was actually applied.
                    filterName = item.getName();
                    infoBean.filterPath = item.getDownloadUrl();
                    // The item's download URL is passed to BitmapFactory.decodeFile, so it must be
                    // a local file path here.
                    pusher.setFilter(BitmapFactory.decodeFile(infoBean.filterPath));
                }
                break;
        }
    }

    /**
     * 设置美颜参数
     */
    public void setBeautyValue(int value, int type) {
        switch (type) {
            case 0:
                eyeZoom = value;
                if (beautyFilter != null) {
                    beautyFilter.setBeautyParam(0, CommonUtils.divideByRatio(5, 100, eyeZoom));
                }
                break;
            case 1:
                faceSlim = value;
                if (beautyFilter != null) {
                    beautyFilter.setBeautyParam(1, CommonUtils.divideByRatio(5, 100, faceSlim));
                }
                break;
            case 2:
                beauty = value;
                if (pusher != null) {
                    // Smoothing and whitening are set in one call, so each change resends the
                    // other stored value; a false return shows a not-supported toast.
                    if (!pusher.setBeautyFilter(0, CommonUtils.divideByRatio(9, 100, beauty), CommonUtils.divideByRatio(9, 100, whiteness), 0)) {
                        ToastUtils.showToastRes(R.string.toast_device_not_support_beauty);
                    }
                }
                break;
            case 3:
                whiteness = value;
                if (pusher != null) {
                    if (!pusher.setBeautyFilter(0, CommonUtils.divideByRatio(9, 100, beauty), CommonUtils.divideByRatio(9, 100, whiteness), 0)) {
                        ToastUtils.showToastRes(R.string.toast_device_not_support_beauty);
                    }
                }
                break;
            case 4:
                // Subtracting 1.0 recentres the scaled value so that values scaling below 1.0 give
                // negative compensation; exposure is neither stored nor saved.
                float exposure = CommonUtils.divideByRatioFloat(2.0f, 100, value) - 1.0f;
                setExposure(exposure);
                break;
        }
    }

    public void setExposure(float exposure) {
        if (pusher != null) {
            try {
                // Any exception from the pusher is logged and swallowed, leaving exposure
                // unchanged.
                pusher.setExposureCompensation(exposure);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadSettings() {
        // The prefs file name includes the current user id, so each user keeps separate settings;
        // defaults are 50 and "Original".
        PrefsHelper prefsHelper = PrefsHelper.getInstance("publish_settings" + UserProfile.getInstance().getUserId());
        filterName = prefsHelper.getStringWithDefault("publish_settings_filter_id", "Original");
        whiteness = prefsHelper.getIntWithDefault("publish_settings_white", 50);
        beauty = prefsHelper.getIntWithDefault("publish_settings_beauty", 50);
        eyeZoom = prefsHelper.getIntWithDefault("publish_settings_eye_zoom", 50);
        faceSlim = prefsHelper.getIntWithDefault("publish_settings_face_slim", 50);
    }

    public void saveSettings() {
        // Must use the same prefs name and keys as loadSettings; exposure is not persisted.
        PrefsHelper prefsHelper = PrefsHelper.getInstance("publish_settings" + UserProfile.getInstance().getUserId());
        prefsHelper.putString("publish_settings_filter_id", filterName);
        prefsHelper.putInt("publish_settings_white", whiteness);
        prefsHelper.putInt("publish_settings_beauty", beauty);
        prefsHelper.putInt("publish_settings_eye_zoom", eyeZoom);
        prefsHelper.putInt("publish_settings_face_slim", faceSlim);
    }
}
