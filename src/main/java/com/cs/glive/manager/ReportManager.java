/*
 * Shows report dialogs for rooms and other targets, throttles repeated reports and sends them to
 * the server. Each flow builds a single-choice list, enables submit only after a pick, maps the
 * picked position to a reason string and rejects the same target and reason within one minute
 * through lastReportTimes, a map shared by every flow of this singleton. Room reports go through
 * LiveRoomApi with this manager as callback, which toasts the outcome and logs lastReportCode.
 * Target reports use VideoInteractionApi with their own callback, and reportRoomWithCallback can
 * hand the pick to the caller instead.
 */
package com.cs.glive.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.api.VideoInteractionApi;
import com.cs.glive.app.shortvideo.common.bean.ReportInfo;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.stats.EventTracker.AnalyticsEvent;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.network.NetworkManager.ErrorCallback;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.utils.buildprop.AppConfig;
import com.cs.glive.view.dialog.CustomDialog;

import java.util.HashMap;

public class ReportManager implements ErrorCallback {
	
	private static final String TAG = "ad";
	
	/**
	 * Shared by reportRoom and reportRoomWithCallback, so a pick in one open room dialog is also
	 * seen by the other; each dialog resets it to -1 when it opens.
	 */
	private int selectedReason;
	private int selectedTargetReason;
	
	/**
	 * Code "1" to "5" of the last submitted room reason, set before the request and read by
	 * onComplete for analytics.
	 */
	public static String lastReportCode;
	
	/**
	 * Key is targetId followed by the reason string, value is the time of the last accepted submit
	 * in milliseconds; room and target reports share it, so equal keys throttle each other.
	 */
	private HashMap<String, Long> lastReportTimes = new HashMap<String, Long>();

	/**
	 * Holder idiom: the instance is built when getInstance first loads InstanceHolder.
	 */
	private static class InstanceHolder {
		private static ReportManager INSTANCE = new ReportManager();
	}

	public static ReportManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	@Override
	public void onComplete() {
		// Only requests sent with ReportManager.this arrive here; reportTarget passes its own
		// callback.
		ToastUtils.showToastRes(R.string.report_success);
		EventTracker.getInstance().track(new AnalyticsEvent("c000_room_dialog_report").withValue(lastReportCode));	
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		ToastUtils.showToastRes(R.string.fail);
	}

	private ReportManager(){
	}
	
