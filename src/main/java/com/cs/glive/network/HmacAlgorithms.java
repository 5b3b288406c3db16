package com.cs.glive.network;

/**
 * Standard HMAC algorithms.
 */
public enum HmacAlgorithms {
    /**
     * HmacUtil passes this JCE name to Mac.getInstance and SecretKeySpec through toString.
     */
    HMAC_SHA_256("HmacSHA256")
    ;


    /**
     * @param algorithmName the JCE algorithm name
     */
    HmacAlgorithms(String algorithmName) {
        this.algorithmName = algorithmName;
    }

    /**
     * Gets the JCE algorithm name that corresponds to this enumeration value.
     *
     * @return the JCE algorithm name
     */
    @Override
    public String toString() {
        // Callers rely on toString, so renaming the constant does not change the algorithm.
        return algorithmName;
    }

    private final String algorithmName;
}
