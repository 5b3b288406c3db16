/*
 * Lists users whose live-start notifications can be switched on or off, one UserNotificationView
 * per row. During bind each holder stores its LiveUserNotice in the view tags. The click
 * listeners, set once in the holder constructor, read the notice back from those tags, so they act
 * on the row's current data. The adapter-wide pushEnabled flag controls what the switches show and
 * whether they can be toggled, and setPushEnabled redraws every row when it changes.
 */
package com.cs.glive.app.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cs.glive.R;
import com.cs.glive.activity.UserProfileActivity;
import com.cs.glive.api.PushMessageApi;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.app.live.bean.LiveUserNotice;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.UserNotificationView;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<LiveUserNotice> items;
    private boolean pushEnabled;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same notification holder.
        return createHolder(parent, viewType);
    }

    public NotificationAdapter(Context context, List<LiveUserNotice> data, boolean pushEnabled) {
        this.context = context;
        this.items = data;
        this.pushEnabled = pushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
        notifyDataSetChanged();
    }

    public NotificationHolder createHolder(ViewGroup parent, int viewType) {
        // Each row view is built in code from the adapter's context; parent and viewType are not
        // used.
        return new NotificationHolder(new UserNotificationView(context));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The notice is fetched before the holder type check, so position must be within items.
        final LiveUserNotice notice = items.get(position);
        if (holder instanceof NotificationHolder) {
            ((NotificationHolder) holder).bind(notice);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class NotificationHolder extends RecyclerView.ViewHolder {

        private UserNotificationView notificationView;

        public NotificationHolder(UserNotificationView itemView) {
            super(itemView);

            notificationView = itemView;

            notificationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The profile opens after a 250 ms delay. The notice is read from the tag when
                    // the delay ends, so it is whichever notice the row holds at that moment.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final LiveUserNotice notice = (LiveUserNotice) view.getTag();
                            UserProfileActivity.start(view.getContext(), notice.getUser().getId2());
                        }
                    }, 250);
                }
            });

            notificationView.switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With push turned off overall, the switch stays as it is and the user only
                    // sees a hint toast.
                    if(!pushEnabled) {
                        ToastUtils.showToastRes(R.string.tip_push_switch);
                        return;
                    }

                    final LiveUserNotice notice = (LiveUserNotice) view.getTag();
                    // toggleSwitch returns the new state. That state is stored on the notice and
                    // passed to updatePushConfig as OPEN or CLOSE.
                    boolean on = notificationView.toggleSwitch();
                    notice.setLiveMsgNotice(on);
                    PushMessageApi.updatePushConfig(notice.getUser().getId2(), on?"OPEN":"CLOSE");
                }
            });
        }

        public void bind (LiveUserNotice notice) {
            LiveUserInfo user = notice.getUser();
            notificationView.setLevel(user.getLevel());
            notificationView.setAnchorLevel(user.getAnchorLevel());
            notificationView.setName(user.getName());
            notificationView.setSex(user.getGender());
            notificationView.setAvatar(user);
            // The switch shows on only when push is enabled overall and this notice has it on.
            // With push off, every switch shows off while each notice keeps its own flag.
            notificationView.setSwitch(pushEnabled && notice.isLiveMsgNotice());
            // Both tags are needed, because the row click and the switch click each read the
            // notice from the view they are registered on.
            notificationView.switchView.setTag(notice);
            notificationView.setTag(notice);
        }


    }
}
