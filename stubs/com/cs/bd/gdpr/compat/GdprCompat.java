package com.cs.bd.gdpr.compat;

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
}
