/*
 * Turns either live rooms or hosts into list items tagged with a view type: 1 for a plain live
 * room, 2 for a recommended room with a follow button, 3 for a recommended host, plus an optional
 * loading footer. createItemViewHolder maps each view type to a holder class. bindItem dispatches
 * on both the holder class and the data class, and each bind also reports statistics using
 * pageSource and sourceTag. Binding the loading footer asks the load listener for the next page. A
 * follow tap goes to FollowApi with this adapter as the callback, and onFollowChanged writes the
 * result into the matching RoomBean and redraws.
 */
package com.cs.glive.app.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.api.FollowApi;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.app.live.holder.LoadingHolder;
import com.cs.glive.app.shortvideo.common.file.VideoFileHelper;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FollowingListAdapter extends BaseLiveAdapter implements FollowApi.FollowListener
{

	/**
	 * Kept only so onFollowChanged can find rooms by anchor id; setAnchors leaves it unchanged, so
	 * it still holds the last room list.
	 */
	private List<RoomBean> rooms;

	private Context context;
	/**
	 * Both pageSource and sourceTag are passed to every statistics call, and pageSource is also
	 * passed to every LivePlayerActivity launch.
	 */
	private String pageSource;
	private String sourceTag;

	public FollowingListAdapter(Context context, String pageSource, String sourceTag)
	{
		this.context = context;
		this.pageSource = pageSource;
		this.sourceTag = sourceTag;
	}

	private boolean recommendStyle = false;

	/**
	 * Rebuilds items in place without notifying the adapter, so the caller must refresh the view
	 * after this call.
	 */
	public void setRooms(List<RoomBean> rooms, boolean showLoading, boolean recommendStyle)
	{
		this.rooms = rooms;
		this.recommendStyle = recommendStyle;
		if (items == null)
		{
			items = new ArrayList<>();
		} else
		{
			items.clear();
		}
		// A null or empty list leaves items empty with no footer, even when showLoading is true;
		// for example, setRooms(empty, true, false) yields zero rows.
		if (rooms != null && !rooms.isEmpty())
		{
			for (RoomBean room : rooms)
			{
				// 2: recommended room with follow button, 1: live room
				items.add(createItem(recommendStyle ? 2 : 1, room));
			}
			if (showLoading)
			{
				items.add(createLoadingItem());
			}
		}
	}

	/**
	 * Same as setRooms, but for host entries; the rooms field is not touched.
	 */
	public void setAnchors(List<LiveUserInfo> anchors, boolean showLoading, boolean recommendStyle)
	{
		this.recommendStyle = recommendStyle;
		if (items == null)
		{
			items = new ArrayList<>();
		} else
		{
			items.clear();
		}
		if (anchors != null && !anchors.isEmpty())
		{
			for (LiveUserInfo anchor : anchors)
			{
				// 3: recommended host, 1: live room
				items.add(createItem(recommendStyle ? 3 : 1, anchor));
			}
			if (showLoading)
			{
				items.add(createLoadingItem());
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType)
	{
		// 1002: loading footer
		if (viewType == 1002)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
			// The footer gets a fixed width and fills the parent's height.
			view.getLayoutParams().width = com.gau.go.gostaticsdk.f.b.a(76.0F);
			view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			return new LoadingHolder(view);
		} else if (viewType == 1)
		{
			return new LiveRoomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.following_item_live, parent, false));
		} else if (viewType == 2)
		{
			return new RecommendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.following_item_recommend_live, parent, false));
		} else if (viewType == 3)
		{
			return new AnchorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_recommend_host, parent, false));
		}
		// Any other view type gets no holder.
		return null;
	}

	/**
	 * Returns true only when a data row was bound; the loading footer and any holder that does not
	 * match its data return false.
	 */
	@Override
	public boolean bindItem(RecyclerView.ViewHolder holder, ListItem item, int position)
	{
		boolean binded = true;
		if (holder instanceof LiveRoomViewHolder && item.getData() != null && item.getData() instanceof RoomBean)
		{
			bindRoomItem((LiveRoomViewHolder)holder, (RoomBean)item.getData(), position);
		} else if (holder instanceof RecommendViewHolder && item.getData() != null && item.getData() instanceof RoomBean)
		{
			bindFollowItem((RecommendViewHolder)holder, (RoomBean)item.getData(), position);
		} else if (holder instanceof AnchorViewHolder && item.getData() != null && item.getData() instanceof LiveUserInfo)
		{
			bindAnchorItem((AnchorViewHolder)holder, (LiveUserInfo)item.getData(), position);
		} else if (holder instanceof LoadingHolder)
		{
			((LoadingHolder)holder).resetLoading();
			// Each time the footer is bound, its spinner is reset and the listener's onLoadMore is
			// called with 1, so scrolling the footer back into view requests again.
			if (getLoadListener() != null)
			{
				getLoadListener().onLoadMore(1);
			}
			binded = false;
		} else
		{
			binded = false;
		}
		return binded;
	}

	private void bindAnchorItem(AnchorViewHolder anchorViewHolder, final LiveUserInfo anchor, final int postion)
	{
		// Called on every bind for this host, with the page source and tag.
		anchor.reportFollowOnce(pageSource, sourceTag);
		String headPic = anchor.getAvatar();
		// The placeholder depends on the position and the corner radius comes from
		// rounded_corners_r; room rows use a circular default instead.
		ImageLoader.loadRoundedImageWithMargin(context, headPic, VideoFileHelper.getDefaultBackgroundRes(postion),
				anchorViewHolder.avatarView, context.getResources().getDimensionPixelSize(R.dimen.rounded_corners_r), 0);
		anchorViewHolder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				anchor.openProfile(context, pageSource, sourceTag);
			}
		});
		anchorViewHolder.hostNameView.setText(anchor.getName());
	}

	private void bindRoomItem(LiveRoomViewHolder roomViewHolder, final RoomBean room, int postion)
	{
		room.uploadOpStatistics(pageSource, sourceTag);
		String headPic = room.getHeadPic();
		// The ring alternates by position: even positions get circle_living_1 and odd ones
		// circle_living_2, so position 3 gets circle_living_2.
		roomViewHolder.avatarLayout.setBackgroundResource(postion % 2 == 0 ? R.drawable.circle_living_1 : R.drawable.circle_living_2);
		ImageLoader.loadRoundedImageWithMargin(context, headPic, R.drawable.circle_avatar_default, roomViewHolder.avatarView,
				com.gau.go.gostaticsdk.f.b.a(26.0F), 0);
		roomViewHolder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// An offline live room is opened by its room id with the flag false; otherwise the
				// RoomBean itself is passed with the flag true.
				if (room.isOfflineLive())
				{
					LivePlayerActivity.launch(context, null, room.getRoomId(), pageSource, false);
				} else
				{
					LivePlayerActivity.launch(context, room, null, pageSource, true);
				}
			}
		});
		roomViewHolder.hostNameView.setText(room.getAnchorName());
		ImageLoader.loadImage(context,room.getUserAnchorTitleIcon(),roomViewHolder.titleIcon);
	}

	private void bindFollowItem(RecommendViewHolder roomViewHolder, final RoomBean room, int postion)
	{
		room.uploadOpStatistics(pageSource, sourceTag);
		String headPic = room.getHeadPic();
		ImageLoader.loadRoundedImageWithMargin(context, headPic, VideoFileHelper.getDefaultBackgroundRes(postion),
				roomViewHolder.avatarView, context.getResources().getDimensionPixelSize(R.dimen.rounded_corners_r), 0);
		roomViewHolder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				LivePlayerActivity.launch(context, room, null, pageSource, true);
			}
		});
		roomViewHolder.hostNameView.setText(room.getAnchorName());

		// The button shows the follow state held in the RoomBean; it changes only after
		// onFollowChanged updates the bean and the rows are redrawn.
		if (room.isFollowAnchor())
		{
			roomViewHolder.followButton.setText(R.string.followed);
			roomViewHolder.followButton.setBackgroundResource(R.drawable.btn_bg_followed);
		} else
		{
			roomViewHolder.followButton.setText(R.string.btn_follow);
			roomViewHolder.followButton.setBackgroundResource(R.drawable.btn_bg_follow);
		}
		roomViewHolder.followButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Taps that ActionThrottle rejects are dropped, with no event sent and no request
				// made.
				if (!ActionThrottle.getInstance().tryAcquire())
				{
					return;
				}
				// The event name follows the state before the toggle: an anchor already followed
				// sends the cancel event, otherwise the follow event.
				EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(room.isFollowAnchor() ? "c000_follow_like_cancel" : "c000_follow_like_follow").setTarget(room.getAnchorId()));
				// Asks for the opposite of the current state; the local flag is not changed here.
				FollowApi.setFollowing(!room.isFollowAnchor(), room.getAnchorId(), FollowingListAdapter.this);
			}
		});
	}

	@Override
	public void setRelativeFail(int relativeState)
	{

	}

	/**
	 * Updates the first room whose anchor id matches, redraws the whole list and stops; the
	 * reported isFollowing is applied whatever isFail says.
	 */
	@Override
	public void onFollowChanged(String anchorId, boolean isFollowing, boolean isFail)
	{
		if (rooms == null)
		{
			return;
		}
		for (RoomBean room : rooms)
		{
			// Each room in the list needs a non-null anchor id for this comparison.
			if (room.getAnchorId().equals(anchorId))
			{
				room.setFollowAnchor(isFollowing);
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Row for view type 2: avatar, host name and a follow button.
	 */
	class RecommendViewHolder extends RecyclerView.ViewHolder
	{
		public ImageView avatarView;
		public TextView hostNameView;
		public TextView followButton;

		public RecommendViewHolder(View itemView)
		{
			super(itemView);
			avatarView = (ImageView)itemView.findViewById(R.id.icon_avatar);
			hostNameView = (TextView)itemView.findViewById(R.id.text_host);
			followButton = (TextView) itemView.findViewById(R.id.follow_btn);
		}
	}


	/**
	 * Row for view type 3, a recommended host.
	 */
	class AnchorViewHolder extends RecyclerView.ViewHolder
	{
		public ImageView avatarView;
		public TextView hostNameView;
		public View avatarLayout;

		public AnchorViewHolder(View itemView)
		{
			super(itemView);
			avatarView = (ImageView)itemView.findViewById(R.id.icon_avatar);
			hostNameView = (TextView)itemView.findViewById(R.id.text_host);
			avatarLayout = itemView.findViewById(R.id.layout_avatar);
		}
	}

	/**
	 * Row for view type 1, a live room; avatarLayout carries the alternating ring background.
	 */
	class LiveRoomViewHolder extends RecyclerView.ViewHolder
	{
		public ImageView avatarView;
		public TextView hostNameView;
		public View avatarLayout;
		public ImageView titleIcon;

		public LiveRoomViewHolder(View itemView)
		{
			super(itemView);
			avatarView = (ImageView)itemView.findViewById(R.id.icon_avatar);
			hostNameView = (TextView)itemView.findViewById(R.id.text_host);
			avatarLayout = itemView.findViewById(R.id.layout_avatar);
			titleIcon = (ImageView)itemView.findViewById(R.id.title_icon);
		}
	}

}
