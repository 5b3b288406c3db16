package com.cs.glive.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.cs.glive.LiveApplication;
import com.cs.glive.app.live.LiveHelper;

import java.util.ArrayList;

/**
 * Get current network status
 */
public class NetworkMonitor {

    // Interface for network status listener
    public interface NetworkListener {
        /**
         * Current network changed to wifi
         */
        void onWifiConnected();

        /**
         * Current network changed to data
         */
        void onMobileConnected();

        /**
         * Network down to up
         */
        void onNetworkRestored();

        /**
         * Network up to down
         */
        void onNetworkLost();
    }

    private Context context;
    private static NetworkMonitor instance;
    private ArrayList<NetworkListener> listeners;
    private ArrayList<NetworkListener> priorityListeners;
    // -2: no broadcast received yet, -1: no network, otherwise a ConnectivityManager network type
    private int previousType = -2;
    private int currentType = previousType;
    public static boolean loggingEnabled = true;

    private NetworkMonitor(Context context) {
        this.context = context;
        listeners = new ArrayList<>();
        priorityListeners = new ArrayList<>();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(new ConnectivityReceiver(), intentFilter);
    }

    public static synchronized NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkMonitor(context);
        }
        return instance;
    }

    /**
     * Add a listener when network changed
     *
     * @param listener Listener for network status
     * @return True if added, false if already exist
     */
    public synchronized boolean addNetworkListener(NetworkListener listener) {
        if (listeners.contains(listener)) {
            return false;
        }
        return listeners.add(listener);
    }

    /**
     * Remove listener
     *
     * @param listener Listener to be removed from listener list
     * @return True if removed, false if listener was not in the list
     */
    public synchronized boolean removeNetworkListener(NetworkListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Add a listener when network changed
     * Only the most recently added priority listener is notified, after the normal listeners
     */
    public synchronized boolean addPriorityListener(NetworkListener listener) {
        if (priorityListeners.contains(listener)) {
            return false;
        }
        return priorityListeners.add(listener);
    }

    /**
     * Remove listener
     *
     * @param listener Listener to be removed from listener list
     * @return True if removed, false if listener was not in the list
     */
    public synchronized boolean removePriorityListener(NetworkListener listener) {
        return priorityListeners.remove(listener);
    }

    /**
     * Notify all listener when wifi connected
     */
    private void notifyWifiConnected() {
        for (int position = 0; position < listeners.size(); position++) {
            listeners.get(position).onWifiConnected();
        }

        if (priorityListeners.size() > 0) {
            priorityListeners.get(priorityListeners.size() - 1).onWifiConnected();
        }
    }

    /**
     * Notify all listener when data network connected
     */
    private void notifyMobileConnected() {
        for (int position = 0; position < listeners.size(); position++) {
            listeners.get(position).onMobileConnected();
        }

        if (priorityListeners.size() > 0) {
            priorityListeners.get(priorityListeners.size() - 1).onMobileConnected();
        }
    }

    /**
     * Notify all listener when network restored
     */
    private void notifyNetworkRestored() {
        for (int position = 0; position < listeners.size(); position++) {
            listeners.get(position).onNetworkRestored();
        }

        if (priorityListeners.size() > 0) {
            priorityListeners.get(priorityListeners.size() - 1).onNetworkRestored();
        }

        LiveHelper.getInstance().reCheckNetworkRoomStatus();
    }

    /**
     * Notify all listener when network lost
     */
    private void notifyNetworkLost() {
        for (int position = 0; position < listeners.size(); position++) {
            listeners.get(position).onNetworkLost();
        }

        if (priorityListeners.size() > 0) {
            priorityListeners.get(priorityListeners.size() - 1).onNetworkLost();
        }
    }

    /**
     * Whether the wifi or data network connected
     *
     * @return True if wifi or data network connected, false if network not connected
     */
    public boolean isNetworkAvailable() {
        if (currentType == -2) {
            ConnectivityManager cm = (ConnectivityManager) LiveApplication.getInstance().getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isAvailable() && info.isConnected();
        }

        return (currentType != -1) ? true : false;
    }

    /**
     * Receiver for connectivity changed
     */
    class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // first broadcast: start from the "no network" state
            if (currentType == -2) {
                currentType = -1;
                previousType = -1;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                currentType = info.getType();
                if (info.isAvailable() && info.isConnected()) {
                    if (previousType == -1) {
                        notifyNetworkRestored();
                    }

                    if (currentType != previousType) {
                        switch (currentType) {
                            case ConnectivityManager.TYPE_WIFI: {
                                notifyWifiConnected();
                                break;
                            }

                            case ConnectivityManager.TYPE_MOBILE: {
                                notifyMobileConnected();
                                break;
                            }

                            default:
                                break;
                        }
                    }
                }
                previousType = currentType;
            } else {
                currentType = -1;
                if (loggingEnabled) {
                    Log.i("NetworkMonitorManager", "active info : network down");
                }
                if (previousType != -1) {
                    notifyNetworkLost();
                    previousType = -1;
                }
            }
        }
    }

}
