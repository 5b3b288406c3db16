/*
 * Fetches A/B test settings from the abtest center service, applies them to the registered
 * AbTestConfig objects and keeps the last response in preferences. init loads the cached data
 * first, then calls checkAllConfigs, which either requests now or sets an alarm for when eight
 * hours will have passed since the stored update time. When the network comes back, the manager
 * runs another check that is not forced. A successful response is parsed into each config and
 * cached, and each config's ids are reported back to the service. One instance, created eagerly,
 * serves as both the network listener and the result callback.
 */
package com.cs.glive.common.abtest;

import android.text.TextUtils;
import android.util.SparseArray;

import com.android.volley.VolleyError;
import com.cs.glive.LiveApplication;
import com.cs.glive.manager.AlarmScheduler;
import com.cs.glive.network.NetworkMonitor;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.ChannelLookup;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.buildprop.AppConfig;
import com.tortetix.abtestcenter.AbtestCenterService;
import com.tortetix.abtestcenter.exception.ParamException;
import com.jiubang.commerce.buychannel.BuyChannelManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AbTestManager implements NetworkMonitor.NetworkListener, AbtestCenterService.ResultCallback {
    /**
     * Maps each test type to its config. The map is created in init, so getConfig and response
     * handling depend on init having run first.
     */
    private SparseArray<AbTestConfig> configs;
    /**
     * Time in milliseconds of the last request for which requestAbTest returned true; -1 means
     * none. init restores it from preferences.
     */
    private long lastUpdateTime = -1;
    private static volatile AbTestManager instance = new AbTestManager();

    public static AbTestManager getInstance() {
        return instance;
    }

    public AbTestConfig getConfig(int type) {
        return configs.get(type);
    }

    public void init() {
        lastUpdateTime = PrefsHelper.getInstance("common").getLongWithDefault("key_abtest_last_update_time", -1);
        AbtestCenterService.setLogEnabled(TestServerConfig.logEnabled);

        configs = new SparseArray<>(16);
        // The key 423 matches the type that SignPlanConfig passes to its super constructor, and it
        // is the same id that checkAllConfigs requests.
        configs.put(423, new SignPlanConfig());

        String saveDatas = PrefsHelper.getInstance("common").getString("key_abtest_datas");
        // Applies the cached response before any request, so the configs hold the values from the
        // last successful fetch even without a network.
        if(!TextUtils.isEmpty(saveDatas)) {
            try {
                applyConfigs(new JSONObject(saveDatas));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        checkAllConfigs(false);
        NetworkMonitor.getInstance(LiveApplication.getInstance().getApplicationContext()).addNetworkListener(this);
    }

    private void saveDatas(String info) {
        PrefsHelper.getInstance("common").putString("key_abtest_datas", info);
    }

    private void applyConfigs(JSONObject results) throws JSONException {
        if(results == null) {
            return;
        }
        // A single config reads "infos", several read "infos_<type>"
        boolean tempTestOnOffFrontEnd = 1 == configs.size();
        for (int i = 0; i < configs.size(); i++) {
            int key = configs.keyAt(i);
            AbTestConfig value = configs.get(key);
            if(tempTestOnOffFrontEnd) {
                value.parseInfo(results.optJSONObject("infos"));
            } else {
                value.parseInfo(results.optJSONObject("infos_" + value.getType()));
            }
        }
    }

    // Requests the configs at most once every 8 hours unless forced
    public void checkAllConfigs(boolean immdiat) {
        LogUtils.logDebug("ServerABTestManager", "checkAllConfigs: ");
        // Example: if the last update was 3 hours ago, delay is 3 hours, so the alarm is set for 5
        // hours. A negative delay, such as after the clock moves back, falls through to an
        // immediate request, and so does a stored time of -1, which makes delay about the current
        // time.
        long delay = System.currentTimeMillis() - lastUpdateTime;
        if(!immdiat && delay >= 0 && delay <= 1000*60*60*8) {
            scheduleCheck(1000*60*60*8 - delay);
        } else {
            // The timestamp is stored only when requestAbTest returns true; either way, a full
            // eight-hour alarm is scheduled afterwards.
            if(requestAbTest(this, 423)) {
                lastUpdateTime = System.currentTimeMillis();
                PrefsHelper.getInstance("common").putLong("key_abtest_last_update_time", lastUpdateTime);
            }
            scheduleCheck(1000*60*60*8);
        }
    }

    private void scheduleCheck(long delay) {
        LogUtils.logDebug("ServerABTestManager", "开始注册轮询" + delay / (1000 * 60));
        // Registers alarm 3 with the delay in milliseconds; the log line shows it in minutes.
        AlarmScheduler.getInstance().scheduleAlarm(3, delay);
    }

    /**
     * Any forwarded callback sets this flag, nothing resets it, and requestAbTest returns it.
     */
    private static boolean callbackReceived;
    /**
     * Returns false at once when there is no network. Otherwise it builds a service for the given
     * test ids and starts the request. It returns callbackReceived as that flag stands when
     * request returns, and it logs a ParamException instead of throwing it.
     */
    public static boolean requestAbTest(final AbtestCenterService.ResultCallback listener, int ... ids) {
        boolean isNetworkAvailable = NetworkMonitor.getInstance(LiveApplication.getInstance().getApplicationContext()).isNetworkAvailable();
        if (!isNetworkAvailable) {
            return false;
        }
        // Callbacks reach the listener only through this weak reference. If the listener is no
        // longer strongly reachable, it gets nothing and the flag stays unchanged.
        final WeakReference<AbtestCenterService.ResultCallback> weakListener = new WeakReference<>(listener);
        AbtestCenterService.Builder.Entrance entrance;

        if (TestServerConfig.isTestServer()) {
            entrance = AbtestCenterService.Builder.Entrance.TEST;
        } else {
            entrance = AbtestCenterService.Builder.Entrance.MAIN_PACKAGE;
        }
        String channel = AppConfig.getChannel();
        String buyChannel;
        // A channel known to ChannelLookup maps to its stored name; any other channel takes its
        // buy channel from BuyChannelManager.
        if (ChannelLookup.containsChannel(channel)) {
            buyChannel = ChannelLookup.getChannelName(channel);
        } else {
            buyChannel = BuyChannelManager.getInstance(LiveApplication.getInstance().getApplicationContext()).getBuyChannel();
        }
        // runtimeChannel is 1 for release builds and 2 otherwise.
        AbtestCenterService service = new AbtestCenterService.Builder()
                .abtestIds(ids)
                .productId(93)
                .clientId(166)
                .versionCode(Integer.valueOf(AppConfig.getVersionCode(LiveApplication.getInstance().getApplicationContext())))
                .versionName(com.cs.glive.utils.SystemHelper.getVersionName(LiveApplication.getInstance().getApplicationContext()))
                .buyChannel(buyChannel)
                .entrance(entrance)
                .packageId(LiveApplication.getInstance().getApplicationContext().getPackageName())
                .runtimeChannel(LiveApplication.isReleaseBuild() ? 1 : 2)
                .channel(AppConfig.getChannel())
                .build(LiveApplication.getInstance().getApplicationContext());
        try {
            service.request(new AbtestCenterService.ResultCallback() {
                @Override
                public void onResponse(String s) {
                    AbtestCenterService.ResultCallback temp = weakListener.get();
                    if(null != temp) {
                        callbackReceived = true;
                        temp.onResponse(s);
                    }
                }

                @Override
                public void onException(String s, Exception e) {
                    AbtestCenterService.ResultCallback temp = weakListener.get();
                    if(null != temp) {
                        callbackReceived = true;
                        temp.onException(s, e);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    AbtestCenterService.ResultCallback temp = weakListener.get();
                    if(null != temp) {
                        callbackReceived = true;
                        temp.onErrorResponse(volleyError);
                    }
                }

                @Override
                public void onFailure(String s, int i) {
                    AbtestCenterService.ResultCallback temp = weakListener.get();
                    if(null != temp) {
                        callbackReceived = true;
                        temp.onFailure(s, i);
                    }
                }
            });
        } catch (ParamException e) {
            e.printStackTrace();
        }

        return callbackReceived;
    }

    @Override
    public void onWifiConnected() {

    }

    @Override
    public void onMobileConnected() {

    }

    @Override
    public void onNetworkLost() {

    }

    @Override
    public void onNetworkRestored() {
        // Not forced, so after a reconnect a request goes out only if eight hours have passed or
        // the stored time is invalid.
        checkAllConfigs(false);
    }

    @Override
    public void onResponse(String s) {
        LogUtils.logDebug("ServerABTestManager", "下发数据：" + s);
        try {
            JSONObject result = new JSONObject(s);
            boolean success = result.optBoolean("success", false);
            if(success) {
                JSONObject datas = result.optJSONObject("datas");
                applyConfigs(datas);
                saveDatas(datas.toString());

                sendConfigsToService(datas);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the info into each config again, using the same infos or infos_<type> key rule as
     * applyConfigs. It then reports that config's type, abtest id and filter id with client id
     * 166.
     */
    private void sendConfigsToService(JSONObject results) {
        if(results == null) {
            return;
        } else {
            if (null == configs) {
                return;
            }
        }
        boolean tempTestOnOffFrontEnd = 1 == configs.size();
        for (int i = 0; i < configs.size(); i++) {
            int key = configs.keyAt(i);
            AbTestConfig value = configs.get(key);
            if(tempTestOnOffFrontEnd) {
                value.parseInfo(results.optJSONObject("infos"));
            } else {
                value.parseInfo(results.optJSONObject("infos_" + value.getType()));
            }

            AbtestCenterService.reportAbtestInfo(LiveApplication.getInstance().getApplicationContext(), 166, value.type, value.getAbtestId(), value.getFilterId());
        }
    }

    @Override
    public void onFailure(String s, int i) {

    }

    @Override
    public void onException(String s, Exception e) {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
