/*
 * Shows one page of a gift grid. The constructor copies the slice of the full gift list that
 * belongs to its page index, and getView binds each cell's image, prices, currency icon,
 * superscript tag, loading overlay and lock state. A tap toggles selectedPosition, starts a
 * looping pulse on the tapped image, and redraws the page so the other cells dim. It then reports
 * the gift, or null on deselect, to the OnGiftClickListener. The weekly star check reads the
 * presenter of the hosting LivePlayerActivity, so that tag appears only when the adapter was built
 * with such an activity as its context.
 */
package com.cs.glive.app.live.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.app.live.bean.GiftInfo;
import com.cs.glive.app.weeklystar.WeeklyStarBean;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.DeleteLineTextView;

import java.util.ArrayList;
import java.util.List;

public class GiftGridAdapter extends BaseAdapter {

    /**
     * Gifts per page. The constructor reads it to pick its slice, so a change only affects
     * adapters built afterwards.
     */
    public static int PAGE_SIZE = 8;
    public static int COLUMN_COUNT = 4;

    private List<GiftInfo> gifts;
    /**
     * Index within this page of the selected cell, or -1 for none. It is page-local, from 0 to
     * PAGE_SIZE - 1, not an index into the full gift list.
     */
    private int selectedPosition = -1;
    private LayoutInflater inflater;
    private int pageIndex; // 当前页索引
    private OnGiftClickListener listener;
    private Context context;


