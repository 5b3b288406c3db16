/*
 * Pages nearby short videos through ShortVideoApi.loadNearby, using the shared loader flow.
 * loadMore calls load with the cursor, and the callback checks the request cursor. An accepted
 * page advances the cursor and is dispatched to the listener.
 */
package com.cs.glive.app.shortvideo.play.loader;

import com.cs.glive.api.ShortVideoApi;
import com.cs.glive.app.callback.ShortVideoCallback;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;

import java.util.List;

public class NearbyVideoLoader extends VideoLoader<ShortVideoInfo> implements ShortVideoCallback
{
	public NearbyVideoLoader(long cursor, ShortVideoInfo video, List<ShortVideoInfo> videos)
	{
		super(cursor, video, videos);
	}

	@Override
	public void load(long cursor, int pageSize)
	{
		ShortVideoApi.loadNearby(cursor, pageSize, this);
	}

	@Override
	public void onVideoListLoaded(List<ShortVideoInfo> videos, long requestCursor, long resultCursor, int pageSize)
	{
		// Ignores any response not issued for the current cursor, such as a late reply to an
		// earlier request, so pages are not dispatched out of order or twice.
		if (cursor != requestCursor)
		{
			return;
		}
		// Advance before dispatching so that a loadMore triggered by the listener starts from the
		// new cursor.
		cursor = resultCursor;
		dispatch(videos);
	}

	@Override
	public void onError(int errorCode, String errorMessage, long reqKey)
	{

	}
}
