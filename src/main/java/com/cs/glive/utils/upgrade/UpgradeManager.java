/*
 * Asks a version server through one Volley GET request whether a newer build exists, keeps the
 * parsed reply in the shared versionInfo field, and shows upgrade dialogs from it. checkUpgrade
 * sends the query. A usable reply stores a VersionInfo and goes to onUpgradeAvailable; an empty or
 * unusable reply clears it through onUpgradeNotNeeded. A network error clears it and may register
 * this object as a network listener, so onNetworkRestored runs checkUpgrade again. The dialog
 * methods read versionInfo, so upgrade content appears only after a successful check. Prompts are
 * limited by a cache flag and a per-version counter in preferences.
 */
package com.cs.glive.utils.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cs.glive.AppManager;
import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.network.NetworkMonitor;
import com.cs.glive.utils.CacheHelper;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.MarketUtils;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.buildprop.AppConfig;
import com.cs.glive.view.dialog.ActivityDialog;
import com.cs.glive.view.dialog.CustomDialog;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 检查服务器版本并对其更新
 * 
 * 
 */
public class UpgradeManager implements NetworkMonitor.NetworkListener {
	/**
	 * Held weakly, so each notify method checks both the reference and its referent and quietly
	 * skips a callback that has been collected.
	 */
	private WeakReference<UpgradeCallback> callback;
	/**
	 * Null until a reply parses with a non-zero version number; onUpgradeNotNeeded and
	 * onRequestFailed reset it to null.
	 */
	private VersionInfo versionInfo;
	private static UpgradeManager instance;
	/**
	 * Becomes true after the first successful check; while it is false, each failed request adds
	 * this object as a network listener.
	 */
	private boolean registered = false;

	private UpgradeManager() {
	}

	/**
	 * Creates the single instance lazily on first call, under a lock on the class.
	 */
	public static UpgradeManager getInstance() {
		if (instance == null) {
			synchronized (UpgradeManager.class) {
				if (instance == null) {
					instance = new UpgradeManager();
				}
			}
		}
		return instance;
	}

	public void setCallback(UpgradeCallback callback) {
		this.callback = new WeakReference<UpgradeCallback>(callback);
	}

