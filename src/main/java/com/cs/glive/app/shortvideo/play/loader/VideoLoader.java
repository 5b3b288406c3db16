/*
 * Base class for paged video lists. It owns the list being shown, a paging cursor and one
 * listener. loadMore fetches the next page only when the last item is reached and the cursor is
 * not -1. Subclasses implement load, and their callbacks set the cursor and call dispatch.
 * dispatch hands only the new page to the listener and does not add it to the held list.
 */
package com.cs.glive.app.shortvideo.play.loader;

import com.cs.glive.common.SwitchCoverProvider;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoLoader<T extends SwitchCoverProvider>
{
	/**
	 * Server paging cursor; -1 means no more pages. Subclasses overwrite it in their callbacks
	 * before dispatching.
	 */
	protected long cursor = 0;

	private List<T> videos;

	private LoadListener listener;

	/**
	 * A null list is replaced with an empty one, so getVideos never returns null. The single video
	 * is added only when the list is empty, so it acts as a seed for a fresh list. The given list
	 * is kept by reference, not copied.
	 */
	public VideoLoader(long cursor, T video, List<T> videos)
	{
		this.cursor = cursor;
		this.videos = videos;
		if (this.videos == null)
		{
			this.videos = new ArrayList<>();
		}
		if (this.videos.isEmpty() && video != null)
		{
			this.videos.add(video);
		}
	}

	public List<T> getVideos()
	{
		return videos;
	}

	public void setListener(LoadListener listener)
	{
		this.listener = listener;
	}

	public void loadMore(int position)
	{
		// Only the last index triggers a fetch. With 5 videos, position 4 loads and positions 0 to
		// 3 do nothing, provided hasMore is true.
		if (null != videos && position == videos.size() - 1 && hasMore())
		{
			load(cursor, 20);
		}
	}

	public abstract void load(long cursor, int pageSize);

	public boolean hasMore()
	{
		return -1 != cursor;
	}

	/**
	 * Passes just the received page on; appending it to getVideos is left to the listener.
	 */
	public void dispatch(List<T> videos)
	{
		if (null != listener)
		{
			listener.onLoaded(videos);
		}
	}

	public interface LoadListener<T extends SwitchCoverProvider>
	{
		void onLoaded(List<T> video);
	}
}
