/*
 * Payment kinds, each carrying a type string equal to its name.
 */
package com.tortetix.gomopay;

public enum PayType {
  NORMAL("NORMAL"),
  PREPAID_CARD("PREPAID_CARD");
  private String type;

  PayType(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }
}
