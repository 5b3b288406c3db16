/*
 * Builds a live room's state in two passes. fromJson creates a fresh instance from the room
 * payload: the token, the contribute value, the live_room object with its stream URLs, counters,
 * admins and union-live data, and the multi-client link-mic state. mergeFromJson then layers a
 * second payload onto that same instance: viewer flags, ranking activities, PK data, virtual
 * items, switches, equipped privileges and schedule. Both passes also write into app-wide
 * singletons (UserProfile, ActTaskManager, ItemCacheManager), so parsing has global side effects.
 * The schedule is stored only when roomBean already exists, which means it depends on fromJson
 * having found a live_room object first.
 */
package com.cs.glive.app.live.bean;

import android.text.TextUtils;

import com.cs.glive.app.act.pk.PkActivityData;
import com.cs.glive.app.act.template.ActTemplateInfo;
import com.cs.glive.app.live.bean.linkmic.LinkMicRoomBean;
import com.cs.glive.app.multiunion.common.a.UnionRoomState;
import com.cs.glive.app.weeklystar.WeeklyStarBean;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.manager.ActTaskManager;
import com.cs.glive.manager.ItemCacheManager;
import com.cs.glive.manager.PrivilegeManager;
import com.cs.glive.utils.GsonUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveRoomDetail {
	private RoomBean roomBean;
	private String tranAuthToken;
	private boolean linkMicOn;
	private long praiseNum;
	private long memberNum;
	private long anchorDiamondNum;
	private long goldCoinNum;
	private long contributeValue;
	/**
	 * Stays null when the payload has no administrator_ids array.
	 */
	private ArrayList<String> administratorIds;
	private String guardianUserId;
	/**
	 * Starts at 0. mergeFromJson overwrites it on every call, with 0 when the key is missing.
	 */
	private int chattingForbiddanceDuration = 0;
	private boolean followingAnchor;
	private boolean supportStickerGift;
	private WeeklyStarBean weeklyStarActivity;
	private List<ActTemplateInfo> rankingsActivities;
	private String screenStickerDrawable;
	private String screenStickerText;
	private PkActivityData pkActivity;
	private boolean unionLive;// 是否为连麦pk房间
	private UnionLiveInfo unionLiveInfo;
	private UnionRoomState multiClientLinkMic;//是否为多客户端连麦pk房间
	private UserAnchorIssueTitleBean userAnchorIssueTitle;
	private boolean anniversaryGiftEntranceSwitch;// 周年庆送礼活动入口开关
	private boolean redEnvelopeSwitch;// 红包开关

	public boolean isLinkMicOn() {
		return linkMicOn;
	}

	public void setLinkMicOn(boolean linkMicOn) {
		this.linkMicOn = linkMicOn;
	}

	public boolean isFollowingAnchor() {
		return followingAnchor;
	}
	
	public void setFollowingAnchor(boolean followingAnchor) {
		this.followingAnchor = followingAnchor;
	}
	
	public RoomBean getRoomBean() {
		return roomBean;
	}

	public void setRoomBean(RoomBean roomBean) {
		this.roomBean = roomBean;
	}

	public String getTranAuthToken() {
		return tranAuthToken;
	}

	public long getPraiseNum() {
		return praiseNum;
	}

	public long getMemberNum() {
		return memberNum;
	}

	public long getAnchorDiamondNum() {
		return anchorDiamondNum;
	}
	
	public long getContributeValue() {
		return contributeValue;
	}

	public ArrayList<String> getAdministratorIds() {
		return administratorIds;
	}

	public void setChattingForbiddanceDuration(int chattingForbiddanceDuration){
		this.chattingForbiddanceDuration = chattingForbiddanceDuration;
	}

	public int getChattingForbiddanceDuration() {
		return chattingForbiddanceDuration;
	}
	
	public boolean isSupportStickerGift() {
		return supportStickerGift;
	}
	
	public String getGuardianUserId() {
		return guardianUserId;
	}

	public void setSupportStickerGift(boolean supportStickerGift) {
		this.supportStickerGift = supportStickerGift;
	}
	
	public WeeklyStarBean getWeeklyStarActivity() {
		return weeklyStarActivity;
	}
	
	public List<ActTemplateInfo> getRankingsActivities() {
		return rankingsActivities;
	}
	
	public String getScreenStickerDrawable() {
		return screenStickerDrawable;
	}

	public void setScreenStickerDrawable(String screenStickerDrawable) {
		this.screenStickerDrawable = screenStickerDrawable;
	}

	public String getScreenStickerText() {
		return screenStickerText;
	}

	public void setScreenStickerText(String screenStickerText) {
		this.screenStickerText = screenStickerText;
	}

	public UnionLiveInfo getUnionLiveInfo() {
		return unionLiveInfo;
	}

	public void setUnionLiveInfo(UnionLiveInfo unionLiveInfo) {
		this.unionLiveInfo = unionLiveInfo;
	}

	public PkActivityData getPkActivity() {
		return pkActivity;
	}

	public void setUnionLive(boolean unionLive) {
		this.unionLive = unionLive;
	}
	
	public UnionRoomState getMultiClientLinkMic() {
		return multiClientLinkMic;
	}
	
	public void setMultiClientLinkMic(UnionRoomState multiClientLinkMic) {
		this.multiClientLinkMic = multiClientLinkMic;
	}

	public long getGoldCoinNum() {
		return goldCoinNum;
	}

	public void setUserAnchorIssueTitle(UserAnchorIssueTitleBean userAnchorIssueTitle) {
		this.userAnchorIssueTitle = userAnchorIssueTitle;
	}

	public void setAnniversaryGiftEntranceSwitch(boolean anniversaryGiftEntranceSwitch) {
		this.anniversaryGiftEntranceSwitch = anniversaryGiftEntranceSwitch;
	}

	public boolean isAnniversaryGiftEntranceSwitch() {
		return anniversaryGiftEntranceSwitch;
	}

	public boolean isRedEnvelopeSwitch() {
		return redEnvelopeSwitch;
	}

	/**
	 * Maps an item type string to the equipped privilege item. Gson uses the key mEquippedItem.
	 * mergeFromJson replaces the whole map with the result of PrivilegeManager.parseEquippedMap.
	 */
	@SerializedName("mEquippedItem")
	protected HashMap<String, PrivilegeItem> equippedItems = new HashMap<>();

	public void setEquippedItems(HashMap<String, PrivilegeItem> equippedItems) {
		this.equippedItems = equippedItems;
	}

	/**
	 * Returns "" when the map is null or has no avatar decoration entry, so callers never receive
	 * null from this path.
	 */
	public String getAvatarDecorationId () {
		PrivilegeItem item = null;
		if (equippedItems != null)
			item =  equippedItems.get(PrivilegeItem.ItemType.AVATAR_DECORATION.getType());
		return (item == null ? "" : item.getId());
	}

	/**
	 * A null json returns an instance with every field at its default and skips all singleton
	 * updates.
	 */
	public static LiveRoomDetail fromJson(JSONObject json) {
		LiveRoomDetail liveRoomDetail = new LiveRoomDetail();

		if (json == null) {
			return liveRoomDetail;
		}

		liveRoomDetail.tranAuthToken = json.optString("tran_auth_token");
		liveRoomDetail.contributeValue = json.optLong("contribute_value");

		// The contribute value is also handed to UserProfile as its last sync time. This happens
		// before the live_room check, so it runs even when the room object is missing.
		UserProfile.getInstance().setLastSyncTime(liveRoomDetail.contributeValue);

		JSONObject roomObject = json.optJSONObject("live_room");
		// attach_info is read up front but used only inside the room branch below.
		JSONObject attachInfo = roomObject != null ? roomObject.optJSONObject("attach_info") : null;
		if (roomObject != null) {
			RoomBean roomBean = new RoomBean();

			roomBean.setStatus(roomObject.optString("status"));
			roomBean.setAnchorId(roomObject.optString("anchor_id"));
			roomBean.setAnchorName(roomObject.optString("anchor_name"));
			roomBean.setHeadPic(roomObject.optString("anchor_headpic"));
			roomBean.setCoverUrl(roomObject.optString("frontcover"));
			roomBean.setGroupId(roomObject.optString("group_id"));
			roomBean.setStartTime(roomObject.optLong("start_time"));
			roomBean.setRtmpUrl(roomObject.optString("play_rtmp_url"));
			roomBean.setFlvUrl(roomObject.optString("play_flv_url"));
			roomBean.setHlsUrl(roomObject.optString("play_hls_url"));
			roomBean.setLinkMic(roomObject.optBoolean("link_mic"));
			roomBean.setRoomType(roomObject.optString("room_type"));
			roomBean.setAnchorTitleIcon(roomObject.optString("anchor_title_icon"));
			// The game info arrives as a nested JSON string and is deserialized with Gson.
			// optString gives "" when the key is missing, and the empty check then skips it.
			String gameAppInfo = roomObject.optString("live_room_game_info");
            if (!TextUtils.isEmpty(gameAppInfo)) {
                roomBean.setGameAppInfo(GsonUtils.fromJson(gameAppInfo, GameInfo.class));
            }
			JSONArray linkMicRoomInfos = roomObject.optJSONArray("link_mic_room_infos");
			if (null != linkMicRoomInfos) {
				ArrayList<LinkMicRoomBean> linkMicRoomBeans = new ArrayList<>();
				for (int i=0; i < linkMicRoomInfos.length(); i++) {
					// The cast requires every element to be a JSON object; any other element type
					// throws ClassCastException.
					JSONObject linkMicRoomInfo = (JSONObject) linkMicRoomInfos.opt(i);
					linkMicRoomBeans.add(LinkMicRoomBean.parse(linkMicRoomInfo));
				}
				roomBean.setLinkMicRoomList(linkMicRoomBeans);
			}
			liveRoomDetail.setRoomBean(roomBean);
			liveRoomDetail.praiseNum = roomObject.optLong("praise_num");
			liveRoomDetail.memberNum =  roomObject.optLong("member_num");
			liveRoomDetail.anchorDiamondNum = roomObject.optLong("anchor_diamond_num");
			liveRoomDetail.goldCoinNum = roomObject.optLong("gold_coin_num");
			// 1: portrait, 0: landscape
			roomBean.setLiveOrientation(!roomObject.optBoolean("landscape_mode", false) ? 1 : 0);
			JSONArray administratorIds = roomObject.optJSONArray("administrator_ids");
			if (administratorIds != null) {
				ArrayList<String> managers = new ArrayList<>();
				for (int i = 0; i < administratorIds.length(); i++) {
					managers.add(administratorIds.optString(i));
				}
				liveRoomDetail.administratorIds = managers;
			}

			if (attachInfo != null) {
				liveRoomDetail.setScreenStickerDrawable(attachInfo.optString("screen_sticker_drawable"));
				liveRoomDetail.setScreenStickerText(attachInfo.optString("screen_sticker_text"));
				roomBean.setAnchorDeviceType(attachInfo.optString("dtype"));
			}
			liveRoomDetail.setUnionLive(roomObject.optBoolean("union_live"));
			// UnionLiveInfo.parse returns null when union_live_info is absent, so getUnionLiveInfo
			// can return null.
			liveRoomDetail.setUnionLiveInfo(UnionLiveInfo.parse(roomObject.optJSONObject("union_live_info")));
			
			liveRoomDetail.setUserAnchorIssueTitle(UserAnchorIssueTitleBean.parse(roomObject.optJSONObject("user_anchor_issue_title")));
		}

		// Read from the top level rather than from live_room, so it is set even when there is no
		// room object. It stays null when absent.
		JSONObject multiClient = json.optJSONObject("multi_client_link_mic");
		if(multiClient != null){
			liveRoomDetail.setMultiClientLinkMic(UnionRoomState.parse(multiClient));
		}
		return liveRoomDetail;
	}

	/**
	 * Mutates and returns the same instance passed in. A null json returns it unchanged, but a
	 * null liveRoomDetail with non-null json throws NullPointerException.
	 */
	public static LiveRoomDetail mergeFromJson(LiveRoomDetail liveRoomDetail, JSONObject json) {
		if (json == null) {
			return liveRoomDetail;
		}

		// These four values are overwritten on every merge; a missing key resets the value to 0 or
		// false instead of keeping the earlier value.
		liveRoomDetail.setChattingForbiddanceDuration(json.optInt("chatting_forbiddance_duration_time"));
		liveRoomDetail.setFollowingAnchor(json.optBoolean("following_anchor"));
		liveRoomDetail.setLinkMicOn(json.optBoolean("link_mic_on"));
		liveRoomDetail.setSupportStickerGift(json.optBoolean("support_sticker_gift"));
		// Enables or disables ranking-activity tasks app-wide, based on whether the anchor
		// supports them.
		ActTaskManager.getInstance().setTasksEnabled(json.optBoolean("anchor_support_rankings_activity"));

		JSONArray jsonArray = json.optJSONArray("rankings_activity");
		if (jsonArray != null) {
			// The list is replaced only when the array is present; otherwise the previous list is
			// kept. Null entries are skipped.
			liveRoomDetail.rankingsActivities = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					ActTemplateInfo tempInfo = ActTemplateInfo.parse(jsonObject.toString());
					liveRoomDetail.rankingsActivities.add(tempInfo);
					// Each activity's id and status are registered with ActTaskManager both as a
					// condition and as the active task state.
					ActTaskManager.getInstance().putCondition(tempInfo.getActivityId(), tempInfo.getStatus());
					ActTaskManager.getInstance().updateActiveTask(tempInfo.getActivityId(), tempInfo.getStatus());
				}
			}
		}

		JSONObject pkObject = json.optJSONObject("pk_activity");
		if (pkObject != null) {
			liveRoomDetail.pkActivity = PkActivityData.fromJson(pkObject.toString());
		}

		JSONArray vitems = json.optJSONArray("activated_vitems");
		Map<String, VirtualItemBean> itemMap = null;
		if (vitems != null) {
			int size = vitems.length();
			// Keyed by virtual item id, so an id that appears twice keeps the later entry. Items
			// that fromJson returns as null are dropped.
			itemMap = new HashMap<>(size);
			for (int i = 0; i < size; ++i) {
				VirtualItemBean item = VirtualItemBean.fromJson(vitems.optJSONObject(i));
				if (item != null) {
					itemMap.put(item.getVitemId(), item);
				}
			}
		}

		// Called on every merge. When activated_vitems is absent it passes null rather than
		// keeping the earlier cache.
		ItemCacheManager.getInstance().setItemMap(itemMap);

		liveRoomDetail.weeklyStarActivity = WeeklyStarBean.fromJson(json.optJSONObject("weekly_star_activity"));
		liveRoomDetail.guardianUserId = json.optString("guardian_user_id");
		// If the switchs object is absent, the switch values from earlier are kept. If the object
		// is present, each missing key sets its switch to false.
		JSONObject switchesObj = json.optJSONObject("switchs");
		if (switchesObj != null) {
			liveRoomDetail.anniversaryGiftEntranceSwitch = switchesObj.optBoolean("ANNIVERSARY_GIFT_ENTRANCE_SWITCH", false);
			liveRoomDetail.redEnvelopeSwitch = switchesObj.optBoolean("RED_ENVELOPE_SWITCH", false);
		}

		JSONArray equippedJson = json.optJSONArray("anchor_privilege_item_info");
		// Replaced on every merge, even when anchor_privilege_item_info is missing.
		liveRoomDetail.setEquippedItems(PrivilegeManager.parseEquippedMap(equippedJson));

		// The schedule lives on RoomBean, so it is skipped when fromJson found no live_room
		// object.
		if (null != liveRoomDetail.roomBean) {
			liveRoomDetail.roomBean.setSchedule(LivePreviewScheduleBean.parse(json.optJSONObject("schedule")));
		}
		return liveRoomDetail;
	}

}