    public GiftGridAdapter(Context context, List<GiftInfo> gifts, int pageIndex) {
        this.context = context;
        this.pageIndex = pageIndex;

        // The adapter fills its own list, so later changes to the caller's list do not reach this
        // page.
        this.gifts = new ArrayList<>();
        inflater = LayoutInflater.from(this.context);

        // For pageIndex 2 and PAGE_SIZE 8, this page takes source indexes 16 to 23. A source of 20
        // gifts gives it 16 to 19, and a pageIndex past the end leaves the page empty.
        int index = pageIndex * PAGE_SIZE; // 记录礼物列表的索引位置
        final int boundary = index + PAGE_SIZE; // 本页列表需要装载的礼物数目的边界
        while (index < gifts.size() && index < boundary) {
            this.gifts.add(gifts.get(index));
            index++;
        }
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    public List<GiftInfo> getGifts() {
        return gifts;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GiftViewHolder viewHolder;
        // Views are inflated once and their child lookups cached in the tag. Recycled views reuse
        // the holder, so the binding below sets each view's state for the current gift.
        if (convertView == null) {
            viewHolder = new GiftViewHolder();
            convertView = this.inflater.inflate(R.layout.item_gift, null);
            viewHolder.giftImage = (ImageView) convertView.findViewById(R.id.gift_grid_image);
            viewHolder.lockedImage = (ImageView) convertView.findViewById(R.id.gift_locked_image);
            viewHolder.priceIcon = (ImageView) convertView.findViewById(R.id.gift_price_icon);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.gift_grid_price);
            viewHolder.originalPriceText = (DeleteLineTextView) convertView.findViewById(R.id.gift_grid_origin_price);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.gift_name);
            viewHolder.superscriptImage = (ImageView) convertView.findViewById(R.id.gift_superscript);
            viewHolder.superscriptLevelText = (TextView) convertView.findViewById(R.id.gift_superscript_lv);
            viewHolder.loadingLayout = (ViewGroup) convertView.findViewById(R.id.loading_lay);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GiftViewHolder) convertView.getTag();
        }

        final GiftInfo gift = gifts.get(position);
        // Final so the click listener below can read it. It is assigned on every path, including a
        // null gift.
        final boolean isWeeklyStarGift;

        if (gift != null) {

            viewHolder.nameText.setVisibility(View.GONE);

            ImageLoader.loadImage(LiveApplication.getInstance(), gift.getImgUrl(), viewHolder.giftImage);

            viewHolder.priceText.setVisibility(View.VISIBLE);
            viewHolder.priceIcon.setVisibility(View.VISIBLE);
            viewHolder.priceText.setText(gift.getGiftPrice() + "");
            // A discount of zero or more shows the struck-through original price; a negative value
            // hides it.
            if (gift.getDiscount() >= 0) {
                viewHolder.originalPriceText.setVisibility(View.VISIBLE);
                viewHolder.originalPriceText.setText(gift.getOriginPrice() + "");
            } else {
                viewHolder.originalPriceText.setVisibility(View.GONE);
            }

            // Checked in this order, so a gift flagged with more than one currency gets the first
            // matching icon.
            if (gift.isFire()) {
                viewHolder.priceIcon.setImageResource(R.drawable.ic_fire_little);
            } else if (gift.isGem()) {
                viewHolder.priceIcon.setImageResource(R.drawable.ic_gem_small);
            } else if (gift.isGoldCoin()) {
                viewHolder.priceIcon.setImageResource(R.drawable.ic_coins_small);
            }

            // A weekly star gift gets the fixed star tag and hides the level text. This takes
            // precedence over the level and server superscript rules below.
            if (containsWeeklyStar(gift.getGiftId())) {
                isWeeklyStarGift = true;
                viewHolder.superscriptImage.setVisibility(View.VISIBLE);
                viewHolder.superscriptLevelText.setVisibility(View.GONE);
                viewHolder.superscriptImage.setImageResource(R.drawable.ic_superstar_tag);
                // The cast requires the tag's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.superscriptImage.getLayoutParams();
                layoutParams.width = com.gau.go.gostaticsdk.f.b.a(20.0F);
                layoutParams.height = com.gau.go.gostaticsdk.f.b.a(12.0F);
                viewHolder.superscriptImage.setLayoutParams(layoutParams);
            } else {

                isWeeklyStarGift = false;

                // Otherwise a required level above zero is shown as text, for example "Lv.5", and
                // takes precedence over the server superscript.
                if (gift.getMinLevel() > 0) {
                    viewHolder.superscriptImage.setVisibility(View.GONE);
                    viewHolder.superscriptLevelText.setVisibility(View.VISIBLE);
                    viewHolder.superscriptLevelText.setText("Lv." + gift.getMinLevel());
                } else {
                    viewHolder.superscriptLevelText.setVisibility(View.GONE);

                    if (gift.isSuperscriptActive()) {
                        viewHolder.superscriptImage.setVisibility(View.VISIBLE);

                        // The superscript bitmap loads asynchronously, so its size and image are
                        // set only when it arrives.
                        ImageLoader.loadBitmap(LiveApplication.getInstance(), gift.getSuperscriptUrl(),
                                new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.superscriptImage.getLayoutParams();
                                // Uses one third of the bitmap's width and height with integer
                                // division, so a 62 by 37 bitmap passes 20 and 12.
                                layoutParams.width = com.gau.go.gostaticsdk.f.b.a(bitmap.getWidth() / 3);
                                layoutParams.height = com.gau.go.gostaticsdk.f.b.a(bitmap.getHeight() / 3);
                                viewHolder.superscriptImage.setLayoutParams(layoutParams);
                                viewHolder.superscriptImage.setImageBitmap(bitmap);
                            }
                        });
                    } else {
                        viewHolder.superscriptImage.setVisibility(View.GONE);
                    }
                }
            }

            // With a selection, every other cell is dimmed to 0.6 and loses its pulse, while the
            // selected one stays opaque. With no selection, all cells are opaque and still.
            if (selectedPosition != -1) {
                if (selectedPosition != position) {
                    convertView.setAlpha(0.6f);
                    convertView.findViewById(R.id.gift_grid_image).clearAnimation();
                } else {
                    convertView.setAlpha(1.0f);
                }
            } else {
                convertView.findViewById(R.id.gift_grid_image).clearAnimation();
                convertView.setAlpha(1.0f);
            }

            // When the gift's animation is flagged ready, the loading overlay shows. The image
            // alpha is 0.6 for the selected cell or when nothing is selected, and 1.0 for the
            // other cells.
            if (gift.isAnimationReady()) {
                viewHolder.loadingLayout.setVisibility(View.VISIBLE);

                if (selectedPosition != -1) {
                    if (selectedPosition != position) {
                        viewHolder.giftImage.setAlpha(1.0f);
                    } else {
                        viewHolder.giftImage.setAlpha(0.6f);
                    }
                } else {
                    viewHolder.giftImage.setAlpha(0.6f);
                }
            } else {
                viewHolder.loadingLayout.setVisibility(View.GONE);
                viewHolder.giftImage.setAlpha(1.0f);
            }

            // A limited gift is locked unless isSuperstarEligible returns true. A locked cell
            // shows the lock icon, a 0.4 image alpha, and is disabled.
            boolean isGuard = isSuperstarEligible(gift);
            if (gift.isLimited() && !isGuard) {
                viewHolder.lockedImage.setVisibility(View.VISIBLE);
                viewHolder.giftImage.setAlpha(0.4f);
                convertView.setClickable(false);
                convertView.setEnabled(false);
            } else {
                viewHolder.lockedImage.setVisibility(View.GONE);
                viewHolder.giftImage.setAlpha(1.0f);
                convertView.setClickable(true);
                convertView.setEnabled(true);
            }
        } else {
            isWeeklyStarGift = false;
        }

        // A new listener is set on every bind, so it captures the current gift and its weekly star
        // flag.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View convertView) {
                // The position is looked up again from the gift rather than taken from the bind.
                // indexOf returns the first equal entry on this page, or -1 if none.
                int position = gifts.indexOf(gift);
                // Tapping a different cell selects it, pulses its image, and passes the gift and
                // view to the listener. Tapping the selected cell again clears the selection and
                // passes null for both.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    // 为选中的礼物图片添加播放动画
                    playScaleAnimation(convertView.findViewById(R.id.gift_grid_image));
                    // Rebinds the whole page so the alpha rules above dim every other cell.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onClick(gift, convertView);
                    }
                } else {
                    selectedPosition = -1;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onClick(null, null);
                    }
                }
                // Weekly star taps are tracked on both select and deselect.
                if (isWeeklyStarGift) {
                    EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("c000_weeklystar_gift_cli"));
                }
            }

        });

        return convertView;
    }

    /**
     * True only when the gift belongs to the guarding group and UserProfile reports isMuted; every
     * other case returns false.
     */
    private boolean isSuperstarEligible(GiftInfo gift) {
        if (gift.isGuardingGroup() && UserProfile.getInstance().isMuted()) {
            return true;
        }
        return false;
    }

    /**
     * True only if the id is non-empty and equals one of the weekly star gift ids held by the
     * hosting LivePlayerActivity's presenter. Another context type, or a null presenter, bean or
     * id list, gives false.
     */
    private boolean containsWeeklyStar(String giftId) {
        if (TextUtils.isEmpty(giftId)) {
            return false;
        }
        if (context instanceof LivePlayerActivity) {
            LivePlayerActivity activity = (LivePlayerActivity) context;
            if (activity.getPresenter() == null) {
                return false;
            }
            WeeklyStarBean weeklyStarBean = activity.getPresenter().weeklyStarBean;
            if (weeklyStarBean == null) {
                return false;
            }
            List<String> giftList = weeklyStarBean.getActivityGiftIds();
            if (giftList == null) {
                return false;
            }
            for (String activityGiftId : giftList) {
                if (giftId.equals(activityGiftId)) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * One listener per adapter: a later call replaces the earlier one, and null turns callbacks
     * off.
     */
    public void setOnGiftClickListener(OnGiftClickListener listener) {
        this.listener = listener;
    }

    public interface OnGiftClickListener {
        /**
         * Receives the tapped gift and cell on select, and two nulls on deselect.
         */
        void onClick(GiftInfo gift, View convertView);
    }

    private void playScaleAnimation(View view) {
        // Pulses between 1.28 and 1.36 times size around the view's centre, 500 ms each way. It
        // reverses forever until clearAnimation stops it.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.28f, 1.36f, 1.28f, 1.36f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(-1);
        view.startAnimation(scaleAnimation);
    }

    /**
     * Only stores the value; the grid shows it after the next redraw, such as
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Cached child views of one cell, stored as the cell's tag.
     */
    private class GiftViewHolder {
        private ImageView giftImage;
        private ImageView lockedImage;
        private ImageView priceIcon;
        private TextView priceText;
        private DeleteLineTextView originalPriceText;
        private TextView nameText;
        private ImageView superscriptImage;
        private TextView superscriptLevelText;
        private ViewGroup loadingLayout;
    }
}
