/*
 * Holds the fields parsed from one version-server reply. Only the version number, store URL,
 * suggest level and update log can be read back; the other fields have setters only.
 */
package com.cs.glive.utils.upgrade;

public class VersionInfo {
	/**
	 * UpgradeManager compares suggest with these values: 2 allows a limited prompt for a newer
	 * version, and 1 shows the dialog for a newer version and exits the app when it is cancelled.
	 */
	public static final int PROMPT_UPGRADE = 2;
	public static final int FORCE_UPGRADE = 1;
	private String name;
	private String versionName;
	private int versionNumber;
	private int channel;
	private String url;
	private boolean forceUpdate;
	private int suggest;
	private String detail;
	private String updateLog;
	private String md5;

	public void setName(String name) {
		this.name = name;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(int versionNumber) {
		this.versionNumber = versionNumber;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public int getSuggest() {
		return suggest;
	}

	public void setSuggest(int suggest) {
		this.suggest = suggest;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
