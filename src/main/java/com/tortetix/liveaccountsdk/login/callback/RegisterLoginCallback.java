/*
 * Type that adds nothing of its own and takes all its methods from RegisterCallback.
 */
package com.tortetix.liveaccountsdk.login.callback;

import com.tortetix.liveaccountsdk.register.callback.RegisterCallback;

public interface RegisterLoginCallback extends RegisterCallback {

}
