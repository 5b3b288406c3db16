/*
 * Renders live-room chat as a RecyclerView of RoomInfo entries, built on ChatMessageAdapter, which
 * supplies the activity and bindMessage. The value from getUnreadCount serves as the message kind:
 * getItemViewType maps it to a view type, onCreateViewHolder inflates the matching holder and
 * onBindViewHolder fills it. addMessage is the entry point for new chat; it trims the list, merges
 * runs of kind-1 messages and may append a one-time first-recharge tip through addFirstTip.
 * Holders act on the hosting activity when tapped: removing the share tip, running the first-tip
 * presenter action, starting a screenshot report or opening a red envelope.
 */
package com.cs.glive.app.live.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.app.guardian.view.GuardianTopOneView;
import com.cs.glive.app.guardianteam.view.FansBadgeView;
import com.cs.glive.app.live.LiveCommonPresenter;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.app.live.bean.PrivilegeItem;
import com.cs.glive.app.live.bean.RoomInfo;
import com.cs.glive.app.redenvelope.model.RedEnvelopeInfo;
import com.cs.glive.common.CommonConfig;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.AbTestManager;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.SpanUtils;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.LevelTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessageAdapter2 extends ChatMessageAdapter {
    private final LayoutInflater inflater;
    /**
     * Owned by this adapter and changed through addMessage, addFirstTip and removeMessage;
     * getMessages hands out this same list.
     */
    private List<RoomInfo> messages;
    /**
     * Used by PkSupportHolder to measure the width that is available to a row.
     */
    private RecyclerView recyclerView;
    /**
     * Set once the first-recharge tip has been appended, so addFirstTip adds at most one such tip
     * per adapter.
     */
    private boolean hasShownFirstTip; // 首充按钮提示语


    public ChatMessageAdapter2(Activity activity, String roomId, RecyclerView listView, String source) {
        super(activity, source);
        this.inflater = LayoutInflater.from(activity);
        this.messages = new ArrayList<>();
        this.recyclerView = listView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each case matches one value that getItemViewType returns.
        switch (viewType) {
            case 3:
                View shareTipView = inflater.inflate(R.layout.listview_msg_sharetip, parent, false);
                return new ShareTipHolder(shareTipView);
            case 4:
                View tipsView = inflater.inflate(R.layout.item_chat_first_tip, parent, false);
                return new FirstTipHolder(tipsView);
            case 5:
                View pkSupportView = inflater.inflate(R.layout.item_chat_pk_support, parent, false);
                return new PkSupportHolder(pkSupportView);
            case 6:
                View envelopeView = inflater.inflate(R.layout.item_chat_red_envelope_get_it, parent, false);
                return new RedEnvelopeHolder(envelopeView);
            case 0:
                View view = inflater.inflate(R.layout.listview_msg_item, parent, false);
                return new ChatMessageHolder(view);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read for every row kind, though only the message, first-tip and red-envelope holders use
        // it.
        RoomInfo info = messages.get(position);
        if (holder instanceof ChatMessageHolder) {
            ((ChatMessageHolder) holder).bind(info);
        } else if (holder instanceof ShareTipHolder) {
            // Tracked on each bind, so a share tip scrolled back into view is counted again.
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_chat_share_show"));
            ((ShareTipHolder) holder).setPosition(position);
        } else if (holder instanceof FirstTipHolder) {
            ((FirstTipHolder) holder).tipsText.setText(info.getTitle());
        } else if (holder instanceof PkSupportHolder) {

        } else if (holder instanceof RedEnvelopeHolder) {
            ((RedEnvelopeHolder) holder).bind(info);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 15: 分享提示, 20: 首充提示, 24: PK 助力, 25: 红包领取, 其他: 普通消息
        switch (messages.get(position).getUnreadCount()) {
            case 15:
                return 3;
            case 20:
                return 4;
            case 24:
                return 5;
            case 25:
                return 6;
            default:
                return 0;
        }
    }

    public void addMessage(RoomInfo message) {
        if (message == null) {
            return;
        }
        // Once more than 1000 entries are held, the oldest one is dropped before each add, so this
        // path keeps the list at about 1001 entries.
        if (messages.size() > 1000) {
            messages.remove(0);
            notifyItemRemoved(0);
        }

        // 连续的类型 1 消息只保留最后一条
        boolean replace = false;
        // E.g. with [A (kind 2), B (kind 1)], adding C (kind 1) removes B and appends C, giving
        // [A, C]. Position 1 is then reported as changed, not inserted, because the count did not
        // grow.
        if (message.getUnreadCount() == 1 && messages.size() > 0 && messages.get(messages.size() - 1).getUnreadCount() == 1) {
            messages.remove(messages.size() - 1);
            replace = true;
        }
        messages.add(message);
        if (replace) {
            notifyItemChanged(messages.size() - 1);
        } else {
            notifyItemInserted(messages.size() - 1);
        }

        // Runs after the message is in the list, so any tip lands below it.
        addFirstTip(message);
    }

    /**
     * 只添加一次首充提示语
     */
    private void addFirstTip(RoomInfo message) {
        if (message == null) {
            return;
        }

        // The tip is never shown on the publisher's own screen.
        if (activity != null && activity instanceof LivePublisherActivity) {
            return;
        }

        if (hasShownFirstTip) {
            return;
        }

        String nickName = message.getDisplayName();
        String userId = UserProfile.getInstance().getUserId();
        int msgType = message.getUnreadCount();
        // Triggered only by a message whose display name equals the current user's id and whose
        // kind is neither 1 nor 2.
        if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(userId) && nickName.equals(userId)
                && msgType != 1 && msgType != 2) {
            RoomInfo messageInfo = new RoomInfo();
            messageInfo.setUnreadCount(20);
            // Assumes the activity implements LiveViewHost; any other activity type would fail
            // this cast.
            LiveCommonPresenter presenter = ((LiveViewHost) activity).getPresenter();
            // "1" is the tracked live id when there is no presenter.
            String liveId = "1";
            if (presenter != null) {
                liveId = presenter.getLiveId();
            }

            // The tip text and its tracking event depend on both the A/B switch and
            // CommonConfig.dirty; FirstTipHolder's click uses the same test to choose its event.
            if (AbTestManager.getInstance().isEnabled() && CommonConfig.dirty) {
                messageInfo.setTitle(activity.getString(R.string.chat_first_tips_recharge));
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_live_public_first_charge_show").setParam(liveId));
            } else {
                messageInfo.setTitle(activity.getString(R.string.chat_first_tips));
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_live_public_charge_show").setParam(liveId));
            }
            messages.add(messageInfo);
            notifyItemInserted(messages.size() - 1);
            // Set only after a tip is actually added, so messages that fail the checks above leave
            // later messages free to trigger it.
            hasShownFirstTip = true;

        }
    }

    /**
     * Used by the share tip's click; position must be a valid index in messages at call time.
     */
    public void removeMessage(int position) {
        messages.remove(position);
        notifyItemRemoved(position);
    }

    public List<RoomInfo> getMessages() {
        return messages;
    }

    public class ChatMessageHolder extends RecyclerView.ViewHolder {

        View root;
        LinearLayout badgeContainer;
        LevelTextView levelText;
        TextView contentText;
        View decorateView;

        ChatMessageHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            badgeContainer = itemView.findViewById(R.id.img_labels);
            levelText = itemView.findViewById(R.id.level);
            contentText = itemView.findViewById(R.id.text);
            decorateView = itemView.findViewById(R.id.ll_decorate);
        }

        /**
         * Builds the badge strip left of the text and adds up its width, then stores a string of
         * spaces of that width in the message extra so bindMessage can push the text past the
         * badges and the level.
         */
        private void bind(RoomInfo msg) {
            int width = 0;

            levelText.setLevel(msg.getLevel());

            // Holders are reused, so badges left from a previous message are cleared first.
            badgeContainer.removeAllViews();

            if (msg.isLive()) {
                badgeContainer.setVisibility(View.VISIBLE);
                // A live sender gets the guardian badge showing the cover image; it is counted
                // with a wider width than its layout width.
                GuardianTopOneView clickAbleImageView = (GuardianTopOneView) LayoutInflater.from(badgeContainer.getContext()).inflate(R.layout.view_guardian_badge_layout, null);
                clickAbleImageView.setHeadImage(msg.getCoverUrl());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(com.gau.go.gostaticsdk.f.b.a(32.0F), com.gau.go.gostaticsdk.f.b.a(24.0F));
                badgeContainer.addView(clickAbleImageView, lp);
                width += com.gau.go.gostaticsdk.f.b.a(36.0F);
            }

            //多个徽章
            JSONArray jsonArray = msg.getMediaArray();
            if (jsonArray != null && jsonArray.length() > 0) {
                badgeContainer.setVisibility(View.VISIBLE);
                // A non-empty array adds one fixed gap, then each entry adds its own width below.
                width += com.gau.go.gostaticsdk.f.b.a(4.0F);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.optJSONObject(i);
                    if (jo != null) {
                        String type = jo.optString("item_type");
                        // Placeholder drawable for the badge image: event and noble badges get
                        // their own, and any other type passes 0.
                        int ErrorId = 0;
                        if (PrivilegeItem.ItemType.ACTIVITY_BADGE.getType().equals(type)) {
                            ErrorId = R.drawable.ic_self_medal_event;
                        } else if (PrivilegeItem.ItemType.NOBLE_BADGE.getType().equals(type)) {
                            ErrorId = R.drawable.ic_self_medal_noble;
                        }
                        // Fan badges are drawn from level and name in a FansBadgeView; all other
                        // types load their img_url into a plain square ImageView.
                        if (PrivilegeItem.ItemType.FANS_BADGE.getType().equals(type)) {
                            String badgeName = jo.optString("badge_name", "");
                            int level = jo.optInt("level", 0);
                            FansBadgeView lotteryMedalFansBadgeView =
                                    (FansBadgeView) LayoutInflater.from(badgeContainer.getContext())
                                            .inflate(R.layout.view_fans_badge, null, false);
                            lotteryMedalFansBadgeView.setContribution(level, badgeName);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(com.gau.go.gostaticsdk.f.b.a(54.0F),
                                    com.gau.go.gostaticsdk.f.b.a(16.0F));
                            lp.gravity = Gravity.CENTER_VERTICAL;
                            badgeContainer.addView(lotteryMedalFansBadgeView, lp);
                            width += com.gau.go.gostaticsdk.f.b.a(54.0F);
                        } else {

                            ImageView imageView = new ImageView(badgeContainer.getContext());
                            ImageLoader.loadCroppedImage(activity, jo.optString("img_url"), ErrorId, imageView);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(com.gau.go.gostaticsdk.f.b.a(24.0F), com.gau.go.gostaticsdk.f.b.a(24.0F));
                            badgeContainer.addView(imageView, lp);
                            width += com.gau.go.gostaticsdk.f.b.a(24.0F);
                        }
                    }
                }
            }

            String mediaUrl = msg.getMediaUrl();
            if (!TextUtils.isEmpty(mediaUrl)) {
                badgeContainer.setVisibility(View.VISIBLE);
                ImageView imageView = new ImageView(badgeContainer.getContext());
                ImageLoader.loadImage(activity, mediaUrl, imageView);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(com.gau.go.gostaticsdk.f.b.a(20.0F), com.gau.go.gostaticsdk.f.b.a(16.0F));
                lp.gravity = Gravity.CENTER_VERTICAL;
                badgeContainer.addView(imageView, lp);
                width += com.gau.go.gostaticsdk.f.b.a(20.0F);
            }

            // Hidden when nothing was added, so an empty strip takes no space.
            if (badgeContainer.getChildCount() == 0) {
                badgeContainer.setVisibility(View.GONE);
            }

            // A level of zero or below hides the level view and adds nothing to the width.
            if (msg.getLevel() <= 0) {
                levelText.setVisibility(View.GONE);
            } else {
                levelText.setVisibility(View.VISIBLE);
                width += com.gau.go.gostaticsdk.f.b.a(32.0F);
            }

            // 用空格为徽章和等级占位
            String blank = TextHelper.buildSpaces(com.gau.go.gostaticsdk.f.b.a(14.0F), width);
            msg.setExtra(blank);

            // Lets clickable spans in the text respond to taps; a highlight color of 0 is
            // transparent, so a tap leaves no tint.
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            contentText.setHighlightColor(0);

            decorateView.setVisibility(View.VISIBLE);
            bindMessage(msg, decorateView, root, levelText, contentText, false);
        }
    }

    class ShareTipHolder extends RecyclerView.ViewHolder {
        private View itemView;
        /**
         * -1 until bound; onBindViewHolder sets it and the click uses it to remove this tip row.
         */
        private int position = -1;

        public ShareTipHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tip removes itself first, then the player activity opens sharing; other
                    // activities get only the removal and the event.
                    if (position != -1) {
                        removeMessage(position);
                    }
                    if (activity instanceof LivePlayerActivity) {
                        ((LivePlayerActivity) activity).showShare();
                    }
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_chat_share_cli"));
                }
            });
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    class FirstTipHolder extends RecyclerView.ViewHolder {
        private TextView tipsText;
        private View itemView;

        public FirstTipHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tipsText = (TextView) itemView.findViewById(R.id.chat_first_tips);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requires a LiveViewHost activity; otherwise the click does nothing and is
                    // not tracked.
                    if (activity == null || !(activity instanceof LiveViewHost)) {
                        return;
                    }

                    LiveCommonPresenter presenter = ((LiveViewHost) activity).getPresenter();
                    String liveId = "1";
                    if (presenter != null) {
                        presenter.onFirstTipClick();
                        liveId = presenter.getLiveId();
                    }

                    if (AbTestManager.getInstance().isEnabled() && CommonConfig.dirty) {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_public_first_charge_click").setParam(liveId));
                    } else {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_public_charge_click").setParam(liveId));
                    }
                }
            });
        }

    }

    class PkSupportHolder extends RecyclerView.ViewHolder {
        private TextView tipsText;
        private TextView supportButton;
        private View itemView;

        public PkSupportHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tipsText = (TextView) this.itemView.findViewById(R.id.chat_pk_support_tips);
            supportButton = (TextView) this.itemView.findViewById(R.id.btn_pk_support);

            // Posted so it runs after the view is laid out and measured widths are known; it runs
            // once when the holder is created, not on each bind.
            this.itemView.post(new Runnable() {
                @Override
                public void run() {
                    if (itemView == null || recyclerView == null || supportButton == null) {
                        return;
                    }

                    int itemViewWidth = itemView.getMeasuredWidth();
                    // 设置 tipsText 最大宽度
                    if (itemViewWidth >= recyclerView.getMeasuredWidth()) {
                        int supportWidth = supportButton.getMeasuredWidth();
                        int maxWidth = recyclerView.getMeasuredWidth() - supportWidth - com.gau.go.gostaticsdk.f.b.a(20.0F);
                        tipsText.setMaxWidth(maxWidth);
                    }
                }
            });

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the player screen reacts, starting a screenshot report with the
                    // arguments as given, and only then is the click tracked.
                    if (activity != null && activity instanceof LivePlayerActivity) {
                        ((LivePlayerActivity) activity).prepareReportScreenshot(-1, null, 2);
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_pk_support_click"));
                    }
                }
            });
        }
    }

    class RedEnvelopeHolder extends RecyclerView.ViewHolder {
        private TextView tipsView;
        private TextView getItButton;
        /**
         * Set in bind from the message payload and read by the button's click; the click does
         * nothing while it is null.
         */
        private RedEnvelopeInfo redEnvelope;

        public RedEnvelopeHolder(View itemView) {
            super(itemView);
            tipsView = (TextView) itemView.findViewById(R.id.red_envelope_get_it_tips);
            getItButton = (TextView) itemView.findViewById(R.id.red_envelope_get_it);
            getItButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity instanceof LiveViewHost && redEnvelope != null) {
                        LiveCommonPresenter presenter = ((LiveViewHost) activity).getPresenter();
                        // In landscape a toast is shown instead of opening the envelope.
                        if (presenter.isLandscape()) {
                            ToastUtils.showToastRes(R.string.red_envelope_chat_landscape_no_support_tips);
                        } else {
                            presenter.openRedEnvelope(redEnvelope, 1);
                        }
                    }
                }
            });
        }

        public void bind(RoomInfo info) {
            if (info == null) {
                return;
            }

            Object payload = info.getPayload();
            // Only a RedEnvelopeInfo payload fills the row; with any other payload the views keep
            // whatever they showed before.
            if (payload instanceof RedEnvelopeInfo) {
                redEnvelope = (RedEnvelopeInfo) payload;

                // Sized to a fixed square before being placed after the text as an image span.
                Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.gift_redpacket_1);
                drawable.setBounds(0, 0, com.gau.go.gostaticsdk.f.b.a(24.0F), com.gau.go.gostaticsdk.f.b.a(24.0F));

                SpannableStringBuilder content = new SpanUtils()
                        .append(String.format(activity.getString(R.string.red_envelope_chat_get_it_tips), redEnvelope.getCreateUserName()))
                        .appendImage(drawable, 2)
                        .create();

                tipsView.setText(content);

                // 横屏隐藏领取按钮
                if (activity instanceof LiveViewHost && redEnvelope != null) {
                    LiveCommonPresenter presenter = ((LiveViewHost) activity).getPresenter();
                    // The button is hidden only when the screen is landscape and red envelopes are
                    // enabled together; otherwise it is shown.
                    if (presenter.isLandscape() && presenter.isRedEnvelopeEnabled()) {
                        getItButton.setVisibility(View.GONE);
                    } else {
                        getItButton.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
    }
}
