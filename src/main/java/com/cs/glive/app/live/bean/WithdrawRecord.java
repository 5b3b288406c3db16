/*
 * Read-only record of one withdrawal, built only by fromJson, which writes the private fields
 * directly because the class has no setters.
 */
package com.cs.glive.app.live.bean;

import org.json.JSONObject;

public class WithdrawRecord {

	private String tranId;
	private String bankCode;
	private long amount;
	private long diamondNum;
	private String status;
	private long createTime;

	public String getTranId() {
		return tranId;
	}

	public String getBankCode() {
		return bankCode;
	}

	public long getAmount() {
		return amount;
	}

	public long getDiamondNum() {
		return diamondNum;
	}

	public String getStatus() {
		return status;
	}

	public long getCreateTime() {
		return createTime;
	}

	public static WithdrawRecord fromJson(JSONObject jsonObject) {
		WithdrawRecord withdrawRecord = new WithdrawRecord();
		// Null input returns a record with null strings and zeros; absent keys become empty
		// strings or 0 through the opt getters.
		if (jsonObject != null) {
			withdrawRecord.tranId = jsonObject.optString("tran_id");
			withdrawRecord.bankCode = jsonObject.optString("bank_code");
			withdrawRecord.amount = jsonObject.optLong("amount");
			withdrawRecord.diamondNum = jsonObject.optLong("diamond_num");
			withdrawRecord.status = jsonObject.optString("status");
			withdrawRecord.createTime = jsonObject.optLong("create_time");
		}
		return withdrawRecord;
	}
}
