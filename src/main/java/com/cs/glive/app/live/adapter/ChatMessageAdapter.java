/*
 * Renders live-room chat messages into views supplied by the caller, choosing a layout from the
 * integer returned by RoomInfo.getUnreadCount. bindMessage first sets the message background, then
 * builds spannable text in which the sender's name is a UserNameSpan. That span colors the name
 * and, on click, opens the viewer info dialog through showUserDialog. Gift and reward messages
 * load images through ImageLoader with Glide targets and splice them into the same
 * SpannableStringBuilder as ImageSpans when each one is ready. The plainBackground flag removes
 * the non-live and followed-message backgrounds on later binds.
 */
package com.cs.glive.app.live.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cs.glive.LiveApplication;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.app.amazingbox.AmazingBoxRewardInfo;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.app.live.bean.RoomInfo;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.ViewerInfoDialog;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.SpanUtils;
import com.gau.go.gostaticsdk.util.ScreenUtil;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Gift and emoji image sizes in pixels, 18dp and 14dp, computed once when the class loads.
     */
    private static int iconSize = ScreenUtil.dpToPx(18.0f);
    private static int smallIconSize = ScreenUtil.dpToPx(14.0f);
    protected Activity activity;
    /**
     * Id of the anchor. It is compared with a message's display name to color the anchor's own
     * lines, and it is passed to the viewer dialog.
     */
    public String anchorId;
    /**
     * When true, non-live and followed messages get padding but no background drawable.
     */
    private boolean plainBackground;

    private class UserNameSpan extends ClickableSpan {
        private int color;
        private RoomInfo message;

        public UserNameSpan(int color, RoomInfo message) {
            this.color = color;
            this.message = message;
        }

        @Override
        public void onClick(View widget) {
            // ActionThrottle limits how often the dialog opens on rapid taps. The analytics event
            // for type 13 messages is sent on every tap, whether or not the throttle allows the
            // dialog.
            if (ActionThrottle.getInstance().tryAcquire()) {
                ChatMessageAdapter.this.showUserDialog(this.message);
            }
            if (this.message.getUnreadCount() == 13) {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_room_chat_diamond_cli"));
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the covered text in the span's own color, over the TextView's text color, and
            // without the default link underline.
            ds.setColor(this.color);
            ds.setUnderlineText(false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public ChatMessageAdapter(Activity activity, String anchorId) {
        this.activity = activity;
        this.anchorId = anchorId;
    }

    /**
     * coverContainer, messageBackground and giftContainer may be null; each is only touched when
     * present. A type not listed in the switch gets only the tag and the background, and its text
     * is left as it was.
     */
    public void bindMessage(final RoomInfo info, View coverContainer, View messageBackground, View giftContainer, final TextView textView, final boolean smallGiftSize) {
        // The tag lets asynchronous image loads check that the view still shows this message
        textView.setTag(info);
        // Runs before the switch so that type 0 can afterwards replace the background for followed
        // messages.
        applyMessageBackground(info, messageBackground);
        switch (info.getUnreadCount()) {
            case -1:
                if (giftContainer != null) {
                    // 8 is View.GONE.
                    giftContainer.setVisibility(8);
                }
                textView.setTextColor(ContextCompat.getColor(this.activity, com.cs.glive.R.color.color_msg_sys_info));
                textView.setText(info.getDisplaySubtitle() + " " + info.getTitle());
                return;
            case 0:
                // A line whose display name equals anchorId uses the anchor-speak color. Any other
                // sender, including one with a null name, gets white.
                bindRichText(textView, info, com.cs.glive.R.color.color_msg_user_name, (info.getDisplayName() == null || !info.getDisplayName().equals(this.anchorId)) ? com.cs.glive.R.color.white : com.cs.glive.R.color.color_msg_anchor_speak);
                if (info.isFollowed() && messageBackground != null) {
                    // Followed messages replace the background set by applyMessageBackground with
                    // the guardian drawable, or with none when plainBackground is set, and use 4dp
                    // vertical padding.
                    messageBackground.setBackgroundResource(this.plainBackground ? 0 : com.cs.glive.R.drawable.bg_guardian_team_chat);
                    messageBackground.setPadding(ScreenUtil.dpToPx(6.0f), ScreenUtil.dpToPx(4.0f), ScreenUtil.dpToPx(6.0f), ScreenUtil.dpToPx(4.0f));
                    RtlHelper.setPaddingRelativeCompat(messageBackground, ScreenUtil.dpToPx(6.0f), ScreenUtil.dpToPx(4.0f), ScreenUtil.dpToPx(6.0f), ScreenUtil.dpToPx(4.0f));
                    return;
                }
                return;
            case 1:
            case 2:
                bindRichText(textView, info, com.cs.glive.R.color.color_msg_user_name, com.cs.glive.R.color.color_msg_user_name);
                return;
            case 3:
                bindRichTextWithIcon(textView, info, com.cs.glive.R.color.color_msg_user_name, com.cs.glive.R.color.color_msg_heart, LiveApplication.getInstance().getResources().getDrawable(com.cs.glive.R.drawable.ic_chat_like));
                return;
            case 4:
                // The two trailing spaces are replaced by the gift image once it is loaded
                final SpannableStringBuilder builder = new SpannableStringBuilder(info.getExtra() + info.getDisplaySubtitle() + " " + info.getTitle() + "  ");
                // With empty extra, display subtitle "Ann" and title "sent Rose", the text is "Ann
                // sent Rose  " (15 characters). The name span covers 0 to 3, the gift color 3 to
                // 13, and the image later fills 13 to 15. extra and the display subtitle must be
                // non-null because their lengths are taken.
                builder.setSpan(new UserNameSpan(ContextCompat.getColor(this.activity, com.cs.glive.R.color.color_msg_user_name), info), info.getExtra().length(), info.getExtra().length() + info.getDisplaySubtitle().length(), 18);
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.activity, com.cs.glive.R.color.color_msg_gift)), info.getDisplaySubtitle().length() + info.getExtra().length(), builder.length() - 2, 33);
                textView.setText(builder);
                // Small gifts load with the application context instead of the activity and get
                // 14dp bounds instead of 18dp.
                ImageLoader.loadGif(smallGiftSize ? LiveApplication.getInstance() : this.activity, info.getSubtitle(), new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // Drops the image when the TextView has since been rebound to another
                        // message.
                        if (textView.getTag() != null && textView.getTag().equals(info)) {
                            resource.setBounds(0, 0, smallGiftSize ? ChatMessageAdapter.smallIconSize : ChatMessageAdapter.iconSize, smallGiftSize ? ChatMessageAdapter.smallIconSize : ChatMessageAdapter.iconSize);
                            // The builder object is reused, so setting it again shows the text
                            // with the image added.
                            builder.setSpan(new ImageSpan(resource, 0), builder.length() - 2, builder.length(), 18);
                            textView.setText(builder);
                        }
                    }
                });
                return;
            case 5:
            case 6:
            case 16:
                bindRichText(textView, info, com.cs.glive.R.color.color_msg_user_name, com.cs.glive.R.color.color_msg_sys_info);
                return;
            case 11:
            case 27:
            case 28:
                // The highlighted types differ only in color and in whether the clickable range
                // reaches over the title. Types 11, 27, 28 and 13 include the title; types 12, 22
                // and 14 stop at the name.
                bindHighlightedText(textView, info, com.cs.glive.R.color.color_msg_sys_info, true);
                if (giftContainer != null) {
                    giftContainer.setVisibility(8);
                    return;
                }
                return;
            case 12:
            case 22:
                bindHighlightedText(textView, info, com.cs.glive.R.color.color_msg_anchor_speak, false);
                if (giftContainer != null) {
                    giftContainer.setVisibility(8);
                    return;
                }
                return;
            case 13:
                bindHighlightedText(textView, info, com.cs.glive.R.color.color_msg_anchor_speak, true);
                if (giftContainer != null) {
                    giftContainer.setVisibility(8);
                    return;
                }
                return;
            case 14:
                bindHighlightedText(textView, info, com.cs.glive.R.color.color_msg_sys_info, false);
                if (giftContainer != null) {
                    giftContainer.setVisibility(8);
                    return;
                }
                return;
            case 17:
                // Type 17 puts the news tip string first and hides the cover container.
                bindTipText(textView, info, com.cs.glive.R.color.color_msg_user_name, com.cs.glive.R.color.color_msg_sys_info);
                if (coverContainer != null) {
                    coverContainer.setVisibility(8);
                    return;
                }
                return;
            case 18:
            case 19:
                if (coverContainer != null) {
                    coverContainer.setVisibility(8);
                }
                textView.setTextColor(ContextCompat.getColor(this.activity, com.cs.glive.R.color.color_msg_sys_info));
                // Types 18 and 19 are plain text with no clickable name: the tip string followed
                // directly by the title.
                textView.setText(LiveApplication.getInstance().getString(com.cs.glive.R.string.live_chat_tip_news) + info.getTitle());
                return;
            case 21:
            case 26:
                bindRichText(textView, info, com.cs.glive.R.color.color_msg_user_name, com.cs.glive.R.color.color_msg_prize);
                return;
            case 23:
                // The reward details arrive as JSON in the message tag. If parsing yields null,
                // the TextView keeps its previous text.
                AmazingBoxRewardInfo amazingBoxRewardInfo = GsonUtils.fromJson(info.getTag(), AmazingBoxRewardInfo.class);
                if (amazingBoxRewardInfo != null) {
                    // Called before the reward text and the name offsets are read below.
                    amazingBoxRewardInfo.buildRewardText();
                    String rewardMsg = info.getExtra() + info.getDisplaySubtitle() + " " + amazingBoxRewardInfo.getRewardText();
                    SpannableStringBuilder rewardMsgBuilder = new SpannableStringBuilder(rewardMsg);
                    rewardMsgBuilder.setSpan(new UserNameSpan(ContextCompat.getColor(this.activity, com.cs.glive.R.color.color_msg_user_name), info), info.getExtra().length(), info.getExtra().length() + info.getDisplaySubtitle().length(), 18);
                    rewardMsgBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.activity, com.cs.glive.R.color.color_msg_prize)), info.getDisplaySubtitle().length() + info.getExtra().length(), rewardMsgBuilder.length(), 33);
                    textView.setText(rewardMsgBuilder);
                    // Offsets in the reward text are relative to the start of the reward part
                    int startIndex = (info.getDisplaySubtitle().length() + info.getExtra().length()) + 1;
                    int boxNameStart = amazingBoxRewardInfo.getBoxNameStart();
                    // -1 means this name is absent from the reward text, so no image is loaded for
                    // it.
                    if (boxNameStart != -1) {
                        appendEmojiSpan(rewardMsgBuilder, textView, info, amazingBoxRewardInfo.getBoxImgUrl(), startIndex + boxNameStart, (startIndex + boxNameStart) + amazingBoxRewardInfo.getBoxNameLength());
                    }
                    int anchorNameStart = amazingBoxRewardInfo.getAnchorNameStart();
                    if (anchorNameStart != -1) {
                        appendEmojiSpan(rewardMsgBuilder, textView, info, amazingBoxRewardInfo.getAnchorImgUrl(), startIndex + anchorNameStart, (startIndex + anchorNameStart) + amazingBoxRewardInfo.getAnchorNameLength());
                    }
                    int userNameStart = amazingBoxRewardInfo.getUserNameStart();
                    if (userNameStart != -1) {
                        // The three loads finish independently. Each sets a span on the shared
                        // builder and sets the text again, so the view shows every image that has
                        // arrived so far.
                        appendEmojiSpan(rewardMsgBuilder, textView, info, amazingBoxRewardInfo.getUserImgUrl(), startIndex + userNameStart, (startIndex + userNameStart) + amazingBoxRewardInfo.getUserNameLength());
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Covers the characters from start to end with an 18dp image once it loads, provided the
     * TextView still shows info. Unlike gift images, these always load with the activity context.
     */
    private void appendEmojiSpan(final SpannableStringBuilder builder, final TextView textView, final RoomInfo info, String url, final int start, final int end) {
        ImageLoader.loadGif(this.activity, url, new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                if (textView.getTag() != null && textView.getTag().equals(info)) {
                    resource.setBounds(0, 0, ScreenUtil.dpToPx(18.0f), ScreenUtil.dpToPx(18.0f));
                    builder.setSpan(new ImageSpan(resource, 0), start, end, 18);
                    textView.setText(builder);
                }
            }
        });
    }

    /**
     * Appends extra, then the display subtitle, and sets the click span in prefixColor right after
     * the subtitle; a space and the title follow. The TextView color titleColor applies wherever
     * the span does not repaint the text.
     */
    private void bindRichText(TextView textView, RoomInfo info, int prefixColor, int titleColor) {
        textView.setText(new SpanUtils().append(info.getExtra()).append(info.getDisplaySubtitle()).setClickSpan(new UserNameSpan(ContextCompat.getColor(this.activity, prefixColor), info)).append(" ").append(info.getTitle()).create());
        textView.setTextColor(ContextCompat.getColor(this.activity, titleColor));
    }

    private void bindRichTextWithIcon(TextView textView, RoomInfo info, int prefixColor, int titleColor, Drawable drawable) {
        // The like icon is sized 13 by 18dp and appended after the title. The title color is set
        // as a span here, not on the TextView.
        drawable.setBounds(0, 0, ScreenUtil.dpToPx(13.0f), ScreenUtil.dpToPx(18.0f));
        textView.setText(new SpanUtils().append(info.getExtra()).append(info.getDisplaySubtitle()).setClickSpan(new UserNameSpan(ContextCompat.getColor(this.activity, prefixColor), info)).append(" ").append(info.getTitle()).setForegroundColor(ContextCompat.getColor(this.activity, titleColor)).appendImage(drawable, 0).create());
    }

    private void bindHighlightedText(TextView textView, RoomInfo info, int color, boolean highlightTitle) {
        // The clickable span starts after extra. With highlightTitle false it ends after the
        // display subtitle: extra "" and subtitle "Bob" give 0..3. The TextView gets the same
        // color, so text outside the span matches it.
        int start = info.getExtra().length();
        int end = highlightTitle ? (info.getExtra().length() + info.getDisplaySubtitle().length()) + info.getTitle().length() : info.getExtra().length() + info.getDisplaySubtitle().length();
        SpannableStringBuilder builder = new SpanUtils().append(info.getExtra()).append(info.getDisplaySubtitle()).append(" ").append(info.getTitle()).create();
        builder.setSpan(new UserNameSpan(ContextCompat.getColor(this.activity, color), info), start, end, 18);
        textView.setText(builder);
        textView.setTextColor(ContextCompat.getColor(this.activity, color));
    }

    private void bindTipText(TextView textView, RoomInfo info, int titleColor, int tipColor) {
        // The tip prefix, the clickable name and the TextView's own text color all use tipColor.
        textView.setText(new SpanUtils().append(LiveApplication.getInstance().getString(com.cs.glive.R.string.live_chat_tip_news)).setForegroundColor(ContextCompat.getColor(this.activity, tipColor)).append(info.getDisplaySubtitle()).setClickSpan(new UserNameSpan(ContextCompat.getColor(this.activity, tipColor), info)).append(" ").append(info.getTitle()).create());
        textView.setTextColor(ContextCompat.getColor(this.activity, tipColor));
    }

    public void applyMessageBackground(RoomInfo message, View view) {
        if (message != null && view != null) {
            // Both branches set a background, so a recycled view never keeps the one from its
            // previous message. Live messages ignore plainBackground and get 4dp vertical padding;
            // other messages get 2dp.
            if (message.isLive()) {
                view.setBackgroundResource(com.cs.glive.R.drawable.bg_msg_listview);
                // Padding goes through both setPadding and RtlHelper, with equal values for both
                // horizontal sides.
                view.setPadding(ScreenUtil.dpToPx(6.0f), ScreenUtil.dpToPx(4.0f), ScreenUtil.dpToPx(6.0f), ScreenUtil.dpToPx(4.0f));
                RtlHelper.setPaddingRelativeCompat(view, ScreenUtil.dpToPx(6.0f), ScreenUtil.dpToPx(4.0f), ScreenUtil.dpToPx(6.0f), ScreenUtil.dpToPx(4.0f));
                return;
            }
            view.setBackgroundResource(this.plainBackground ? 0 : com.cs.glive.R.drawable.bg_live_msg_normal);
            view.setPadding(ScreenUtil.dpToPx(6.0f), ScreenUtil.dpToPx(2.0f), ScreenUtil.dpToPx(6.0f), ScreenUtil.dpToPx(2.0f));
            RtlHelper.setPaddingRelativeCompat(view, ScreenUtil.dpToPx(6.0f), ScreenUtil.dpToPx(2.0f), ScreenUtil.dpToPx(6.0f), ScreenUtil.dpToPx(2.0f));
        }
    }

    private void showUserDialog(RoomInfo message) {
        // A message from a user the presenter reports as blocked opens no dialog. The check runs
        // only when the activity is a LiveViewHost.
        if (this.activity != null && this.activity instanceof LiveViewHost && ((LiveViewHost) this.activity).getPresenter().isBlocked(message.getDisplayName())) {
            return;
        }
        // The dialog needs the sender's display name, the display subtitle and the anchor id. If
        // any of them is null, the tap does nothing.
        if (message.getDisplayName() != null && message.getDisplaySubtitle() != null && this.anchorId != null) {
            Bundle args = new Bundle();
            args.putString("args_anchor_id", this.anchorId);
            args.putString("args_viewer_id", message.getDisplayName());
            args.putString("args_viewer_name", message.getDisplaySubtitle());
            // Records whether the current user is the anchor of the room.
            args.putBoolean("args_viewer_is_anchor", UserProfile.getInstance().isCurrentUser(this.anchorId));
            if (this.activity instanceof LivePlayerActivity) {
                // The admin flag is only supplied when the dialog is opened from
                // LivePlayerActivity.
                args.putBoolean("args_viewer_is_admin", ((LivePlayerActivity) this.activity).isAdmin());
            }
            ViewerInfoDialog.newInstance(this.activity.getFragmentManager(), args);
            // The event name tells the anchor's own stream apart from a viewer's room.
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(UserProfile.getInstance().isCurrentUser(this.anchorId) ? "f000_live_dialog_show" : "f000_room_dialog_show").addParam("2"));
        }
    }

    /**
     * Affects only later binds. Views already bound keep their backgrounds.
     */
    public void setPlainBackground(boolean plainBackground) {
        this.plainBackground = plainBackground;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
