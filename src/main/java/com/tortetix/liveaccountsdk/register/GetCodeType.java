package com.tortetix.liveaccountsdk.register;

/**
 * What a verification code is asked for; sent to the account center as verification_code_type.
 */
public enum GetCodeType {
    REGISTER(1),
    BINDING(2),
    UNBINDING(3),
    RETRIEVE_PWD(4);

    private int type;

    GetCodeType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }
}
