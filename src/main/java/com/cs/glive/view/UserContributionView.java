/*
 * Builds one entry of a contribution ranking, either the larger top entry (viewType 0) or a
 * compact row, in portrait or landscape form. The constructor picks and inflates the layout, then
 * bindData fills it from a FanBadge. The type value, set at construction, decides how the amount
 * is shown: for type 3 it is a duration in hours and gets no icon; for other types it is a count
 * with a trailing icon. Views that only the row layout has are left null in the top layout, so
 * bindData checks them before use.
 */
package com.cs.glive.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.guardianteam.view.FansBadgeView;
import com.cs.glive.app.live.bean.FanBadge;
import com.cs.glive.presenter.LiveRoomContext;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.view.effect.RippleRelativeLayout;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class UserContributionView extends RippleRelativeLayout {
    private MediumTextView headView;
    private ImageView avatarView;
    private ImageView avatarBackground;
    private TextView userNameText;
    private TextView valueText;
    private TextView contributeText;
    private LevelTextView levelText;
    private ImageView issueTitle;
    private FansBadgeView fansBadge;

    private String userId;
    private boolean landscape;
    private int type;

    /**
     * Private, so callers must go through the constructor that sets the view type, type and
     * orientation.
     */
    private UserContributionView(Context context) {
        super(context);
    }

    /**
     * landscape and type are stored before inflateLayout runs, because inflateLayout reads the
     * type field to choose the value icon.
     */
    public UserContributionView(int viewType, Context context, int type, boolean landscape) {
        this(context);
        this.landscape = landscape;
        this.type = type;

        setEffectTop(true);
        inflateLayout(context, viewType, isLandscape());
    }

    private void inflateLayout(Context context, int viewType, boolean landscape) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The top layout has no rank head or caption text, so headView and contributeText stay
        // null for viewType 0; in portrait it is a fixed 182dp tall.
        if (viewType == 0) {
            setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, landscape ? LayoutParams.WRAP_CONTENT : ScreenUtil.dpToPx(182.0F)));
            inflater.inflate(landscape ? R.layout.view_user_contribution_top_landscape : R.layout.view_user_contribution_top_portrait, this);
        } else {
            setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(landscape ? 48.0F : 54.0F)));
            inflater.inflate(landscape ? R.layout.view_user_contribution_landscape : R.layout.view_user_contribution_portrait, this);
            headView = (MediumTextView) findViewById(R.id.head);
            contributeText = (TextView) findViewById(R.id.contribute_text);
        }

        avatarView = (ImageView) findViewById(R.id.avatar);
        avatarBackground = (ImageView) findViewById(R.id.avatar_background);
        userNameText = (TextView) findViewById(R.id.user_name);
        levelText = (LevelTextView) findViewById(R.id.level);
        // The level starts at 0 until bindData sets the real one.
        levelText.setLevel(0);
        levelText.setHeight(ScreenUtil.dpToPx(14.0F));
        fansBadge = findViewById(R.id.guardian_fans_badge);
        valueText = (TextView) findViewById(R.id.value);
        issueTitle = (ImageView) findViewById(R.id.issue_title);
        // Type 3 values are durations, so they get no icon. Type 4 uses the contribution icon; any
        // other type uses the diamond icon, or the multi-guest icon when the context is a
        // LiveRoomContext in a multi-room.
        if(type != 3) {
            int drawableId = R.drawable.ic_common_diamonds;
            if (context instanceof LiveRoomContext && ((LiveRoomContext) context).isMultiRoom()) {
                drawableId = R.drawable.ic_multiguest_contribute_big;
            }
            Drawable drawable = ContextCompat.getDrawable(context, type == 4 ? R.drawable.ic_contributeion_value : drawableId);
            // setCompoundDrawables draws with the bounds already on the drawable, so the bounds
            // are set to its natural size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            valueText.setCompoundDrawables(null, null, drawable, null);
            valueText.setCompoundDrawablePadding(ScreenUtil.dpToPx(6.0F));
        }
    }

    private boolean isLandscape() {
        return landscape;
    }

    public String getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatarView.toString();
    }

    public String getUserName() {
        return userNameText.getText().toString();
    }

    /**
     * rank is 0-based, so 0 is first place. Landscape is read from the current device state here,
     * not from the landscape flag given to the constructor.
     */
    public void bindData(int rank, boolean fromSeatList, FanBadge fanBadge) {
        boolean needLandscape = SystemHelper.isLandscape(getContext());

        userId = fanBadge.getUserId();
        ImageLoader.loadRoundedObjectImage(getContext(), fanBadge.getHeadpic(), R.drawable.circle_avatar_default, avatarView, avatarView.getLayoutParams().width);
        userNameText.setText(fanBadge.getName());
        // For type 3 the amount is read as hours; for other types it is a count.
        long hoursTime = fanBadge.getAmount();
        if(type == 3){
            int day, hour;
            // Splits hours into days and the remainder: 50 gives 2 and 2, shown as "2d2h"; 5 gives
            // 0 and 5, shown as "5h".
            day = (int) ( hoursTime / 24L);
            hour = (int) (hoursTime % 24L);

            String time;
            if (day > 0){
                time = day+"d"+hour+"h";
            }else {
                time = hour+"h";
            }

            // The labelled, highlighted form is used only for first place or in landscape, and
            // only when fromSeatList is set; every other case gets the bare time.
            if(rank == 0 || needLandscape){
                if (fromSeatList){
                    valueText.setText(TextHelper.fromHtmlCompat("Cumulative duration <font color='#ff637e'>"+time+"</font>"));
                }else {
                    valueText.setText(time);
                }
            }else {
                valueText.setText(time);
            }

            if(contributeText != null){
                contributeText.setText(R.string.contribution_rank_time_online);
            }

        }else {
            // Same choice as for durations: the labelled form shows the raw amount, while the
            // plain form goes through TextHelper.formatCount.
            if(rank == 0 || needLandscape){
                if (fromSeatList){
                    valueText.setText(TextHelper.fromHtmlCompat("Contributes <font color='#ff637e'>"+hoursTime+"</font>"));
                }else {
                    valueText.setText(TextHelper.formatCount(hoursTime));
                }
            }else {
                valueText.setText(TextHelper.formatCount(hoursTime));
            }
        }

        // A source of 0 shows the user level; any other source shows the fans badge. Exactly one
        // of the two is visible.
        if (fanBadge.getSource() == 0) {
            levelText.setLevel(fanBadge.getLevel());
            levelText.setVisibility(VISIBLE);
            this.fansBadge.setVisibility(GONE);
        } else {
            this.fansBadge.setContribution(fanBadge.getFansLevel(), fanBadge.getBadgeName());
            levelText.setVisibility(GONE);
            this.fansBadge.setVisibility(VISIBLE);
        }

        // The first three ranks get a medal in place of a number. Second and third place also get
        // a frame behind the avatar.
        switch (rank){
            case 0:// No 1
                if (headView != null) {
                    headView.setBackgroundResource(R.drawable.ic_self_rank_metal_first);
                    headView.setText("");
                }
                if (avatarBackground != null) {
                    avatarBackground.setVisibility(GONE);
                }
                break;
            case 1:// No.2
                if (headView != null) {
                    headView.setBackgroundResource(R.drawable.ic_self_rank_metal_second);
                    headView.setText("");
                }
                if (avatarBackground != null) {
                    avatarBackground.setImageResource(R.drawable.img_avast_small_002);
                    avatarBackground.setVisibility(VISIBLE);
                }
                break;
            case 2:// No 3
                if (headView != null) {
                    headView.setBackgroundResource(R.drawable.ic_self_rank_metal_third);
                    headView.setText("");
                }
                if (avatarBackground != null) {
                    avatarBackground.setImageResource(R.drawable.img_avast_small_003);
                    avatarBackground.setVisibility(VISIBLE);
                }
                break;
            default:
                if (headView != null) {
                    headView.setBackgroundResource(R.color.transparent);
                    // Other ranks show a 1-based number: rank 3 shows "4".
                    headView.setText((rank + 1) + "");
                }
                if (avatarBackground != null) {
                    avatarBackground.setVisibility(GONE);
                }
                break;
        }

        // The badge icon is hidden when the URL is null or empty.
        if(!TextUtils.isEmpty(fanBadge.getBadgeIcon())) {
            issueTitle.setVisibility(VISIBLE);
            ImageLoader.loadImage(getContext(), fanBadge.getBadgeIcon(), issueTitle);
        } else
            issueTitle.setVisibility(GONE);
    }
}
