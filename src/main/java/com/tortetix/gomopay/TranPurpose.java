/*
 * Transaction purposes whose type string equals the constant name, so getType comparisons match
 * names.
 */
package com.tortetix.gomopay;

public enum TranPurpose {
  /**
   * 仅用于一次性购买
   */
  PRODUCT_PURCHASE("PRODUCT_PURCHASE"),
  /**
   * 仅用于订阅
   */
  PRODUCT_SUBSCRIPTION("PRODUCT_SUBSCRIPTION"),
  VCOIN_RECHARGE("VCOIN_RECHARGE");

  private String type;

  TranPurpose(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }
}
