/*
 * Shows admin users as RecyclerView rows, each with an avatar, a name and a delete button.
 * onCreateViewHolder hands off to createAdminHolder, which attaches the click listeners once per
 * holder. bindAdminHolder writes the row's position into its tag, and those listeners read the tag
 * back to find the user in whatever list is current. A row tap opens that user's profile, except
 * inside LivePublisherActivity. A delete tap opens a confirmation dialog whose positive button
 * passes the user to AdminDeleteListener.
 */
package com.cs.glive.app.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.activity.UserProfileActivity;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.app.live.view.AvatarLayout;
import com.cs.glive.view.dialog.CustomDialog;
import com.cs.glive.view.effect.RippleImageView;

import java.util.List;

public class AdminListAdapter extends RecyclerView.Adapter
{
	private Context context;
	/**
	 * May be null, in which case getItemCount reports 0; setAdmins swaps it and redraws every row.
	 */
	private List<LiveUserInfo> admins;
	private AdminDeleteListener listener;

	public AdminListAdapter(Context context, List<LiveUserInfo> admins, AdminDeleteListener listener)
	{
		this.context = context;
		this.admins = admins;
		this.listener = listener;
	}
	public void setAdmins(List<LiveUserInfo> admins){
		this.admins =admins;
		notifyDataSetChanged();
	}

	/**
	 * The listeners are created here, before any position is known, so they look the user up
	 * through the item view's tag instead of capturing an index.
	 */
	public AdminViewHolder createAdminHolder(ViewGroup parent, int viewType)
	{
		final AdminViewHolder holder = new AdminViewHolder(LayoutInflater.from(context).inflate(R.layout.item_admin, parent, false));
		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View view)
			{
				// In the publisher screen, tapping a row does nothing.
				if (context != null && context instanceof LivePublisherActivity)
					return;
				// The profile opens after a 250 ms delay, and the tag is read only when the
				// runnable runs.
				view.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						int position = (Integer)holder.itemView.getTag();
						LiveUserInfo liveUserInfo = admins.get(position);
						UserProfileActivity.start(view.getContext(), liveUserInfo.getId2());
					}
				}, 250);
			}
		});
		holder.deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				int position = (Integer)holder.itemView.getTag();
				final LiveUserInfo user = admins.get(position);
				if (user == null)
					return;
				// The dialog is shown first; its title and message are filled in afterwards.
				CustomDialog dialog = new CustomDialog(context);
				dialog.show();
				// The title is left empty, and the message inserts the user's name into the
				// confirmation string.
				dialog.addTitleAndMessage((CharSequence)"", (CharSequence)String.format(context.getString(R.string.admin_list_detele_confirm), user.getName()));
				dialog.setPositiveButton(R.string.confirm, new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								if (listener != null)
									listener.onAdminDelete(user);
							}
						});

			}
		});

		return holder;

	}

	/**
	 * Tags are set only when the entry is non-null.
	 */
	public void bindAdminHolder(AdminViewHolder holder, int position)
	{
		LiveUserInfo liveUserInfo = admins.get(position);
		if (liveUserInfo != null)
		{
			holder.avatar.setData(liveUserInfo);
			holder.nameText.setText(liveUserInfo.getName() == null ? "" : liveUserInfo.getName());
			holder.itemView.setTag(position);
			holder.deleteButton.setTag(position);
		}
	}

	@Override
	public int getItemCount()
	{
		if (admins != null)
		{
			return admins.size();
		}
		return 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindAdminHolder((AdminViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createAdminHolder(parent, viewType);
	}

	class AdminViewHolder extends RecyclerView.ViewHolder
	{
		AvatarLayout avatar;
		TextView nameText;
		RippleImageView deleteButton;

		public AdminViewHolder(View itemView)
		{
			super(itemView);
			avatar = (AvatarLayout)itemView.findViewById(R.id.civ_admin_avatar);
			nameText = (TextView)itemView.findViewById(R.id.tv_admin_name);
			deleteButton = (RippleImageView)itemView.findViewById(R.id.riv_delete);
		}
	}

	/**
	 * Receives the user that was confirmed in the dialog; what deletion means is left to the
	 * implementer.
	 */
	public interface AdminDeleteListener
	{
		void onAdminDelete(LiveUserInfo liveUserInfo);
	}
}
