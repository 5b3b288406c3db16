package com.cs.bd.gdpr.core;

/**
 * Stand-in: the callback type of the maker's GDPR consent SDK (com.cs.bd, not served).
 */
public class GdprCore {

    public interface DeleteCallback {
        void onDeleteResult(int code, boolean success);
    }
}
