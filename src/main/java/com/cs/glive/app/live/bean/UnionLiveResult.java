/*
 * Holds the outcome of one union live round: the record id, this side's and the competitor's gold
 * coin counts, the competitor's name and head picture, and the result string. There are no
 * setters, so the values come only from Gson using the SerializedName keys.
 */
package com.cs.glive.app.live.bean;

import com.google.gson.annotations.SerializedName;

public class UnionLiveResult {
	
	@SerializedName("record_id")
	private String recordId;
	/**
	 * A key missing from the JSON leaves this at 0, which is indistinguishable from an explicit
	 * zero.
	 */
	@SerializedName("receive_gold_coin_num")
	private int receiveGoldCoinNum;
	@SerializedName("competitor_user_name")
	private String competitorUserName;
	@SerializedName("competitor_receive_gold_coin_num")
	private int competitorReceiveGoldCoinNum;
	@SerializedName("union_live_result")
	private String unionLiveResult;
	@SerializedName("competitor_headpic")
	private String competitorHeadPic;

	public String getRecordId() {
		return recordId;
	}
	
	public int getReceiveGoldCoinNum() {
		return receiveGoldCoinNum;
	}
	
	public String getCompetitorUserName() {
		return competitorUserName;
	}
	
	public int getCompetitorReceiveGoldCoinNum() {
		return competitorReceiveGoldCoinNum;
	}
	
	public String getUnionLiveResult() {
		return unionLiveResult;
	}
	
	public String getCompetitorHeadPic() {
		return competitorHeadPic;
	}
	
}
