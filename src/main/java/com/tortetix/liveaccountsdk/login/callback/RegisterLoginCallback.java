package com.tortetix.liveaccountsdk.login.callback;

import com.tortetix.liveaccountsdk.register.callback.AccountCallback;

public interface RegisterLoginCallback extends AccountCallback {

}
