/*
 * Read-only record of one gift transaction, filled by Gson through the SerializedName annotations
 * that map snake_case keys such as tran_id and vcoin_num onto the fields. There are no setters or
 * constructor logic, so values arrive only through deserialization. An absent key leaves an int at
 * 0, a boolean false and a string null.
 */
package com.cs.glive.app.live.bean;

import com.google.gson.annotations.SerializedName;

public class GiftTransaction {

	@SerializedName("tran_type")
	private String tranType;

	@SerializedName("tran_id")
	private String tranId;

	@SerializedName("vcoin_num")
	private int vcoinNum;

	@SerializedName("contributor_name")
	private String contributorName;

	@SerializedName("contributor_headpic")
	private String contributorHeadpic;

	@SerializedName("gift_id")
	private String giftId;

	@SerializedName("gift_type")
	private String giftType;

	@SerializedName("gift_img")
	private String giftImg;

	/**
	 * A missing key leaves 0 here, not 1.
	 */
	@SerializedName("batch_gift_count")
	private int batchGiftCount;

	@SerializedName("amazing_box_id")
	private String amazingBoxId;

	@SerializedName("renewal")
	private boolean renewal;

	public String getTranType() {
		return tranType;
	}

	public String getTranId() {
		return tranId;
	}

	public int getVcoinNum() {
		return vcoinNum;
	}

	public String getContributorName() {
		return contributorName;
	}

	public String getContributorHeadpic() {
		return contributorHeadpic;
	}

	public String getGiftId() {
		return giftId;
	}

	public String getGiftType() {
		return giftType;
	}

	public String getGiftImg() {
		return giftImg;
	}

	public int getBatchGiftCount() {
		return batchGiftCount;
	}

	public String getAmazingBoxId() {
		return amazingBoxId;
	}

	public boolean isRenewal() {
		return renewal;
	}
}
