package com.cs.bd.gdpr.compat;

/**
 * Stand-in: the consent SDK's policy manager; agreement is required until the policy is agreed
 * (the answer is held by GdprCompat).
 */
public class GdprManager {

    private static final GdprManager INSTANCE = new GdprManager();

    public static GdprManager getInstance() {
        return INSTANCE;
    }

    public void onPolicyShown() {
    }

    public boolean isAgreementRequired() {
        return !GdprCompat.getInstance().isAgreed();
    }

    public void onPolicyAgreed() {
        GdprCompat.getInstance().onPrivacyAgreed();
    }
}
