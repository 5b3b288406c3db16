/*
 * Holds the fields of one payment request and converts a subset of them to and from JSON. Both
 * constructors start token, body and detail as empty strings, productType as GOOGLE_PRODUCT and
 * persistOrder as false. itemType defaults to inapp and verified to true. toJson writes nine
 * fields (customer order id, product id, amount, body, detail, local-currency flag, token, item
 * type, account id) and fromJson reads back the same nine. Fields such as extra, purchase,
 * paymentInfo, orderId and notifyUrl therefore do not survive a round trip.
 */
package com.tortetix.gomopay.model;

import com.tortetix.gomopay.googlepay.core.PurchaseData;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequest {
  private String customerOrderId;
  private String productId;
  private long amount;
  private String body;
  private String detail;
  private String useLocalCurrency;
  private JSONObject extra;
  private String token;
  private String accountId;
  private PurchaseData purchase;
  private List<String> skuList;
  /**
   * Default item type; the Google Play entry point overwrites it with subs or inapp according to
   * the transaction purpose.
   */
  private String itemType = "inapp";
  private String productType;
  private String notifyUrl;
  private boolean persistOrder;
  private PaymentInfo paymentInfo;
  private String orderId;
  private boolean verified = true;

  /**
   * Sets the defaults first and then overwrites body and token with the arguments, so a null
   * argument is stored as null rather than as empty.
   */
  public PayRequest(String token, String productId, long amount, String body) {
    this.token = "";
    this.body = "";
    this.detail = "";
    this.productType = "GOOGLE_PRODUCT";
    this.persistOrder = false;
    this.productId = productId;
    this.amount = amount;
    this.body = body;
    this.token = token;
  }

  public PayRequest() {
    this.token = "";
    this.body = "";
    this.detail = "";
    this.productType = "GOOGLE_PRODUCT";
    this.persistOrder = false;
  }

  public PaymentInfo getPaymentInfo() {
    return paymentInfo;
  }

  public void setPaymentInfo(PaymentInfo paymentInfo) {
    this.paymentInfo = paymentInfo;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setPersistOrder(boolean persistOrder) {
    this.persistOrder = persistOrder;
  }

  public void setNotifyUrl(String notifyUrl) {
    this.notifyUrl = notifyUrl;
  }

  public String getProductId() {
    return productId;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public long getAmount() {
    return amount;
  }

  public void setAmount(long amount) {
    this.amount = amount;
  }

  public String getBody() {
    return body;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public String getDetail() {
    return detail;
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }

  public String getUseLocalCurrency() {
    return useLocalCurrency;
  }

  public void setUseLocalCurrency(String useLocalCurrency) {
    this.useLocalCurrency = useLocalCurrency;
  }

  public JSONObject getExtra() {
    return extra;
  }

  public void setExtra(JSONObject extra) {
    this.extra = extra;
  }

  public void setCustomerOrderId(String customerOrderId) {
    this.customerOrderId = customerOrderId;
  }

  public String getCustomerOrderId() {
    return customerOrderId;
  }

  /** The store's own order id for the purchase. */
  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  /** False when a subscription is kept although the gateway could not verify it. */
  public void setVerified(boolean verified) {
    this.verified = verified;
  }

  public void setPurchase(PurchaseData purchase) {
    this.purchase = purchase;
  }

  public String getAccountId() {
    return accountId;
  }

  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  public List<String> getSkuList() {
    return skuList;
  }

  public String getItemType() {
    return itemType;
  }

  public void setItemType(String itemType) {
    this.itemType = itemType;
  }

  /**
   * JSONObject.put removes the key when the value is null, so unset fields such as customerOrderId
   * are left out of the output. A JSONException is swallowed, and whatever was put before it is
   * returned.
   */
  public static String toJson(PayRequest payRequest) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("customerOrderId", payRequest.getCustomerOrderId());
      jsonObject.put("productId", payRequest.getProductId());
      jsonObject.put("amount", payRequest.getAmount());
      jsonObject.put("body", payRequest.getBody());
      jsonObject.put("detail", payRequest.getDetail());
      jsonObject.put("useLocalCurrency", payRequest.getUseLocalCurrency());
      jsonObject.put("token", payRequest.getToken());
      jsonObject.put("itemType", payRequest.getItemType());
      jsonObject.put("accountId", payRequest.getAccountId());
    } catch (JSONException e) {
    }

    return jsonObject.toString();
  }

  /**
   * A missing key comes back as an empty string, or 0 for amount. A missing itemType therefore
   * replaces the inapp default with empty. If the text is not valid JSON, the exception is
   * swallowed and a request holding only the constructor defaults is returned.
   */
  public static PayRequest fromJson(String json) {
    PayRequest payRequest = new PayRequest();
    try {
      JSONObject jsonObject = new JSONObject(json);
      payRequest.setCustomerOrderId(jsonObject.optString("customerOrderId"));
      payRequest.setProductId(jsonObject.optString("productId"));
      payRequest.setAmount(jsonObject.optLong("amount"));
      payRequest.setBody(jsonObject.optString("body"));
      payRequest.setDetail(jsonObject.optString("detail"));
      payRequest.setUseLocalCurrency(jsonObject.optString("useLocalCurrency"));
      payRequest.setToken(jsonObject.optString("token"));
      payRequest.setItemType(jsonObject.optString("itemType"));
      payRequest.setAccountId(jsonObject.optString("accountId"));

    } catch (JSONException e) {
    }
    return payRequest;
  }

}
