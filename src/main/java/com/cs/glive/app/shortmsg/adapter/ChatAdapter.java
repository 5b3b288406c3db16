/*
 * Shows a list of users in a RecyclerView, one row per user, with an optional loading row after
 * the last user. The row count and the row type both depend on items.size(). When showLoading is
 * on, the count grows by one, and the position equal to items.size() gets type 0, which builds a
 * LoadingHolder. Every other position builds a FollowHolder, which fills in the avatar, title
 * icon, name, gender and levels from a LiveUserInfo and opens a one-to-one chat on tap. The list
 * is held by reference, not copied.
 */
package com.cs.glive.app.shortmsg.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.app.live.holder.LoadingHolder;
import com.cs.glive.app.shortmsg.ui.ChatActivity;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.AnchorLevelView;
import com.cs.glive.view.GenderImageView;
import com.cs.glive.view.LevelTextView;
import com.tencent.TIMConversationType;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter {
    /**
     * Used by the inner FollowHolder both to load images and to start the chat screen.
     */
    private Context context;
    private List<LiveUserInfo> items;
    /**
     * When true, getItemCount reports one extra row for the loading footer; it starts false, so
     * the footer stays hidden until setShowLoading(true).
     */
    private boolean showLoading;

    public ChatAdapter(Context context, List<LiveUserInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 comes only from getItemViewType, for the position just past the last user, which
        // is the loading footer.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            view.setBackgroundColor(ContextCompat.getColor(parent.getContext(),R.color.colorBackground));
            return new LoadingHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_follow_chat, parent, false);
            return new FollowHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has nothing to bind, so only FollowHolder rows read from items; this
        // also keeps items.get from being called with position equal to items.size().
        if (holder instanceof FollowHolder) {
            ((FollowHolder) holder).bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 users with showLoading true give 4 rows, with positions 0 to 2 for users and
        // 3 for the footer.
        if (showLoading) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position items.size() only exists when the footer is counted, so it alone maps to type
        // 0, and every user row maps to type 1.
        if (position == items.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        // Refreshes every row, because showing or hiding the footer changes both the row count and
        // the type of the last position.
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one user row, looked up once at inflation so that bind can reuse them
     * each time the row is recycled.
     */
    public class FollowHolder extends RecyclerView.ViewHolder{
        View rootView;
        ImageView headImage;
        ImageView anchorTitleIcon;
        ImageView followIcon;
        TextView nameText;
        GenderImageView genderView;
        LevelTextView levelView;
        AnchorLevelView anchorLevelView;

        public FollowHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            headImage = (ImageView) itemView.findViewById(R.id.iv_follow_each_head);
            anchorTitleIcon = (ImageView) itemView.findViewById(R.id.iv_follow_each_anchor_title);
            followIcon = (ImageView) itemView.findViewById(R.id.iv_follow_each);
            nameText = (TextView) itemView.findViewById(R.id.tv_follow_each_name);
            genderView = (GenderImageView) itemView.findViewById(R.id.iv_follow_each_sex);
            levelView = (LevelTextView) itemView.findViewById(R.id.tv_follow_each_level);
            anchorLevelView = (AnchorLevelView) itemView.findViewById(R.id.tv_follow_each_anchor_level);
        }

        public void bind(final LiveUserInfo user) {
            // The avatar is loaded rounded, with 40dp converted to pixels, and falls back to the
            // default circle drawable.
            ImageLoader.loadRoundedObjectImage(context, user.getAvatar(), R.drawable.circle_avatar_default, headImage, com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(40.0f));
            ImageLoader.loadImage(context, user.getTitleIcon(), anchorTitleIcon);
            nameText.setText(user.getName());
            genderView.setGender(user.getGender());
            levelView.setLevel(user.getLevel());
            anchorLevelView.setLevel(user.getAnchorLevel());
            // A fresh listener is set on every bind, so a recycled row opens the chat for the user
            // it now shows, not one bound earlier.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a C2C (one-to-one) conversation keyed by the user's getId2 value and
                    // titled with the user's name; the last two arguments are fixed values.
                    ChatActivity.start(context, TIMConversationType.C2C, user.getId2(), user.getName(), 1, "4");
                }
            });
        }
    }
}
