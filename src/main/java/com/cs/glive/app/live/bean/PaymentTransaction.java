/*
 * Models one payment order, filled entirely by the static parse from a JSON object's snake_case
 * keys. The amount, provider, detail, product id and provider name can be set but have no getters.
 * Outside code can therefore read only the body, logo, time, readable amount, success flag and
 * order id.
 */
package com.cs.glive.app.live.bean;

import org.json.JSONObject;

/**
 * 交易订单
 */
public class PaymentTransaction {
	/**
	 * 交易金额
	 */
	private int amount;
	// 交易方渠道
	private String provider;

	// 订单描述
	private String body;

	// 交易方渠道 logo
	private String providerLogo;

	// 交易详情
	private String detail;

	// 交易完成时间
	private long tranTime;

	// 商品 ID
	private String productId;

	// 交易金额，带货币格式
	private String amountReadable;

	// 是否交易完成
	private boolean success;

	// 订单号
	private String tranId;

	// 交易方渠道名称
	private String providerName;

	/**
	 * Stores the raw integer amount from the "amount" key. It is kept apart from amountReadable,
	 * which carries the formatted text.
	 */
	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getProviderLogo() {
		return providerLogo;
	}

	public void setProviderLogo(String providerLogo) {
		this.providerLogo = providerLogo;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public long getTranTime() {
		return tranTime;
	}

	public void setTranTime(long tranTime) {
		this.tranTime = tranTime;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getAmountReadable() {
		return amountReadable;
	}

	public void setAmountReadable(String amountReadable) {
		this.amountReadable = amountReadable;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getTranId() {
		return tranId;
	}

	public void setTranId(String tranId) {
		this.tranId = tranId;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	/**
	 * Every key is read with an opt method, so a missing key gives 0, false or "" instead of
	 * throwing. tran_provider feeds provider, while provider_name and provider_logo come from
	 * separate keys. The JSON object itself must be non-null.
	 */
	public static PaymentTransaction parse(JSONObject jsonObject) {
		PaymentTransaction paymentTransaction = new PaymentTransaction();
		paymentTransaction.setAmount(jsonObject.optInt("amount"));
		paymentTransaction.setProvider(jsonObject.optString("tran_provider"));
		paymentTransaction.setBody(jsonObject.optString("body"));
		paymentTransaction.setProviderLogo(jsonObject.optString("provider_logo"));
		paymentTransaction.setDetail(jsonObject.optString("detail"));
		// optLong keeps values past the int limit of 2147483647, and an absent key gives 0.
		paymentTransaction.setTranTime(jsonObject.optLong("tran_time"));
		paymentTransaction.setProductId(jsonObject.optString("product_id"));
		paymentTransaction.setAmountReadable(jsonObject.optString("amount_readable"));
		paymentTransaction.setSuccess(jsonObject.optBoolean("success"));
		paymentTransaction.setTranId(jsonObject.optString("tran_id"));
		paymentTransaction.setProviderName(jsonObject.optString("provider_name"));
		return paymentTransaction;
	}
}
