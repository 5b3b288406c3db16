/*
 * Binds one room to a list cell: cover, host name, title and anchor title icon, then badges chosen
 * by room type. It also wires a throttled click that hands the room to an OnRoomClickListener.
 * Replays (type 1) hide the live-only badges. Live rooms (type 0) show the member count, either
 * the PK tag or an animated tag view, a red-envelope badge and an optional star label whose text
 * and background follow a fixed priority. setShowSymbolView, called before binding, can switch the
 * star label off.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.app.shortvideo.common.file.VideoFileHelper;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.analytics2.AfEvents;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.CommonUtils;
import com.cs.glive.utils.ImageLoader;

public class HotLiveView extends RelativeLayout {

    ImageView coverImage;
    TextView liveTitle;
    TextView memberCount;
    TextView replayLabel;
    TextView hostName;
    ImageView avatarImage;
    TagView tagView;
    TextView starLabel;
    ImageView anchorTitleIcon;
    ImageView pkTag;
    ImageView redEnvelopeTag;
    private OnRoomClickListener roomClickListener;
    /**
     * Defaults to true and is read only in bindRoom, so a change takes effect on the next bind.
     */
    private boolean showSymbolView = true;

    public HotLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views are looked up once here, so bindRoom must not run before inflation
        // finishes.
        coverImage = (ImageView) findViewById(R.id.cover);
        liveTitle = (TextView) findViewById(R.id.live_title);
        hostName = (TextView) findViewById(R.id.host_name);
        memberCount = (TextView) findViewById(R.id.live_members);
        replayLabel = (TextView) findViewById(R.id.live_replay);
        avatarImage = (ImageView) findViewById(R.id.avatar);
        tagView = (TagView) findViewById(R.id.tag);
        starLabel = (TextView) findViewById(R.id.live_star);
        anchorTitleIcon = (ImageView) findViewById(R.id.anchor_title_icon);
        pkTag = (ImageView) findViewById(R.id.pk_tag);
        redEnvelopeTag = (ImageView) findViewById(R.id.red_envelope_tag);
    }

    public void setShowSymbolView(boolean showSymbolView) {
        this.showSymbolView = showSymbolView;
    }

    public void bindRoom(OnRoomClickListener listener, final RoomBean room, int position) {
        // Replaced on every bind; the click handler reads this field, not the argument.
        roomClickListener = listener;
        String showPic = room.getShowPic();
        // The placeholder background resource depends on the position.
        ImageLoader.loadRoundedImageWithMargin(getContext(), showPic, VideoFileHelper.getDefaultBackgroundRes(position), coverImage, getContext().getResources().getDimensionPixelSize(R.dimen.rounded_corners_r), 0);

        // Falls back to the anchor id with an "@" prefix when the name is empty; truncateText cuts
        // either one to 20.
        if (TextUtils.isEmpty(room.getAnchorName())) {
            hostName.setText("@" + CommonUtils.truncateText(room.getAnchorId(), 20));
        } else {
            hostName.setText(CommonUtils.truncateText(room.getAnchorName(), 20));
        }
        // An empty title hides the view with GONE, but the text is still set, cut to 30.
        liveTitle.setVisibility(TextUtils.isEmpty(room.getTitle()) ? GONE : VISIBLE);
        liveTitle.setText(CommonUtils.truncateText(room.getTitle(), 30));

        ImageLoader.loadImage(getContext(), room.getUserAnchorTitleIcon(), anchorTitleIcon);

        // type 1: replay, type 0: live room
        if (room.getType() == 1) {
            // INVISIBLE keeps each badge's slot in the layout, and only the red-envelope tag is
            // removed with GONE. Types other than 0 and 1 match neither branch and keep whatever
            // the previous bind set.
            replayLabel.setVisibility(VISIBLE);
            memberCount.setVisibility(INVISIBLE);
            tagView.setVisibility(INVISIBLE);
            pkTag.setVisibility(INVISIBLE);
            redEnvelopeTag.setVisibility(GONE);
            starLabel.setVisibility(INVISIBLE);
        } else if (room.getType() == 0) {
            replayLabel.setVisibility(INVISIBLE);
            memberCount.setText(LiveHelper.formatCount(room.getMemberNum()));
            memberCount.setVisibility(VISIBLE);
            // Union lives show the PK tag in place of the text tag.
            if (room.isUnionLive()) {
                tagView.setVisibility(INVISIBLE);
                pkTag.setVisibility(VISIBLE);
            } else {
                tagView.setVisibility(VISIBLE);
                pkTag.setVisibility(INVISIBLE);
                tagView.setText(CommonUtils.truncateText(room.getShowTag(), 12));

                // Colour priority is multi-union first, then screen capture, then the accent
                // colour.
                if (room.isMultiUnionLive()) {
                    tagView.setLiveAnimColor(ContextCompat.getColor(getContext(), R.color.colorHighlight));
                } else if (room.isScreenCaptureLive()) {
                    tagView.setLiveAnimColor(ContextCompat.getColor(getContext(), R.color.color_tag_game));
                } else {
                    tagView.setLiveAnimColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                }

                tagView.setAnimating(true);
            }

            // Shown only when at least one red envelope is available.
            redEnvelopeTag.setVisibility(room.getAvailableRedEnvelopeNum() > 0 ? VISIBLE : GONE);

            if (showSymbolView) {
                starLabel.setVisibility(VISIBLE);
                // Label priority is guardian, then an anchor id equal to
                // LiveHelper.currentPlayRoomId (day top), then one equal to networkErrorRoomId
                // (week top), then recommended; otherwise the label is hidden. equals is called on
                // the anchor id, so a non-guardian room needs a non-null one here.
                if (room.isGuardian()){
                    starLabel.setText(getResources().getString(R.string.guardian_team_guardian_star));
                    starLabel.setBackgroundResource(R.drawable.mark_livelist_guardianstar);
                } else if (room.getAnchorId().equals(LiveHelper.currentPlayRoomId)) {
                    starLabel.setText(getResources().getString(R.string.day_top));
                    starLabel.setBackgroundResource(R.drawable.mark_livelist_daysrank);
                } else if (room.getAnchorId().equals(LiveHelper.networkErrorRoomId)) {
                    starLabel.setText(getResources().getString(R.string.week_top));
                    starLabel.setBackgroundResource(R.drawable.mark_livelist_weeksrank);
                } else if (room.isRecommendedAnchor()) {
                    starLabel.setText(getResources().getString(R.string.live_star));
                    starLabel.setBackgroundResource(R.drawable.mark_livelist_recommended);
                } else {
                    starLabel.setVisibility(INVISIBLE);
                }
            } else {
                starLabel.setVisibility(INVISIBLE);
            }
        }
        // Called on every bind, whatever the room type.
        room.uploadOpStatistics("2","2");

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps inside the throttle window are dropped, and the tracking event fires only
                // when a listener received the room.
                if (ActionThrottle.getInstance().tryAcquire()) {
                    if (roomClickListener != null) {
                        roomClickListener.onRoomClick(room);
                        AfEvents.trackEvent("af_click_home_list_room", UserProfile.getInstance().getUserId());
                    }
                }
            }
        });
    }

    public interface OnRoomClickListener {

        void onRoomClick(RoomBean room);
    }
}
