/*
 * Pages a user-related video list, choosing the ShortVideoApi call from mode and from whether
 * keyword identifies the signed-in user. Mode 1 with the current user loads loadMine, and mode 1
 * with another user loads loadOtherUserVideos with keyword. Mode 2 loads loadLiked. Every result
 * goes through the shared cursor check before dispatch.
 */
package com.cs.glive.app.shortvideo.play.loader;

import com.cs.glive.api.ShortVideoApi;
import com.cs.glive.app.callback.ShortVideoCallback;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;

import java.util.List;

public class UserVideoLoader extends VideoLoader<ShortVideoInfo> implements ShortVideoCallback
{
	/**
	 * Selects the request: 1 loads a user's own videos, and 2 loads liked videos. Any other value
	 * makes load send nothing.
	 */
	private int mode;

	/**
	 * Passed to UserProfile.isCurrentUser and, for other users, to loadOtherUserVideos as the user
	 * whose videos are listed.
	 */
	private String keyword;

	/**
	 * True when UserProfile reports keyword as the current user. It is computed once in the
	 * constructor, so a later account change does not switch the request.
	 */
	private boolean cached;

	public UserVideoLoader(int mode, String keyword, long cursor, ShortVideoInfo video, List<ShortVideoInfo> videos)
	{
		super(cursor, video, videos);
		this.mode = mode;
		this.keyword = keyword;
		this.cached = com.cs.glive.common.level.UserProfile.getInstance().isCurrentUser(this.keyword);
	}

	@Override
	public void load(long cursor, int pageSize)
	{
		// Each branch asks for 20 items regardless of the pageSize argument. With mode 1 and
		// keyword equal to the signed-in user, loadMine is called; otherwise loadOtherUserVideos
		// receives keyword.
		if (mode == 1)
		{
			if (cached)
			{
				ShortVideoApi.loadMine(cursor, 20,this);
			}
			else
			{
				ShortVideoApi.loadOtherUserVideos(cursor, 20, keyword,this);
			}
		}
		else if (mode == 2)
		{
			ShortVideoApi.loadLiked(cursor, 20,this);
		}
	}

	@Override
	public void onVideoListLoaded(List<ShortVideoInfo> videos, long requestCursor, long resultCursor, int pageSize)
	{
		// A stale reply, whose request cursor differs from the current cursor, is dropped without
		// touching state.
		if (cursor != requestCursor)
		{
			return;
		}
		cursor = resultCursor;
		dispatch(videos);
	}

	@Override
	public void onError(int errorCode, String errorMessage, long reqKey)
	{

	}
}
