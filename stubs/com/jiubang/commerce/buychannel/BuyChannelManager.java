/*
 * Keeps one shared manager whose buy channel comes from the settings given to init, with null
 * turned into an empty string; registerListener calls the listener at once, and only if init ran
 * before it; the context, the builder's other arguments and its gdn list are not used.
 */
package com.jiubang.commerce.buychannel;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: the install-attribution (buy channel) SDK, which no registry serves and whose service
 * can't be had. The buy channel is the one the settings name; listeners hear it once, when they
 * register after init.
 */
public class BuyChannelManager {

    public interface BuyChannelListener {
        void onBuyChannelUpdate(String buyChannel);
    }

    /**
     * Handles the SDK's protocol-19 upload; the stand-in uploads nothing.
     */
    public interface Protocol19Handler {
    }

    public static class Settings {
        private final String buyChannel;

        private Settings(String buyChannel) {
            this.buyChannel = buyChannel;
        }

        public static class Builder {
            private final String buyChannel;
            private final List<String> gdnList = new ArrayList<>();

            public Builder(String buyChannel, int functionId, String cid, Protocol19Handler handler,
                           boolean uploadProtocol19, String productKey, String accessKey) {
                this.buyChannel = buyChannel;
            }

            public Builder gdnList(List<String> list) {
                gdnList.addAll(list);
                return this;
            }

            public Settings build() {
                return new Settings(buyChannel);
            }
        }
    }

    private static BuyChannelManager instance;
    private static boolean debug;
    private String buyChannel = "";
    private boolean initialized;

    public static synchronized BuyChannelManager getInstance(Context context) {
        if (instance == null) {
            instance = new BuyChannelManager();
        }
        return instance;
    }

    public static void setDebug() {
        debug = true;
    }

    public static void init(Context context, Settings settings) {
        BuyChannelManager manager = getInstance(context);
        manager.buyChannel = settings.buyChannel == null ? "" : settings.buyChannel;
        manager.initialized = true;
        if (debug) {
            Log.d("BuyChannelManager", "init " + manager.buyChannel);
        }
    }

    public static void registerListener(Context context, BuyChannelListener listener) {
        BuyChannelManager manager = getInstance(context);
        if (manager.initialized) {
            listener.onBuyChannelUpdate(manager.buyChannel);
        }
    }

    public String getBuyChannel() {
        return buyChannel;
    }
}
