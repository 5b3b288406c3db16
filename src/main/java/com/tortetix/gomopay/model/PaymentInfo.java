/*
 * Carries the details of one third-party payment attempt: its URL, provider names, response time,
 * HTTP and error codes and a fixed SDK version string. toString prints these for logging. The
 * provider number that callers read is derived from the provider name.
 */
package com.tortetix.gomopay.model;

public class PaymentInfo {

  /**
   * payment url
   */
  private String url = "";
  /**
   * third party tranProvider 付款方name
   */
  private int tranProviderNumber;//  { 0：默认，1：接入mol，2：接入coda，3：接入unipin}
  private String tranProvider = "";
  /**
   * sub third party name 付款方的产品标签
   */
  private String subTranProvider = "";//:具体的产品名
  /**
   * responseTime
   */
  private int responseTime = 0;//服务器响应时间
  /**
   * Both codes default to 200 and the message to empty, so an untouched object reports 200 with no
   * message.
   */
  private int httpCode = 200;
  private String sdkVersion = "1.4.9";
  private int errorCode = 200;
  private String errorMsg = "";

  private boolean needStatic = false;

  public void setNeedStatic(boolean needStatic) {
    this.needStatic = needStatic;
  }

  @Override
  public String toString() {
    return "PaymentInfo{" +
        "url='" + url + '\'' +
        ", tranProviderNumber=" + tranProviderNumber +
        ", tranProvider='" + tranProvider + '\'' +
        ", subTranProvider='" + subTranProvider + '\'' +
        ", responseTime=" + responseTime +
        ", httpCode=" + httpCode +
        ", sdkVersion='" + sdkVersion + '\'' +
        ", errorCode=" + errorCode +
        ", errorMsg='" + errorMsg + '\'' +
        ", isNeedStatic=" + needStatic +
        '}';
  }

  public String getUrl() {
    return url;
  }

  public String getTranProvider() {
    return tranProvider;
  }

  public void setTranProvider(String tranProvider) {
    this.tranProvider = tranProvider;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public int getTranProviderNumber() {
    // Compares the lowercased provider name: mol gives 1, coda 2 and unipin 3. Any other name,
    // including the empty default, gives 0. A null passed to setTranProvider would make this throw
    // NullPointerException.
    if ("mol".equals(tranProvider.toLowerCase())) {
      return 1;
    } else if ("coda".equals(tranProvider.toLowerCase())) {
      return 2;
    } else if ("unipin".equals(tranProvider.toLowerCase())) {
      return 3;
    }
    return 0;
  }

  public String getSubTranProvider() {
    return subTranProvider;
  }

  public void setSubTranProvider(String subTranProvider) {
    this.subTranProvider = subTranProvider;
  }

  public int getResponseTime() {
    return responseTime;
  }

  public void setResponseTime(int responseTime) {
    this.responseTime = responseTime;
  }

  public int getHttpCode() {
    return httpCode;
  }

  public void setHttpCode(int httpCode) {
    this.httpCode = httpCode;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }

  public String getErrorMsg() {
    return errorMsg;
  }

  public void setErrorMsg(String errorMsg) {
    this.errorMsg = errorMsg;
  }

  public String getSdkVersion() {
    return sdkVersion;
  }
}
