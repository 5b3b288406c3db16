/*
 * Base for lists of one data type M that end in a footer row. setItems wraps each element as item
 * type -100, adds either a loading item or a no-more item, then refreshes the view. Only type -100
 * gets a holder here, through createDataViewHolder. Binding casts and passes the row to the typed
 * bindItem and returns false for footers.
 */
package com.cs.glive.app.live.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class FooterListAdapter<M, VH extends RecyclerView.ViewHolder> extends BaseLiveAdapter
{
	public FooterListAdapter()
	{
	}

	/**
	 * The list passed in must not be null, because it is iterated directly.
	 */
	public void setItems(List<M> items, boolean mLoadingMore)
	{
		if (this.items != null)
		{
			this.items.clear();
		} else
		{
			this.items = new ArrayList<>();
		}
		for (M item : items)
		{
			this.items.add(createItem(-100, item));
		}

		if (mLoadingMore)
		{
			this.items.add(createLoadingItem());
		} else
		{
			this.items.add(createNoMoreItem());
		}

		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType)
	{
		if (viewType == -100)
		{
			return createDataViewHolder(parent, viewType);
		} else
		{
			return null;
		}
	}

	@Override
	public boolean bindItem(RecyclerView.ViewHolder holder, ListItem item, int position)
	{
		if (item.getType() == -100)
		{
			bindItem((VH)holder, (M)item.getData(), position);
			return true;
		}
		return false;
	}

	public abstract VH createDataViewHolder(ViewGroup parent, int viewType);

	public abstract void bindItem(VH thisHolder, M item, final int position);
}
