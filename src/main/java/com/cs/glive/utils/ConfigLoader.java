/*
 * Requests configuration for a key through ConfigurationApi and passes the outcome to the caller's
 * b through WeakCallback, which holds it only weakly. Once the caller's object has been garbage
 * collected, both a overloads drop the call silently instead of forwarding it.
 */
package com.cs.glive.utils;

import com.cs.glive.LiveApplication;
import com.tortetix.microservicesbase.b;
import com.tortetix.microservicesbase.exception.InvalidArgumentException;
import com.tortetix.microservicesbase.exception.MissingArgumentException;
import com.tortetix.microservicesbase.exception.NoNetworkException;
import com.tortetix.microservicesbase.exception.ProcessException;
import com.tortetix.services.conf.ConfigurationApi;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ConfigLoader {

    private static class WeakCallback implements b<Map<String, String>> {

        /**
         * A weak reference, so a pending request does not by itself keep the caller's object
         * reachable.
         */
        private WeakReference<b<Map<String, String>>> callbackRef;

        private WeakCallback(b<Map<String, String>> cb) {
            callbackRef = new WeakReference<b<Map<String, String>>>(cb);
        }

        @Override
        public void a(Map<String, String> result) {
            if (callbackRef == null || callbackRef.get() == null) {
                return;
            }
            callbackRef.get().a(result);
        }

        @Override
        public void a(Exception e) {
            if (callbackRef == null || callbackRef.get() == null) {
                return;
            }
            callbackRef.get().a(e);
        }
    }

    public static void loadConfiguration(String key, b<Map<String, String>> cb) {
        WeakCallback callback = new WeakCallback(cb);
        try {
            // The four caught exceptions are only printed. This method never calls cb itself, so
            // on those paths the caller receives nothing from here.
            ConfigurationApi.getConfiguation(LiveApplication.getInstance().getApplicationContext(), key,
                    ConfigParams.get(), callback);
        } catch (MissingArgumentException e) {
            e.printStackTrace();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        } catch (ProcessException e) {
            e.printStackTrace();
        } catch (NoNetworkException e) {
            e.printStackTrace();
        }
    }
}
