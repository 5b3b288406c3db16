/*
 * Lays out six video slots as a two-row, three-column grid of square cells and draws divider lines
 * between them. It routes streaming, playback, gift and selection calls to the right slot. Slots
 * are found by their stored index, by the occupant's user id, or by being free, always by scanning
 * the children in order. The push slot chosen by startPushAt is shared by getPusher and the pause,
 * resume and stop methods until resetItems clears it. Remote users bound through bindItemUser are
 * also recorded by index so that unbindItem can stop them later.
 */
package com.cs.glive.app.multiunion.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.GiftItem;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.multiunion.common.a.UnionMessage;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.utils.ActionThrottle;
import com.gau.go.gostaticsdk.util.ScreenUtil;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class MultiUnionMainContainer extends RelativeLayout implements View.OnClickListener {

    /**
     * The last URL given to startPushAt, stored even when that call then returns without pushing.
     */
    private String pushUrl;
    /**
     * The slot that is currently pushing. It is null before the first successful startPushAt and
     * after resetItems.
     */
    private MultiUnionItem pushItem;
    /**
     * Slots bound through bindItemUser, keyed by slot index. It is created on the first bind.
     */
    private SparseArray<MultiUnionItem> itemsByIndex;
    /**
     * Index of the push slot, used by getVideoView. It starts at 0, and resetItems does not clear
     * it.
     */
    private int pushIndex;

    /**
     * Side of each square cell in pixels, one third of the screen width. The divider positions in
     * dispatchDraw depend on it.
     */
    private int cellSize;

    /**
     * Implemented by the hosting Context to receive slot taps. If the Context does not implement
     * it, taps are ignored.
     */
    public interface OnItemClickListener {
        void onItemClick(MultiUnionItem item);
    }

    private Paint linePaint;

    public MultiUnionMainContainer(Context context) {
        this(context, null);
    }

    public MultiUnionMainContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initPaint runs first, and initItems sets cellSize before any draw pass can use it.
     */
    public MultiUnionMainContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
        initItems();
    }

    private void initPaint() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The stroke width of 1 is in pixels, so the divider stays a hairline on every screen
        // density.
        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.color_multi_item_line));
        linePaint.setStrokeWidth(1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The lines are drawn after the children so that they sit on top of the video views.
        super.dispatchDraw(canvas);

        canvas.save();

        // 两行三列的分隔线
        int rowCount = 2;
        int columnCount = 3;

        // Both loops start at 1, so only inner lines are drawn and there is no outer border. Two
        // rows give one horizontal line at y = cellSize. Three columns give vertical lines at
        // cellSize and 2 * cellSize; for a 1080 px screen these are x = 360 and 720.
        for (int i = 1; i < rowCount; i++) {
            canvas.drawLine(0, i * cellSize, getWidth(), i * cellSize, linePaint);
        }

        for (int i = 1; i < columnCount; i++) {
            canvas.drawLine(i * cellSize, 0, i * cellSize, getHeight(), linePaint);
        }

        canvas.restore();
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive too soon after the last accepted action are dropped, so a double tap
        // does not fire twice.
        if (!ActionThrottle.getInstance().tryAcquire()) return;

        switch (v.getId()) {
            case R.id.multi_union_item_1:
            case R.id.multi_union_item_2:
            case R.id.multi_union_item_3:
            case R.id.multi_union_item_4:
            case R.id.multi_union_item_5:
            case R.id.multi_union_item_6:
            case R.id.multi_union_item_7:
            case R.id.multi_union_item_8:
            case R.id.multi_union_item_9:
                // The cast holds because only inflated MultiUnionItem views carry these ids.
                MultiUnionItem currentItem = (MultiUnionItem) v;
                if (getContext() instanceof OnItemClickListener) {
                    ((OnItemClickListener) getContext()).onItemClick(currentItem);
                }
                break;
        }
    }

    /**
     * Builds slots 0 to 5. Each one is chained right of the previous slot and top-aligned with it,
     * and the second row starts below slot 0.
     */
    private void initItems() {

        cellSize = ScreenUtil.screenWidth / 3; // 每行三格

        // Inflating with a null parent drops any layout params from the XML, so the square
        // LayoutParams below decide the size.
        MultiUnionItem item1 = (MultiUnionItem) LayoutInflater.from(getContext()).inflate(R.layout.item_multi_union, null);
        item1.setId(R.id.multi_union_item_1);
        item1.setIndex(0);
        item1.setOnClickListener(this);
        LayoutParams item1Params = new LayoutParams(cellSize, cellSize);
        addView(item1, item1Params);

        MultiUnionItem item2 = (MultiUnionItem) LayoutInflater.from(getContext()).inflate(R.layout.item_multi_union, null);
        item2.setId(R.id.multi_union_item_2);
        item2.setIndex(1);
        item2.setOnClickListener(this);
        LayoutParams item2Params = new LayoutParams(cellSize, cellSize);
        item2Params.addRule(RelativeLayout.RIGHT_OF, R.id.multi_union_item_1);
        // END_OF is only available from API 17. RIGHT_OF is also set, so that older devices get
        // the same placement.
        if (Build.VERSION.SDK_INT >= 17) {
            item2Params.addRule(RelativeLayout.END_OF, R.id.multi_union_item_1);
        }
        item2Params.addRule(RelativeLayout.ALIGN_TOP, R.id.multi_union_item_1);
        addView(item2, item2Params);

        MultiUnionItem item3 = (MultiUnionItem) LayoutInflater.from(getContext()).inflate(R.layout.item_multi_union, null);
        item3.setId(R.id.multi_union_item_3);
        item3.setIndex(2);
        item3.setOnClickListener(this);
        LayoutParams item3Params = new LayoutParams(cellSize, cellSize);
        item3Params.addRule(RelativeLayout.RIGHT_OF, R.id.multi_union_item_2);
        if (Build.VERSION.SDK_INT >= 17) {
            item3Params.addRule(RelativeLayout.END_OF, R.id.multi_union_item_2);
        }
        item3Params.addRule(RelativeLayout.ALIGN_TOP, R.id.multi_union_item_2);
        addView(item3, item3Params);

        MultiUnionItem item4 = (MultiUnionItem) LayoutInflater.from(getContext()).inflate(R.layout.item_multi_union, null);
        item4.setId(R.id.multi_union_item_4);
        item4.setIndex(3);
        item4.setOnClickListener(this);
        LayoutParams item4Params = new LayoutParams(cellSize, cellSize);
        // Putting item4 below item1 starts the second row, and items 5 and 6 chain off it as the
        // first row does off item1.
        item4Params.addRule(RelativeLayout.BELOW, R.id.multi_union_item_1);
        addView(item4, item4Params);

        MultiUnionItem item5 = (MultiUnionItem) LayoutInflater.from(getContext()).inflate(R.layout.item_multi_union, null);
        item5.setId(R.id.multi_union_item_5);
        item5.setIndex(4);
        item5.setOnClickListener(this);
        LayoutParams item5Params = new LayoutParams(cellSize, cellSize);
        item5Params.addRule(RelativeLayout.RIGHT_OF, R.id.multi_union_item_4);
        if (Build.VERSION.SDK_INT >= 17) {
            item5Params.addRule(RelativeLayout.END_OF, R.id.multi_union_item_4);
        }
        item5Params.addRule(RelativeLayout.ALIGN_TOP, R.id.multi_union_item_4);
        addView(item5, item5Params);

        MultiUnionItem item6 = (MultiUnionItem) LayoutInflater.from(getContext()).inflate(R.layout.item_multi_union, null);
        item6.setId(R.id.multi_union_item_6);
        item6.setIndex(5);
        item6.setOnClickListener(this);
        LayoutParams item6Params = new LayoutParams(cellSize, cellSize);
        item6Params.addRule(RelativeLayout.RIGHT_OF, R.id.multi_union_item_5);
        if (Build.VERSION.SDK_INT >= 17) {
            item6Params.addRule(RelativeLayout.END_OF, R.id.multi_union_item_5);
        }
        item6Params.addRule(RelativeLayout.ALIGN_TOP, R.id.multi_union_item_5);
        addView(item6, item6Params);
    }

    /**
     * The bound 5 matches the six slots built in initItems. The match uses the slot's stored
     * index, not its child position.
     */
    public MultiUnionItem getItemByIndex(int viewIndex) {
        if (viewIndex < 0 || viewIndex > 5) return null;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (!(view instanceof MultiUnionItem)) continue;
            MultiUnionItem item = (MultiUnionItem) view;
            if (item.getIndex() == viewIndex) {
                return item;
            }
        }
        return null;
    }

    public MultiUnionItem getItemByUserId(String userId) {
        if (TextUtils.isEmpty(userId)) return null;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (!(view instanceof MultiUnionItem)) continue;
            MultiUnionItem item = (MultiUnionItem) view;
            // Free slots and slots without user info are skipped, so a stale user in an empty slot
            // is never matched.
            if (!item.isOccupied() || item.getUserInfo() == null) continue;

            if (userId.equals(item.getUserInfo().getUserId())) {
                return item;
            }
        }

        return null;
    }

    /**
     * Returns the first slot in child order that is not occupied, not being occupied and not
     * locked. Marking it as occupying reserves it, so a second call before it is bound picks a
     * different slot. It returns null when all six are busy.
     */
    public MultiUnionItem findIdleItem() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (!(view instanceof MultiUnionItem)) continue;
            MultiUnionItem curItem = (MultiUnionItem) view;
            if (!curItem.isOccupied() && !curItem.isOccuping() && !curItem.isLocked()) {
                curItem.setOccuping(true);
                return curItem;
            }
        }
        return null;
    }

    /**
     * Looks up the slot by pushIndex, so after resetItems this can still return the last push
     * slot's view while getPusher returns null.
     */
    public TXCloudVideoView getVideoView() {
        MultiUnionItem item = getItemByIndex(pushIndex);
        if (item != null) {
            return item.getPushVideoView();
        }
        return null;
    }

    public TXLivePusher getPusher() {
        if (pushItem != null) {
            return pushItem.getPusher();
        }
        return null;
    }

    public MultiUnionItem getPushItem() {
        return pushItem;
    }

    /**
     * Slot 0 is the local user's own slot. The user's profile summary is set on it before pushing,
     * so the cell shows who is streaming.
     */
    public void startSelfPush(String pushUrl, Bitmap cover, ITXLivePushListener pushListener) {
        MultiUnionItem curItem = getItemByIndex(0);
        if (curItem != null) {
            UserProfile userProfile = UserProfile.getInstance();
            curItem.setUserInfo(userProfile.toSummary());
        }
        startPushAt(0, pushUrl, cover, pushListener);
    }

    /**
     * An index outside 0 to 5 or an empty URL makes this return early, leaving the previous
     * pushIndex and pushItem in place.
     */
    public void startPushAt(int index, String pushUrl, Bitmap cover, ITXLivePushListener pushListener) {
        MultiUnionItem item = getItemByIndex(index);
        this.pushUrl = pushUrl;
        if (item == null || TextUtils.isEmpty(this.pushUrl)) return;
        pushIndex = index;
        pushItem = item;
        pushItem.startPush(this.pushUrl, cover, pushListener);
    }

    /**
     * This and the next two methods act only on the slot chosen by the last successful
     * startPushAt. They do nothing when pushItem is null.
     */
    public void pausePush() {
        if (pushItem != null) {
            pushItem.stopPush();
        }
    }

    public void resumePush() {
        if (pushItem != null) {
            pushItem.pausePush();
        }
    }

    public void stopPush() {
        if (pushItem != null) {
            pushItem.resumePush();
        }
    }

    /**
     * The message's window position picks the slot. The remote user is bound there first, then
     * that same slot receives the coin count and room id. An out-of-range position skips both
     * steps.
     */
    public void applyUnionInfo(UnionMessage message) {
        UserInfo remortUser = new UserInfo(
                message.getUserId(),
                message.getName(),
                message.getHeadpic(),
                message.getLevel());
        bindItemUser(message.getWindowPos(), message.getPlayFlvUrl(), remortUser);

        MultiUnionItem item = getItemByIndex(message.getWindowPos());
        if (item != null) {
            item.addRecGift(message.getGoldCoinNum());
            item.setRoomId(message.getRoomId());
        }
    }

    /**
     * Binding the same index again overwrites the recorded slot, so unbindItem only ever sees the
     * latest one.
     */
    public void bindItemUser(int index, String playUrl, UserInfo userInfo) {
        MultiUnionItem item = getItemByIndex(index);
        if (item!= null) {
            item.startPlay(playUrl, userInfo);
            if (itemsByIndex == null) {
                itemsByIndex = new SparseArray<>();
            }
            itemsByIndex.put(index, item);
        }
    }

    /**
     * Only slots recorded by bindItemUser are affected. Playback is stopped only if the slot is
     * still occupied, but the record is removed either way.
     */
    public void unbindItem(int index) {
        if (itemsByIndex != null) {
            MultiUnionItem item = itemsByIndex.get(index);
            if (item != null && item.isOccupied()) {
                item.stopPlay();
            }
            itemsByIndex.remove(index);
        }
    }

    /**
     * Exactly one slot shows its border. An index outside 0 to 5 hides every border.
     */
    public void showBorderAt(int index) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (!(view instanceof MultiUnionItem)) continue;
            MultiUnionItem item = (MultiUnionItem) view;
            if (item.getIndex() == index) {
                item.setBorderViewVisibility(VISIBLE);
            } else {
                item.setBorderViewVisibility(GONE);
            }
        }
    }

    /**
     * Every slot stops its current stream. Only slot 0, the self slot filled by startSelfPush, is
     * also marked free here. Bindings and pushItem are cleared, but pushUrl and pushIndex are
     * kept.
     */
    public void resetItems() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (!(view instanceof MultiUnionItem)) continue;
            MultiUnionItem item = (MultiUnionItem) view;
            item.stopCurrent();
            if (item.getIndex() == 0) {
                item.setOccupied(false);
            }
        }

        if (itemsByIndex != null) {
            itemsByIndex.clear();
        }

        pushItem = null;
    }

    /**
     * The gift goes to the slot whose occupant is the sender. If no slot holds that user, the gift
     * is not shown.
     */
    public void updateItemInfo(GiftItem giftItem) {
        MultiUnionItem item = getItemByUserId(giftItem.getSender().getUserId());
        if (item != null) {
            item.showGift(giftItem);
        }
    }

    /**
     * Returns an empty string rather than null when no occupied slot holds this user.
     */
    public String getRoomIdByUserId(String userId) {
        MultiUnionItem item = getItemByUserId(userId);
        if (item != null) {
            return item.getRoomId();
        }
        return "";
    }
}