	public void reportRoom(Context context, String targetId, String roomId){
		LogUtils.logVerbose(TAG, "room id : " + roomId);
		final CustomDialog dialog = new CustomDialog(context);
		Resources res = context.getResources();
		String[] items = new String[] {res.getString(R.string.report_pornography),
				res.getString(R.string.report_advertising),
				res.getString(R.string.report_fraud),
				res.getString(R.string.report_harassment),
				res.getString(R.string.report_others)};
		// -1 falls to the default branch below, so submit does nothing until a reason is picked.
		selectedReason = -1;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				selectedReason = which;
				// Submit becomes clickable on the first pick and stays clickable.
				dialog.setPositiveClickable(true);
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		 dialog.setListTitle(res.getString(R.string.report));
		 dialog.setPositiveClickable(false);
		 dialog.setSingleChoiceItemsWithTitle(items, -1, true);
		 // The selection listener is registered through setNegativeListener and receives the
		 // picked position.
		 dialog.setNegativeListener(listener);
		 dialog.setPositiveButton(R.string.submit, new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					String reason = "";
					// item positions start at 1 here because the list has a title
					switch(selectedReason) {
					case 1:
						reason = "PORNOGRAPHIC";
						lastReportCode = "1";
						break;
					case 2:
						reason = "ADV";
						lastReportCode = "2";
						break;
					case 3:
						reason = "SWINDLE";
						lastReportCode = "3";
						break;
					case 4:
						reason = "HARASS";
						lastReportCode = "4";
						break;
					case 5:
						reason = "OTHERS";
						lastReportCode = "5";
						break;
					default:
						return;
					}
					
					long currentTime = System.currentTimeMillis();
					// Example: targetId "42" with reason ADV gives key "42ADV"; a submit 30,000 ms
					// after an accepted one is rejected with a toast and the stored time is left
					// as is, so the one-minute window counts from the accepted submit. Math.abs
					// also rejects when the clock went back by less than a minute.
					if (lastReportTimes.containsKey(targetId+reason) && Math.abs(currentTime - lastReportTimes.get(targetId+reason)) < 60000){
						ErrorHandler.showToast(R.string.report_repeat);
						return;
					}
					lastReportTimes.put(targetId+reason, currentTime);
					LiveRoomApi.reportUser(reason, targetId, roomId, "", ReportManager.this);
				}
			});
	}
	
	
	public void reportTarget(Context context, final int targetType, final String targetId) {
		LogUtils.logDebug(TAG, "targetType" + targetType + "||| targetId = " + targetId);
		final CustomDialog dialog = new CustomDialog(context);
		Resources res = context.getResources();
		String[] items = new String[] {res.getString(R.string.report_pornography),
				res.getString(R.string.report_violence),
				res.getString(R.string.report_harassment),
				res.getString(R.string.report_fraud),
				res.getString(R.string.report_others)};
		// Kept apart from selectedReason so a target dialog does not disturb a room dialog's pick.
		selectedTargetReason = -1;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				selectedTargetReason = which;
				dialog.setPositiveClickable(true);
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setListTitle(res.getString(R.string.report));
		dialog.setPositiveClickable(false);
		// With a title, positions run 1 to 5 as in reportRoom, but the list order differs:
		// violence is 2, harassment 3 and fraud 4.
		dialog.setSingleChoiceItemsWithTitle(items, -1, true);
		dialog.setNegativeListener(listener);
		dialog.setPositiveButton(R.string.submit, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String reason = "";
				switch(selectedTargetReason) {
				case 1:
					reason = "PORNOGRAPHIC";
					break;
				case 2:
					reason = "VIOLENCE";
					break;
				case 3:
					reason = "HARASS";
					break;
				case 4:
					reason = "SWINDLE";
					break;
				case 5:
					reason = "OTHERS";
					break;
				default:
					return;
					}

				long currentTime = System.currentTimeMillis();
				if (lastReportTimes.containsKey(targetId + reason) && Math.abs(currentTime - lastReportTimes.get(targetId + reason)) < 60000) {
					ErrorHandler.showToast(R.string.report_repeat);
					return;
				}
				lastReportTimes.put(targetId + reason, currentTime);
				//report video
				ReportInfo.VideoReportRequest request = new ReportInfo.VideoReportRequest(targetType);
				request.withTargetId(targetId);
				// The raw position 1 to 5, not the reason string, is sent as the report type.
				request.withType(selectedTargetReason);
				// Outcome is only toasted; no analytics event and no lastReportCode are recorded
				// for target reports.
				VideoInteractionApi.reportAccusation(request.build(), new ErrorCallback() {
					@Override
					public void onComplete() {
						ToastUtils.showToastRes(R.string.success);
					}
					@Override
					public void onError(int errorCode, String errorMessage) {
						ToastUtils.showToastRes(R.string.fail);
					}
				});
			}
		});
	}
	
	public void reportRoomWithCallback(Context context, String targetId, String roomId, DialogInterface.OnClickListener callback){
		LogUtils.logVerbose(TAG, "room id : " + roomId);
		final CustomDialog dialog = new CustomDialog(context);
		Resources res = context.getResources();
		String[] items = new String[] {res.getString(R.string.report_pornography),
				res.getString(R.string.report_advertising),
				res.getString(R.string.report_fraud),
				res.getString(R.string.report_harassment),
				res.getString(R.string.report_others)};
		selectedReason = -1;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				selectedReason = which;
				dialog.setPositiveClickable(true);
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// No list title is set here, so positions start at 0 and the cases below run 0 to 4 for
		// the same five reasons.
		dialog.setPositiveClickable(false);
		dialog.setSingleChoiceItemsWithTitle(items, -1, true);
		dialog.setNegativeListener(listener);
		dialog.setPositiveButton(R.string.submit, new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					String reason = "";
					switch(selectedReason) {
					case 0:
						reason = "PORNOGRAPHIC";
						lastReportCode = "1";
						break;
					case 1:
						reason = "ADV";
						lastReportCode = "2";
						break;
					case 2:
						reason = "SWINDLE";
						lastReportCode = "3";
						break;
					case 3:
						reason = "HARASS";
						lastReportCode = "4";
						break;
					case 4:
						reason = "OTHERS";
						lastReportCode = "5";
						break;
					default:
						return;
					}
					
					long currentTime = System.currentTimeMillis();
					if (lastReportTimes.containsKey(targetId+reason) && Math.abs(currentTime - lastReportTimes.get(targetId+reason)) < 60000){
						ErrorHandler.showToast(R.string.report_repeat);
						return;
					}
					lastReportTimes.put(targetId+reason, currentTime);
					// With reportByCallback set, callback must be non-null; it receives the dialog
					// and the zero-based position and no API call is made, though the throttle
					// entry is already recorded.
					if(AppConfig.reportByCallback){
						callback.onClick(dialog, selectedReason);
					} else {
						LiveRoomApi.reportUser(reason, targetId, roomId, "", ReportManager.this);
					}
				}
			});
	}
}
