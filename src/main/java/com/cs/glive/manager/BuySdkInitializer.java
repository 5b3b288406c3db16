/*
 * Configures and starts the buy-channel attribution library for the application. It reads the
 * product and access keys, the cid string and the gdnList array from resources, builds the
 * library's settings, and turns on debug output when test logging is enabled. It then initialises
 * the library and registers a listener. Each time the library reports a new buy channel, the
 * listener logs it and hands referrer handling to LiveHelper on the main thread.
 */
package com.cs.glive.manager;

import android.app.Application;
import android.content.res.Resources;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.common.constant.ConfigConstants;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BuySdkInitializer {

    private static final String TAG = BuySdkInitializer.class.getCanonicalName();

    public static void initBuySdk(Application application) {
        LogUtils.logInfo(TAG, "initBuySDK");
        Resources resources = application.getResources();
        String mRequestProductKey = resources.getString(R.string.cfg_commerce_ad_request_product_key);
        String mRequestAccessKey = resources.getString(R.string.cfg_commerce_ad_request_access_key);
        String[] gdnArray = application.getResources().getStringArray(R.array.gdnList);
        List<String> gdnList = new ArrayList<String>();
        // The array is copied element by element into a mutable list; a null array leaves the list
        // empty.
        if (gdnArray != null) {
            for (String string : gdnArray) {
                gdnList.add(string);
            }
        }

        com.jiubang.commerce.buychannel.BuyChannelManager.Settings.Builder buySettings = new com.jiubang.commerce.buychannel.BuyChannelManager.Settings.Builder(
                ConfigConstants.ConfigValues.DEFAULT_VALUE, 791, resources.getString(R.string.cfg_commerce_cid),
                new com.jiubang.commerce.buychannel.BuyChannelManager.Protocol19Handler() {

                }, false, mRequestProductKey, mRequestAccessKey);
        buySettings.gdnList(gdnList);
        if (TestServerConfig.logEnabled) {
            // setDebug is called before init, so init already runs with debug output enabled.
            com.jiubang.commerce.buychannel.BuyChannelManager.setDebug();
        }
        com.jiubang.commerce.buychannel.BuyChannelManager.init(application, buySettings.build());
        // The listener is registered only after init, once the library holds its settings.
        com.jiubang.commerce.buychannel.BuyChannelManager.registerListener(application, new com.jiubang.commerce.buychannel.BuyChannelManager.BuyChannelListener() {
            @Override
            public void onBuyChannelUpdate(String curBuyChannel) {
                String buyChannel = com.jiubang.commerce.buychannel.BuyChannelManager
                        .getInstance(LiveApplication.getInstance()).getBuyChannel();
                LogUtils.logInfo(TAG, "[DemoApplication::onBuyChannelUpdate] buyChannel:" + curBuyChannel
                        + buyChannel);

                // The thread this callback runs on is not fixed here, so handleGaReferrer is
                // posted to the main thread.
                LiveApplication.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        LiveHelper.getInstance().handleGaReferrer();
                    }
                });
            }
        });
    }
}
