/*
 * Receives either an account's JSON response or a typed failure code.
 */
package com.tortetix.gomopay;

public interface PayCallback {
  public void onSuccess(String accountId, String responseJson);
  public void onFailure(int type,String code, Exception exception);
}