	public void checkUpgrade() {
		// The installed version code must parse as an int; parseInt runs outside the try block, so
		// a bad value throws to the caller.
		int code = Integer.parseInt(AppConfig
				.getVersionCode(LiveApplication.getInstance()));
		String channel = com.cs.glive.utils.ChannelUtils.getChannel();
		String country = DeviceInfo.getCountryCode(LiveApplication.getInstance()).toUpperCase();
		String languageCode = AppConfig.getLanguage(LiveApplication
				.getInstance());
		String url = com.cs.glive.common.constant.ServerHosts.resolve(String
				.format("http://version.api.example/api/v1/product/versions?product_id=1350&version_number=%d&channel=%s&country=%s&lang=%s",
						code, channel, country, languageCode));
		LogUtils.logDebug("UpgradeManager", "url = " + url);
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (null != response) {
					LogUtils.logInfo("UpgradeManager", "response = " + response);
					try {
						versionInfo = parseVersionInfo(response);
						// A reply without version_number parses as 0 through optInt, so a body
						// such as {} counts as no upgrade.
						if (null == versionInfo
								|| versionInfo.getVersionNumber() == 0) {
							onUpgradeNotNeeded();
						} else {
							onUpgradeAvailable();
						}
					} catch (Exception e) {
						onUpgradeNotNeeded();
						e.printStackTrace();
					}
				} else {
					onUpgradeNotNeeded();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.networkResponse != null)
					LogUtils.logDebug("UpgradeManager", new String(
							error.networkResponse.data));
				onRequestFailed();
			};
		};
		try {
			RequestQueue queue = Volley.newRequestQueue(LiveApplication
					.getInstance());
			// Method 0 is GET in Volley. The policy allows 10000 ms per attempt and one retry, and
			// a backoff multiplier of 1 keeps the timeout unchanged on the retry.
			StringRequest request = new StringRequest(0, url, listener, errorListener);
			DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
					10000, 1, 1f);
			request.setRetryPolicy(retryPolicy);
			queue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for empty or malformed JSON. Missing fields take the opt defaults (empty
	 * string, 0 or false) instead of failing.
	 */
	private VersionInfo parseVersionInfo(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(json);
			VersionInfo info = new VersionInfo();
			info.setName(object.optString("name"));
			info.setVersionName(object.optString("version_name"));
			info.setVersionNumber(object.optInt("version_number"));
			info.setChannel(object.optInt("channel"));
			info.setUrl(object.optString("url"));
			info.setForceUpdate(object.optBoolean("force"));
			info.setSuggest(object.optInt("suggest"));
			info.setDetail(object.optString("detail"));
			info.setUpdateLog(object.optString("update_log"));
			info.setMd5(object.optString("md5"));
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void onUpgradeAvailable() {
		LogUtils.logInfo("UpgradeManager", "request version success");
		// Setting the flag stops later failures from adding the listener again, and the listener
		// is removed because no retry is needed.
		registered = true;
		NetworkMonitor.getInstance(LiveApplication.getInstance())
	      		.removeNetworkListener(this);
		if (null == callback || null == callback.get()) {
			return;
		}
		// An available upgrade is reported to the callback through onBannersFailed.
		callback.get().onBannersFailed();
	}

	private void onUpgradeNotNeeded() {
		LogUtils.logInfo("UpgradeManager", "request version null fail");
		versionInfo = null;
		if (null == callback || null == callback.get()) {
			return;
		}
		callback.get().onComplete();
	}

	private void onRequestFailed() {
		LogUtils.logInfo("UpgradeManager", "request version exception");
		versionInfo = null;
		if (!registered) {
			NetworkMonitor.getInstance(LiveApplication.getInstance())
					.addNetworkListener(this);
			LogUtils.logInfo("UpgradeManager",
					"request version exception : registeNetworkChangeLisener");
		}
		if (null == callback || null == callback.get()) {
			return;
		}
		// A failed request is reported to the callback through onFansGiftReceived.
		callback.get().onFansGiftReceived();
	}

	public interface UpgradeCallback {
		public void onComplete();

		public void onFansGiftReceived();
		
		public void onBannersFailed();
	}

	/**
	 * With no stored version info, a plain latest-version notice is shown. Otherwise the upgrade
	 * layout shows the update log, and its button opens the store at the server URL, or makes the
	 * plain store call if versionInfo was cleared in the meantime.
	 */
	public Dialog showUpgradeDialog(final Activity activity) {
		if (null == versionInfo) {
			final Dialog dialog = new CustomDialog(activity);
			dialog.show();
			((CustomDialog)dialog).addTitleAndMessage(
					(CharSequence) activity.getString(R.string.update_check),
					(CharSequence) activity.getString(R.string.update_latest_version));
			dialog.setCanceledOnTouchOutside(false);
			((CustomDialog) dialog).setPositiveButton(R.string.update_know,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			((CustomDialog) dialog).setNegativeVisibility(View.GONE);
			dialog.setCanceledOnTouchOutside(true);
			return dialog;

		}

		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View upgradeView = layoutInflater.inflate(R.layout.dialog_upgrade,
				null);
		TextView contentText = (TextView) upgradeView
				.findViewById(R.id.upgrade_content);
		final TextView upgradeButton = (TextView) upgradeView
				.findViewById(R.id.btn_upgrade);
		ActivityDialog.Builder builder = new ActivityDialog.Builder(activity);
		contentText.setText(versionInfo.getUpdateLog());
		upgradeButton.setText(activity.getString(R.string.app_upgrade));
		builder.setContent(upgradeView);
		final Dialog upgradeDialog = builder.create();
		upgradeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (null != versionInfo) {
					MarketUtils.openStore(activity, LiveApplication
							.getInstance().getPackageName(),
							versionInfo.getUrl());
				} else {
					MarketUtils.openStore(activity);
				}
				upgradeDialog.dismiss();
			}
		});
		// A suggest value of 1 (FORCE_UPGRADE) makes cancelling finish the activity and end the
		// process, so a forced upgrade cannot be dismissed back into the app.
		upgradeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (null != versionInfo
								&& versionInfo.getSuggest() == 1) {
							activity.finish();
							exitApp();
						}
					}
				});
		upgradeDialog.setCanceledOnTouchOutside(true);
		upgradeDialog.show();
		return upgradeDialog;
	}

	/**
	 * Example: with suggest 1, server version 120 and installed 118, the dialog is shown; with
	 * installed 120, or with any other suggest value, the method returns null.
	 */
	public Dialog showForceUpgradeDialog(Activity activity) {
		if (null != versionInfo
				&& versionInfo.getSuggest() == VersionInfo.FORCE_UPGRADE
				&& versionInfo.getVersionNumber() > Integer
						.valueOf(AppConfig.getVersionCode(activity))) {

			return showUpgradeDialog(activity);

		}
		return null;
	}

	public void checkPromptUpgrade(final Activity activity) {
		String isShow = CacheHelper.getInstance(activity).getCache("IS_SHOW_UPGRADE");
		LogUtils.logInfo("UpgradeManager",
				"checkPromptUpgradeDialog mIsShowUpgrade:" + isShow);
		if (null != versionInfo
				&& versionInfo.getSuggest() == VersionInfo.PROMPT_UPGRADE
				&& versionInfo.getVersionNumber() > Integer.valueOf(AppConfig
						.getVersionCode(activity)) && TextUtils.isEmpty(isShow)) {
			if (isPromptAllowed()) {
				// The flag is written before the dialog appears, with 86400 as its lifetime, so
				// later calls do nothing while the flag is still cached.
				CacheHelper.getInstance(activity).putCache("IS_SHOW_UPGRADE", "true", 86400);
				showUpgradeDialog(activity);
				incrementPromptCount();
				LogUtils.logInfo("UpgradeManager", "genterateDialog");
			}
		}
	}

	/**
	 * Uses one key per server version, for example version-120, and commits count + 1 so the next
	 * isPromptAllowed call sees it.
	 */
	private void incrementPromptCount() {
		String key = "version-" + versionInfo.getVersionNumber();
		PrefsHelper preference = PrefsHelper
				.getInstance("sp_upgrade_version_code");
		int count = preference.getIntWithDefault(key, 0);
		preference.putIntCommit(key, count + 1);
	}

	/**
	 * True while fewer than three prompts have been counted for this server version: counts 0, 1
	 * and 2 allow a prompt, and 3 blocks it. A new version number uses a new key and starts again
	 * from 0.
	 */
	private boolean isPromptAllowed() {
		String key = "version-" + versionInfo.getVersionNumber();
		int count = PrefsHelper.getInstance("sp_upgrade_version_code")
				.getIntWithDefault(key, 0);
		boolean isExceed = count < 3;
		LogUtils.logInfo("UpgradeManager", "isExceed:" + isExceed
				+ ",mCount:" + count);
		return isExceed;
	}

	private void exitApp() {
		// Tracked activities are cleared through AppManager before the process is killed.
		AppManager.getInstance().clearAll();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public VersionInfo getVersionInfo() {
		return versionInfo;
	}

	@Override
	public void onWifiConnected() {
		LogUtils.logInfo("UpgradeManager", "onWifiActive");
	}

	@Override
	public void onMobileConnected() {
		LogUtils.logInfo("UpgradeManager", "onMobileNetworkActive");
	}

	/**
	 * Of the four network events, only this one acts: it reruns the whole check.
	 */
	@Override
	public void onNetworkRestored() {
		LogUtils.logInfo("UpgradeManager", "onNetworkActive");
		checkUpgrade();
	}

	@Override
	public void onNetworkLost() {
		LogUtils.logInfo("UpgradeManager", "onNetworkDown");
	}
}
