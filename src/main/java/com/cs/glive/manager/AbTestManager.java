/*
 * Fetches A/B test pay-channel settings and tells a caller which pay channels apply to the current
 * user. requestAbTest sets the user category from CommonConfig.rankIndex and keeps the listener.
 * It then either asks the A/B test service (answered through onResponse or one of the three
 * failure callbacks) or reuses the configs already cached. Every path ends in notifyListener,
 * which hands the listener the channel ids of the first config enabled for that category.
 * requestAbTest must run before any callback, since notifyListener reads the listener reference it
 * sets. The scene list and recharge info are plain holders that callers fill; findSceneConfig
 * searches the scene list.
 */
package com.cs.glive.manager;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.cs.glive.LiveApplication;
import com.cs.glive.app.live.bean.PayChannelConfig;
import com.cs.glive.app.live.bean.PayModule;
import com.cs.glive.app.live.bean.PayProvider;
import com.cs.glive.app.live.bean.RechargeConfig;
import com.cs.glive.common.CommonConfig;
import com.cs.glive.utils.LogUtils;
import com.tortetix.abtestcenter.AbtestCenterService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AbTest管理类
 */
public class AbTestManager implements AbtestCenterService.ResultCallback {

    private static final String TAG = "z";
    /**
     * Held weakly so this process-wide singleton does not keep the listener alive; once it is
     * collected, notifyListener does nothing.
     */
    private WeakReference<AbTestListener> listenerRef;
    /**
     * This class never reads requesting or loaded itself; callers change them through the setters,
     * and reset clears both.
     */
    private boolean requesting = false;
    private boolean loaded = false;
    private boolean enabled = false;

    private ArrayList<PayModule> sceneList = new ArrayList<>();
    private RechargeConfig userInfo;
    /**
     * Filled only by onResponse, which appends to it. A non-empty list makes requestAbTest skip
     * the network and answer at once.
     */
    private ArrayList<PayChannelConfig> configList = new ArrayList<>();

    // 当前用户分类
    private String userCategory;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that thread-safe.
     */
    private static class InstanceHolder {
        private static final AbTestManager INSTANCE = new AbTestManager();
    }

    private AbTestManager() {

    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Only entries in datas.infos.cfgs with a non-empty user attribute are cached. The test and
     * filter ids are then reported, and the listener is notified even when parsing fails or datas
     * is absent.
     */
    @Override
    public void onResponse(String s) {
        LogUtils.logDebug("abtest", "下发数据：" + s);
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONObject datas = jsonObject.optJSONObject("datas");
            if (datas != null) {
                // 支付场景数据
                JSONObject infos = datas.optJSONObject("infos");
                if (infos != null) {
                    JSONArray cfgs = infos.optJSONArray("cfgs");
                    for (int i = 0; i < cfgs.length(); i++) {
                        PayChannelConfig config = PayChannelConfig.parse(cfgs.optJSONObject(i));
                        if (!TextUtils.isEmpty(config.getUserAttribute())) {
                            configList.add(config);
                        }
                    }

                    // Both ids default to -1 when the response lacks them.
                    int testId = infos.optInt("abtest_id", -1);
                    int filterId = infos.optInt("filter_id", -1);
                    AbtestCenterService.reportAbtestInfo(LiveApplication.getInstance().getApplicationContext(), 166, 182, testId, filterId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyListener();
    }

    /**
     * On failure configList is unchanged, so the listener gets a result from earlier cached
     * configs, or null.
     */
    @Override
    public void onException(String s, Exception e) {
        notifyListener();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        notifyListener();
    }

    @Override
    public void onFailure(String s, int i) {
        notifyListener();
    }

    public static AbTestManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Clears both flags and both lists but keeps userInfo, the category and the listener; the next
     * requestAbTest fetches again because configList is empty.
     */
    public void reset() {
        requesting = false;
        loaded = false;

        configList.clear();
        sceneList.clear();
    }

    public ArrayList<PayModule> getSceneList() {
        return sceneList;
    }

    public RechargeConfig getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(RechargeConfig userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Matches ids of the form main_sub_label; for example main "3", sub "7", label "a.png" gives
     * "3_7_a.png". The first match wins, and an empty id or no match gives null.
     */
    public PayProvider findSceneConfig(String providerId) {
        if (sceneList != null && !TextUtils.isEmpty(providerId)){
            for (PayModule payModule : sceneList) {
                if (payModule.getProviders() != null) {
                    for (PayProvider payProvider : payModule.getProviders()) {
                        if (providerId.equals(payProvider.getMainProviderId() + "_" + payProvider.getSubProviderId() + "_" + payProvider.getLabelUrl())) {
                            return payProvider;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Keeps the given list object itself, so a later reset clears the caller's list too.
     */
    public void setSceneList(ArrayList<PayModule> sceneList) {
        this.sceneList = sceneList;
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void requestAbTest(AbTestListener listener) {
        listenerRef = new WeakReference<>(listener);

        // 判定当前用户属性
        switch (CommonConfig.rankIndex) {
            case 0:
                userCategory = "1";
                break;
            case 1:
                userCategory = "2";
                break;
            default:
                userCategory = "3";
                break;
        }

        LogUtils.logDebug("abtest", "当前用户类型：" + userCategory + ",付款成功次数:" + CommonConfig.rankIndex);

        if (configList.size() == 0) {
            LogUtils.logDebug("abtest", "获取abTest数据");
            // Passes this manager as the callback, so the answer arrives in onResponse or one of
            // the failure methods.
            com.cs.glive.common.abtest.AbTestManager.requestAbTest(this, 182);
        } else {
            notifyListener();
        }
    }

    /**
     * Sends null when no cached config is enabled for the current category.
     */
    private void notifyListener() {
        if (listenerRef.get() == null) return;

        PayChannelConfig channelConfig = findConfigByType(userCategory);
        if (channelConfig != null) {
            listenerRef.get().onAbTestResult(channelConfig.getPayChannelIds());
        } else {
            listenerRef.get().onAbTestResult(null);
        }
    }

    /**
     * Returns the first enabled config in the order the response listed them.
     */
    private PayChannelConfig findConfigByType(String userType) {
        for (PayChannelConfig config : configList) {
            if (config.isChannelEnabled(userType)) {
                return config;
            }
        }
        return null;
    }

    public interface AbTestListener {
        void onAbTestResult(Set<String> channels);
    }
}
