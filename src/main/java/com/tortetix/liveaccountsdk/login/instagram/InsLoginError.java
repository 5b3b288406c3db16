/*
 * Holds the three error fields of a failed Instagram log-in. It is Serializable so that it can
 * travel as an Intent extra.
 */
package com.tortetix.liveaccountsdk.login.instagram;

import java.io.Serializable;

/**
 * Why an Instagram log-in failed; handed back from InsLoginActivity in its result intent.
 */
public class InsLoginError implements Serializable {
    private String error;
    private String errorReason;
    private String errorDescription;

    /**
     * The no-argument form stands for the user leaving the page and fills all three fields with
     * fixed cancel values.
     */
    public InsLoginError() {
        this("UserCancel", "user_denied", "The user left the log-in page");
    }

    public InsLoginError(String error, String errorReason, String errorDescription) {
        this.error = error;
        this.errorReason = errorReason;
        this.errorDescription = errorDescription;
    }

    public String getError() {
        return error;
    }

    public String getErrorReason() {
        return errorReason;
    }

    @Override
    public String toString() {
        // Includes all three fields, so a logged error shows the description as well as the code.
        return "InsLoginError{error='" + error + "', errorReason='" + errorReason + "', errorDescription='" + errorDescription + "'}";
    }
}
