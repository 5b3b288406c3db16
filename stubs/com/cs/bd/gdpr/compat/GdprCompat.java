package com.cs.bd.gdpr.compat;

import com.cs.bd.gdpr.core.GdprCore;

/**
 * Stand-in: the maker's GDPR consent SDK (com.cs.bd, not served). It holds the user's answer to
 * the privacy policy for this process; nothing is sent anywhere.
 */
public class GdprCompat {

    private static final GdprCompat INSTANCE = new GdprCompat();
    private boolean agreed;

    public static GdprCompat getInstance() {
        return INSTANCE;
    }

    boolean isAgreed() {
        return agreed;
    }

    public void onPrivacyAgreed() {
        agreed = true;
    }

    /**
     * The answer is withdrawn; the callback (may be null) is not used by this stand-in.
     */
    public void onPrivacyDisagreed(Object callback) {
        agreed = false;
    }

    /**
     * The SDK keeps no data of the user in this stand-in, so there is nothing to delete: the
     * callback hears, on a worker thread as from the SDK, that the deletion succeeded (code 0).
     */
    public void deleteAllData(final GdprCore.DeleteCallback callback) {
        report(callback);
    }

    public void deletePartialData(final GdprCore.DeleteCallback callback) {
        report(callback);
    }

    private static void report(final GdprCore.DeleteCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onDeleteResult(0, true);
            }
        }).start();
    }
}
