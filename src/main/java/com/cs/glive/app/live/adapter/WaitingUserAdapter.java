/*
 * Shows a numbered queue of waiting users in one of two row layouts, fixed when the adapter is
 * built. The host layout adds accept and reject buttons that pass the row's user to a
 * WaitingListener; the other layout is display only. setWaitingUsers swaps in a new list and
 * rebinds every row; until it is called the count is 0.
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
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.common.constant.Gender;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.LevelTextView;
import com.gau.go.gostaticsdk.f.b;

import java.util.List;

public class WaitingUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Fixes the layout of every row, since the adapter has a single view type.
     */
    private boolean isAnchor;
    private List<UserInfo> waitingUsers;
    /**
     * Called from the host layout's buttons, so it must be non-null when isAnchor is true.
     */
    private WaitingListener listener;


    public WaitingUserAdapter(Context context, boolean isAnchor, WaitingListener listener) {
        this.context = context;
        this.isAnchor = isAnchor;
        this.listener = listener;
    }

    /**
     * Stores the reference as given; later changes to the same list need their own notify call.
     */
    public void setWaitingUsers(List<UserInfo> waitingUsers) {
        this.waitingUsers = waitingUsers;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType is not overridden, so viewType is ignored and isAnchor alone picks the
        // holder class.
        if (isAnchor) {
            return new AnchorViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.waiting_user_item_layout_for_anchor, parent, false));
        } else {
            return new UserViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.waiting_user_item_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Bounds-checked lookup: a null list, a position past the end or a null entry leaves the
        // row unbound.
        UserInfo waitingUser = (waitingUsers != null && waitingUsers.size() > position) ? waitingUsers.get(position) : null;

        if (waitingUser == null) {
            return;
        }

        if (holder instanceof UserViewHolder) {
            UserViewHolder userHolder = (UserViewHolder) holder;
            userHolder.levelView.setLevel(waitingUser.getLevel());
            userHolder.nameText.setText(waitingUser.getDisplayName());
            ImageLoader.loadRoundedImageWithMargin(context, waitingUser.getHeadPic(),
                    R.drawable.circle_avatar_default, userHolder.avatar, b.a(16), 0);
            // Numbering starts at 1, so position 0 shows "1".
            userHolder.indexText.setText(String.valueOf(position + 1));
            // SECRET hides the icon. Any other value shows it, with the male drawable for MALE and
            // the female drawable for everything else.
            userHolder.genderIcon.setVisibility(waitingUser.getGender() == Gender.SECRET ? View.GONE : View.VISIBLE);
            userHolder.genderIcon.setImageResource(waitingUser.getGender() == Gender.MALE ? R.drawable.ic_male : R.drawable.ic_female);
        } else if (holder instanceof AnchorViewHolder) {
            AnchorViewHolder anchorHolder = (AnchorViewHolder) holder;
            anchorHolder.levelView.setLevel(waitingUser.getLevel());
            anchorHolder.nameText.setText(waitingUser.getDisplayName());
            ImageLoader.loadRoundedImageWithMargin(context, waitingUser.getHeadPic(),
                    R.drawable.circle_avatar_default, anchorHolder.avatar, b.a(16), 0);
            anchorHolder.indexText.setText(String.valueOf(position + 1));
            anchorHolder.genderIcon.setVisibility(waitingUser.getGender() == Gender.SECRET ? View.GONE : View.VISIBLE);
            anchorHolder.genderIcon.setImageResource(waitingUser.getGender() == Gender.MALE ? R.drawable.ic_male : R.drawable.ic_female);
            // The listeners are set again on each bind and capture this final copy, so a recycled
            // row reports the user now bound to it.
            final UserInfo user = waitingUser;
            anchorHolder.rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onReject(user);
                }
            });

            anchorHolder.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAccept(user);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return waitingUsers != null ? waitingUsers.size() : 0;
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        private TextView indexText;
        private ImageView avatar;
        private TextView nameText;
        private ImageView genderIcon;
        private LevelTextView levelView;

        public UserViewHolder(View itemView) {
            super(itemView);
            indexText = (TextView) itemView.findViewById(R.id.index_text);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            nameText = (TextView) itemView.findViewById(R.id.name_text);
            genderIcon = (ImageView) itemView.findViewById(R.id.gender_img);
            levelView = (LevelTextView) itemView.findViewById(R.id.level_text);
        }
    }


    class AnchorViewHolder extends RecyclerView.ViewHolder {
        private TextView indexText;
        private ImageView avatar;
        private TextView nameText;
        private ImageView genderIcon;
        private LevelTextView levelView;
        private ImageView acceptButton;
        private ImageView rejectButton;

        public AnchorViewHolder(View itemView) {
            super(itemView);
            indexText = (TextView) itemView.findViewById(R.id.index_text);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            nameText = (TextView) itemView.findViewById(R.id.name_text);
            genderIcon = (ImageView) itemView.findViewById(R.id.gender_img);
            levelView = (LevelTextView) itemView.findViewById(R.id.level_text);
            acceptButton = (ImageView) itemView.findViewById(R.id.btn_done);
            rejectButton = (ImageView) itemView.findViewById(R.id.btn_reject);
        }
    }

    /**
     * The adapter only reports the choice and does not change its list; the caller has to call
     * setWaitingUsers for the row to go away.
     */
    public interface WaitingListener {
        void onAccept(UserInfo waitingUser);

        void onReject(UserInfo waitingUser);
    }
}
