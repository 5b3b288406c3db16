/*
 * Holds payment channel display settings read from JSON: an on/off switch, a user attribute string
 * and a set of channel ids stored in upper case. parse fills all three. isChannelEnabled checks
 * the switch and the attribute. The static isChannelAllowed tests a provider against an id set and
 * treats an empty set as allowing any provider.
 */
package com.cs.glive.app.live.bean;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class PayChannelConfig {

	private boolean payShowSwitch;

	private String userAttribute;

	private Set<String> payChannelIds = new HashSet<>();

	public void setPayShowSwitch(boolean payShowSwitch) {
		this.payShowSwitch = payShowSwitch;
	}

	public void setUserAttribute(String userAttribute) {
		this.userAttribute = userAttribute;
	}

	public String getUserAttribute() {
		return userAttribute;
	}

	public boolean isChannelEnabled(String userAttr) {
		return payShowSwitch && userAttribute.contains(userAttr);
	}

	public void addPayChannelId(String payChannelId) {
		payChannelIds.add(payChannelId);
	}

	public Set<String> getPayChannelIds() {
		return payChannelIds;
	}

	/**
	 * The provider is upper-cased to match the ids parse stores, so "abc" matches an id read as
	 * "Abc".
	 */
	public static boolean isChannelAllowed(Set<String> channelIds, String provider) {
		return channelIds.size() == 0
				|| (!TextUtils.isEmpty(provider) && channelIds.contains(provider.toUpperCase()));
	}

	public static PayChannelConfig parse(JSONObject jsonObject) {
		PayChannelConfig config = new PayChannelConfig();
		config.setPayShowSwitch(jsonObject.optInt("pay_show_switch") != 0);
		config.setUserAttribute(jsonObject.optString("user_attribute"));
		// Empty pieces, as in "A,,B", are skipped by the isEmpty check below.
		String[] channelIds = jsonObject.optString("pay_channel_id", "").split(",");
		for (String id : channelIds) {
			if (!TextUtils.isEmpty(id)) {
				config.addPayChannelId(id.toUpperCase());
			}
		}
		return config;
	}
}
