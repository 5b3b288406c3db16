/*
 * Represents one coin transaction, either a gain or a consumption, read from JSON by parseGain or
 * parseConsumption. Both parsers store their timestamp through setGainsTime, which converts it to
 * milliseconds and caches a formatted date text. Equality and hashing use only the transaction id
 * and type, so two records with the same id and type are equal even when their other fields
 * differ.
 */
package com.cs.glive.app.live.bean;

import java.util.Arrays;
import java.util.Date;

import com.cs.glive.utils.TimeFormatUtils;

import org.json.JSONObject;

public class TransactionRecord {
	private String tranId;
	private String tranType;
	private int vcoinNum;
	/**
	 * Holds milliseconds, already multiplied by setGainsTime.
	 */
	private long gainsTime;
	
	private String contributorId;
	private String giftId;
	private String giftType;
	private String giftImg;
	private String batchGiftCount;
	private String amazingBoxId;
	private String amazingBoxImg;
	private boolean renewal;
	
	/**
	 * Written only by setGainsTime, so it stays null for a record built from null JSON.
	 */
	private String timeText;

	public String getTranId() {
		return tranId;
	}

	public void setTranId(String tranId) {
		this.tranId = tranId;
	}

	public String getTranType() {
		return tranType;
	}

	public void setTranType(String tranType) {
		this.tranType = tranType;
	}

	public int getVcoinNum() {
		return vcoinNum;
	}

	public void setVcoinNum(int vcoinNum) {
		this.vcoinNum = vcoinNum;
	}

	public long getGainsTime() {
		return gainsTime;
	}

	// Input is in seconds; stored in milliseconds together with its formatted text
	public void setGainsTime(long gainsTime) {
		// Example: an input of 90 becomes 90000 ms, and the text is formatted from that instant.
		// Passing milliseconds here would be off by a factor of 1000.
		this.gainsTime = gainsTime * 1000;

		timeText = TimeFormatUtils.formatDate(new Date(this.gainsTime));
	}

	public String getContributorId() {
		return contributorId;
	}

	public void setContributorId(String contributorId) {
		this.contributorId = contributorId;
	}

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public String getGiftType() {
		return giftType;
	}

	public void setGiftType(String giftType) {
		this.giftType = giftType;
	}

	public String getGiftImg() {
		return giftImg;
	}

	public void setGiftImg(String giftImg) {
		this.giftImg = giftImg;
	}

	public String getBatchGiftCount() {
		return batchGiftCount;
	}

	public void setBatchGiftCount(String batchGiftCount) {
		this.batchGiftCount = batchGiftCount;
	}

	public String getAmazingBoxId() {
		return amazingBoxId;
	}

	public void setAmazingBoxId(String amazingBoxId) {
		this.amazingBoxId = amazingBoxId;
	}

	public String getAmazingBoxImg() {
		return amazingBoxImg;
	}

	public void setAmazingBoxImg(String amazingBoxImg) {
		this.amazingBoxImg = amazingBoxImg;
	}

	public boolean isRenewal() {
		return renewal;
	}

	public void setRenewal(boolean renewal) {
		this.renewal = renewal;
	}

	public String getTimeText() {
		return timeText;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TransactionRecord)) {
			return false;
		}
		TransactionRecord record2 = (TransactionRecord) obj;
		// Each field matches when both are null or are equal by equals. This uses the same two
		// fields as hashCode, so equal records hash alike.
		return (getTranId() == record2.getTranId() || (getTranId() != null && getTranId().equals(record2.getTranId())))
				&& (getTranType() == record2.getTranType() || (getTranType() != null && getTranType().equals(record2.getTranType())));
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[]{getTranId(), getTranType()});
	}
	
	/**
	 * Null input returns a record with every field at its default and no time text. Missing keys
	 * become empty strings, 0 or false; a missing gains_time becomes 0, so the text is formatted
	 * from instant 0.
	 */
	public static TransactionRecord parseGain(JSONObject jo) {
		TransactionRecord record = new TransactionRecord();
		if (jo != null) {
			record.setTranId(jo.optString("tran_id"));
			record.setTranType(jo.optString("tran_type"));
			record.setVcoinNum(jo.optInt("vcoin_num"));
			record.setGainsTime(jo.optLong("gains_time"));
			record.setContributorId(jo.optString("contributor_id"));
			record.setGiftId(jo.optString("gift_id"));
			record.setGiftType(jo.optString("gift_type"));
			record.setGiftImg(jo.optString("gift_img"));
			record.setBatchGiftCount(jo.optString("batch_gift_count"));
			record.setAmazingBoxId(jo.optString("amazing_box_id"));
			record.setAmazingBoxImg(jo.optString("amazing_box_img"));
			record.setRenewal(jo.optBoolean("renewal"));
		}
		return record;
	}
	
	/**
	 * Reads only id, type, coin count and time. consumption_time is stored in the same gainsTime
	 * field, so getGainsTime and getTimeText serve both kinds of record.
	 */
	public static TransactionRecord parseConsumption(JSONObject jo) {
		TransactionRecord record = new TransactionRecord();
		if (jo != null) {
			record.setTranId(jo.optString("tran_id"));
			record.setTranType(jo.optString("tran_type"));
			record.setVcoinNum(jo.optInt("vcoin_num"));
			record.setGainsTime(jo.optLong("consumption_time"));
		}
		return record;
	}
}
