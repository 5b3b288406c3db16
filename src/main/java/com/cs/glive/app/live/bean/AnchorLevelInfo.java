/*
 * Holds an anchor's current-level and next-level progress as built from a JSON object. fromJson
 * reads each key with org.json's opt getters, so absent keys become 0 or an empty string instead
 * of failing. It hands both task arrays to parseTaskMap, which turns them into maps from task type
 * to integer value. Because parseTaskMap returns a new map even for a missing array, both task
 * fields are non-null after fromJson. The titles and the next level have setters but no getters
 * here.
 */
package com.cs.glive.app.live.bean;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnchorLevelInfo {
	
	private int currentAnchorLevel;
	private String currentHonoursTitle;
	private long currentLevelExperience;
	private int continueLiveDays;
	private long lastContinueLiveTime;
	/**
	 * Raw Map whose keys are task type strings and whose values are the Integer values built by
	 * parseTaskMap, so callers must cast.
	 */
	private Map currentLevelTask;
	private int nextAnchorLevel;
	private String nextHonoursTitle;
	private long nextLevelExperience;
	private Map nextLevelTask;

	public int getCurrentAnchorLevel() {
		return currentAnchorLevel;
	}

	public void setCurrentAnchorLevel(int currentAnchorLevel) {
		this.currentAnchorLevel = currentAnchorLevel;
	}

	public void setCurrentHonoursTitle(String currentHonoursTitle) {
		this.currentHonoursTitle = currentHonoursTitle;
	}

	public long getCurrentLevelExperience() {
		return currentLevelExperience;
	}

	public void setCurrentLevelExperience(long currentLevelExperience) {
		this.currentLevelExperience = currentLevelExperience;
	}

	public int getContinueLiveDays() {
		return continueLiveDays;
	}

	public void setContinueLiveDays(int continueLiveDays) {
		this.continueLiveDays = continueLiveDays;
	}

	public Map getCurrentLevelTask() {
		return currentLevelTask;
	}

	public void setCurrentLevelTask(Map currentLevelTask) {
		this.currentLevelTask = currentLevelTask;
	}

	public void setNextAnchorLevel(int nextAnchorLevel) {
		this.nextAnchorLevel = nextAnchorLevel;
	}

	public void setNextHonoursTitle(String nextHonoursTitle) {
		this.nextHonoursTitle = nextHonoursTitle;
	}

	public long getNextLevelExperience() {
		return nextLevelExperience;
	}

	public void setNextLevelExperience(long nextLevelExperience) {
		this.nextLevelExperience = nextLevelExperience;
	}

	public Map getNextLevelTask() {
		return nextLevelTask;
	}

	public void setNextLevelTask(Map nextLevelTask) {
		this.nextLevelTask = nextLevelTask;
	}

	public long getLastContinueLiveTime() {
		return lastContinueLiveTime;
	}

	public void setLastContinueLiveTime(long lastContinueLiveTime) {
		this.lastContinueLiveTime = lastContinueLiveTime;
	}

	/**
	 * The argument must be non-null: every field is read straight from it, so a null object throws
	 * NullPointerException on the first optInt call.
	 */
	public static AnchorLevelInfo fromJson(JSONObject jsonObject) {
		AnchorLevelInfo anchorLevelInfo = new AnchorLevelInfo();
		anchorLevelInfo.setCurrentAnchorLevel(jsonObject.optInt("current_anchor_level"));
		anchorLevelInfo.setCurrentHonoursTitle(jsonObject.optString("current_honours_title"));
		anchorLevelInfo.setCurrentLevelExperience(jsonObject.optLong("current_level_experience"));
		anchorLevelInfo.setContinueLiveDays(jsonObject.optInt("continue_live_days"));
		anchorLevelInfo.setLastContinueLiveTime(jsonObject.optLong("last_continue_live_time"));
		anchorLevelInfo.setCurrentLevelTask(parseTaskMap(jsonObject.optJSONArray("current_level_task")));
		anchorLevelInfo.setNextAnchorLevel(jsonObject.optInt("next_anchor_level"));
		anchorLevelInfo.setNextHonoursTitle(jsonObject.optString("next_honours_title"));
		anchorLevelInfo.setNextLevelExperience(jsonObject.optLong("next_level_experience"));
		anchorLevelInfo.setNextLevelTask(parseTaskMap(jsonObject.optJSONArray("next_level_task")));
		return anchorLevelInfo;
	}

	/**
	 * Walks the array in order and keeps one entry per task type, so a repeated type is
	 * overwritten by the later element: [{task_type:a,value:3},{task_type:a,value:5}] gives {a=5}.
	 * Elements that are not objects are skipped, and a missing value becomes 0.
	 */
	public static Map parseTaskMap(JSONArray jsonArray) {
		Map<String, Integer> map = new HashMap();
		if (jsonArray != null) {
			JSONObject jsonObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					String task = jsonObject.optString("task_type");
					int value = jsonObject.optInt("value");
					// Entries without a task type are dropped rather than stored under an empty
					// key.
					if (!TextUtils.isEmpty(task)) {
						map.put(task, value);
					}
				}
			}
		}
		return map;
	}

}
