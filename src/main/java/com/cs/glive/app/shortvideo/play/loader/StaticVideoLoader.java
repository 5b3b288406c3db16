/*
 * Fixed-list loader: it wraps an already known video list with no server paging. hasMore is false,
 * so loadMore never reaches load.
 */
package com.cs.glive.app.shortvideo.play.loader;

import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;

import java.util.List;

public class StaticVideoLoader extends VideoLoader<ShortVideoInfo>
{
	public StaticVideoLoader(ShortVideoInfo video, List<ShortVideoInfo> videos)
	{
		// Cursor 0 is passed only because the base constructor needs one; hasMore ignores it here.
		super(0, video, videos);
	}

	@Override
	public void load(long cursor, int pageSize)
	{

	}

	@Override
	public boolean hasMore()
	{
		return false;
	}
}
