/*
 * Pages a list of topics from a request that the subclass supplies, and passes each outcome to
 * registered callbacks on the main thread. refresh resets the cursor to 0, lets the subclass start
 * its own first-page work, and then asks for a page. Each response arrives in onTopicsLoaded,
 * which drops it unless it answers the current cursor, then advances the cursor and replaces or
 * extends the topic list. A cursor of -1 ends paging: hasMore turns false and loadMore does
 * nothing. Callbacks get the request's starting cursor as their token.
 */
package com.cs.glive.app.shortvideo.topic.data;

import com.cs.glive.LiveApplication;
import com.cs.glive.api.TopicApi;
import com.cs.glive.app.shortvideo.common.bean.TopicInfo;
import com.cs.glive.network.DataResult;
import com.cs.glive.network.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTopicLoader implements TopicApi.TopicListener {

	private List<TopicInfo> topics = new ArrayList<>();
	private List<ResultCallback> listeners = new ArrayList<>();
	/**
	 * Counts page requests sent since a response last moved the cursor; onTopicsLoaded resets it
	 * to 0 when the cursor changes.
	 */
	private int retryCount;
	private long cursor;
	private int total;

	public void removeListener(ResultCallback listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	public void addListener(ResultCallback listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void refresh() {
		cursor = 0;
		retryCount = 0;
		requestFirstPage();
		loadMore();
	}

	protected abstract void requestFirstPage();

	public boolean hasMore() {
		return -1 != cursor;
	}

	public void loadMore() {
		if (hasMore()) {
			// Every page asks for 10 topics, and this loader is the listener, so the response
			// comes back through onTopicsLoaded.
			requestPage(cursor, 10, this);
			// stop paging after three requests that did not move the cursor
			retryCount++;
			// For example, if each response returns nextCursor equal to the cursor it was asked
			// with, the count reaches 1, 2, 3 and the cursor is forced to -1, which ends paging.
			if (retryCount >= 3) {
				cursor = -1;
			}
		}
	}

	public abstract void requestPage(long cursor, int pageSize, TopicApi.TopicListener listener);

	@Override
	public void onTopicsLoaded(List<TopicInfo> response, long lastCursor, long nextCursor, int total) {
		// A response for a cursor that is no longer current, such as one sent before a refresh
		// reset the cursor to 0, changes nothing and notifies no one.
		if (cursor != lastCursor) {
			return;
		}
		this.total = total;
		if (cursor != nextCursor) {
			retryCount = 0;
		}

		cursor = nextCursor;
		// A response for cursor 0 replaces the list instead of extending it.
		if (lastCursor == 0) {
			topics.clear();
		}
		if (response != null && !response.isEmpty() && lastCursor != -1) {
			topics.addAll(response);
		}
		notifyResult(DataResult.SUCCESS, lastCursor);
	}

	@Override
	public void onFailure(int errorCode, String message, long token) {
		notifyResult(DataResult.FAIL, token);
	}

	protected void notifyResult(final DataResult result, final long token) {
		notifyResultOfType(result, -1, token);
	}

	protected void notifyResultOfType(final DataResult result, final int type, final long token) {
		// Listeners are read when the posted task runs on the main thread, not when the result
		// arrives.
		LiveApplication.postToMainThread(() -> {
			for (ResultCallback listener : listeners) {
				if (listener != null) {
					listener.onResult(result, type, token);
				}
			}
		});
	}

	public List<TopicInfo> getTopics() {
		return topics;
	}

	public boolean isEmpty() {
		return topics == null || topics.isEmpty();
	}
}
