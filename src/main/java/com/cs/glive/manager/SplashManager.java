/*
 * Keeps the splash-screen banner list from the startup API in the "common" preferences and picks
 * the banner to show. register starts the fetch with this object as callback. onSuccess stores the
 * raw opening_animation JSON array and forwards the response to an optional listener, while
 * onError only forwards. getSplashData later parses that stored array, so it sees whatever the
 * last successful fetch wrote.
 */
package com.cs.glive.manager;

import android.text.TextUtils;

import com.cs.glive.api.LiveApi;
import com.cs.glive.app.live.bean.ActivityBanner2;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 闪屏通用数据管理
 */
public class SplashManager implements ResponseCallback {

    private PrefsHelper prefs;
    private String cachedSplashData;

    private ResponseCallback listener;

    public SplashManager() {
        prefs = PrefsHelper.getInstance("common");
    }

    private static class InstanceHolder {
        private static final SplashManager instance = new SplashManager();
    }

    public static SplashManager getInstance() {
        return InstanceHolder.instance;
    }

    public void register() {
        LiveApi.fetchStartup(this);
    }

    public ActivityBanner2 getSplashData() {
        // Each call re-reads the stored string; an empty value yields no banners and a null
        // result.
        cachedSplashData = prefs.getString("splash_view_data");
        ArrayList<ActivityBanner2> banners = new ArrayList<>();
        if (!TextUtils.isEmpty(cachedSplashData)) {
            try {
                JSONArray jsonArray = new JSONArray(cachedSplashData);
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        banners.add(ActivityBanner2.parse(jsonObject));
                    }
                }
            } catch (JSONException e) {
                // On malformed JSON, the banners parsed before the error are still used.
                e.printStackTrace();
            }
        }
        // The order comes from ActivityBanner2's compareTo, and the first banner that passes the
        // checks below wins.
        Collections.sort(banners);
        ActivityBanner2 splashBanner = null;
        if (banners.size() > 0) {
            String currentDate = TimeFormatUtils.getCurrentDate();
            for (ActivityBanner2 banner : banners) {
                // show type 1 skips the once-a-day check
                if (banner.getShowType() == 1) {
                    splashBanner = banner;
                    break;
                } else if (!currentDate.equals(prefs.getString("splash_view_data" + banner.getResourceId()))) {
                    splashBanner = banner;
                    // The date is recorded here, so merely calling getSplashData counts as showing
                    // the banner.
                    prefs.putString("splash_view_data" + banner.getResourceId(), currentDate);
                    break;
                }
            }
        }
        return splashBanner;
    }

    public void setListener(ResponseCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JSONObject rb) {
        cachedSplashData = prefs.getString("splash_view_data");
        JSONArray array = rb.optJSONArray("opening_animation");
        if (array != null) {
            // The preferences are rewritten only when the array text has changed.
            if (!array.toString().equals(cachedSplashData)) {
                prefs.putString("splash_view_data", array.toString());
            }
        } else {
            // A response without the array clears the stored data, so the next getSplashData
            // returns null.
            prefs.putString("splash_view_data", "");
        }
        if (listener != null) {
            listener.onSuccess(rb);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg, Object... params) {
        if (listener != null) {
            listener.onError(errorCode, errorMsg, params);
        }
    }
}
