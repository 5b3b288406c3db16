/*
 * Callbacks for an account action: one gives a result code and error message, the other an account
 * id and nickname, each with its AccountType.
 */
package com.cs.glive.app.level.presenter;

import com.tortetix.liveaccountsdk.AccountType;

public interface AccountResultListener {
    void onAccountResult(int resultCode, String errorMsg, AccountType actionType);

    void onAccountResultById(String accountId, String nickName, AccountType type);

}
