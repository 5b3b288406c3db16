/*
 * Backs a looping pager of room cover images. The display list is the raw room list with a copy of
 * the last room added in front and a copy of the first added at the end, and when a scroll goes
 * idle or starts on either copy the pager jumps to the matching real page without animation. Each
 * page shows its cover and a running loading animation, except for one page that setHiddenPosition
 * can hide once. scrollRoom moves one page forward or back, then selectRoom and removePendingRoom
 * take the room with the given id out of the raw list and rebuild the display list. All page
 * events are passed on to an optional outside listener after the adapter's own handling.
 */
package com.cs.glive.app.live.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.common.SwitchCoverProvider;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.view.SwitchRoomViewPager;

import java.util.ArrayList;
import java.util.List;

public class SwitchRoomAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private Context context;
    /**
     * The first list passed in is kept by reference, and later lists are appended into it, so the
     * caller's original list grows as well.
     */
    private List<SwitchCoverProvider> rawList;
    private List<SwitchCoverProvider> displayList = new ArrayList<>();
    protected SwitchRoomViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Real rooms occupy display indices 1 through realCount; index 0 and index realCount + 1 hold
     * the wrap copies.
     */
    private int realCount;
    private boolean scrolling;
    /**
     * A value of -1 means no page is hidden.
     */
    private int hiddenPosition = -1;
    /**
     * Page views are keyed by display position; instantiateItem adds them and destroyItem removes
     * them.
     */
    private SparseArray<View> views;

    private RoomBean pendingRoom;

    public SwitchRoomAdapter(Context context, SwitchRoomViewPager viewPager, List<SwitchCoverProvider> roomList) {
        this.context = context;
        this.viewPager = viewPager;
        views = new SparseArray<>();
        this.viewPager.setOnPageChangeListener(this);
        setRoomList(roomList);
    }

    public void setRoomList(List<SwitchCoverProvider> roomList) {
        if (rawList == null) {
            rawList = roomList;
        } else {
            rawList.addAll(roomList);
        }
        realCount = rawList.size();
        displayList.clear();
        displayList.addAll(rawList);
        if (displayList.size() > 0) {
            // Example: rooms A, B, C become C, A, B, C, A, with realCount 3 and five pages. After
            // the front insert, index 1 is the first real room, and that is the room appended at
            // the end.
            displayList.add(0, displayList.get(displayList.size() - 1));
            displayList.add(displayList.get(1));
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return displayList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SwitchCoverProvider room = displayList.get(position);
        String url = room.getSwitchCoverUrl();
        View root = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_switch_room, null);
        View loadingLayout = root.findViewById(R.id.switch_loading);
        ImageView switchRoom = (ImageView) root.findViewById(R.id.iv_switch_room);
        ImageLoader.loadCroppedImage(context, url, R.drawable.pic_next_live, switchRoom);

        // The hidden flag is used up by the first page created at that position and then reset to
        // -1, so only that one instance is hidden.
        if (hiddenPosition != -1 && position == hiddenPosition) {
            root.setVisibility(View.GONE);
            hiddenPosition = -1;
        } else if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) loadingLayout.findViewById(R.id.loading_image);
            imageView.setImageResource(R.drawable.live_loading_animation);
            // The cast requires live_loading_animation to be an AnimationDrawable resource.
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.start();
        }

        container.addView(root);
        views.put(position, root);
        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
            views.remove(position);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages. This
        // matters because the display list is rebuilt as a whole and a page's room can change at
        // the same index.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        int i = viewPager.getCurrentItem();

        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // Example with 3 rooms: going idle on page 0 jumps to page 3 (real C), and going
                // idle on page 4 jumps to page 1 (real A).
                if (i == 0) {
                    viewPager.setCurrentItem(realCount, false);
                } else if (i == realCount + 1) {
                    viewPager.setCurrentItem(1, false);
                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                // The same check runs when a drag starts, so a drag that begins on a copy moves
                // from the real page instead.
                if (i == realCount + 1) {
                    viewPager.setCurrentItem(1, false);
                } else if (i == 0) {
                    viewPager.setCurrentItem(realCount, false);
                }
                // The flag becomes true when a drag starts and false only when a SETTLING state
                // arrives; IDLE leaves it unchanged.
                scrolling = true;
                LogUtils.logInfo("SwitchRoomAdapter", "mIsScroll:true");
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                scrolling = false;
                LogUtils.logInfo("SwitchRoomAdapter", "mIsScroll:false");
                break;
        }

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    public void setPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setHiddenPosition(int position) {
        hiddenPosition = position;
    }

    public SparseArray<View> getViews() {
        return views;
    }

    public List<SwitchCoverProvider> getDisplayList() {
        return displayList;
    }

    /**
     * @param isNext true:切换下一个房间，false:切换前一个房间
     */
    public void scrollRoom(boolean isNext, String postId) {
        // Two or fewer rooms do not scroll at all.
        if (rawList != null && rawList.size() <= 2) {
            LogUtils.logInfo("SwitchRoomAdapter", "mRawList.size() <= 2");
            return;
        }
        int index = viewPager.getCurrentItem();

        // Example with 3 rooms: from page 3, moving next gives 4, which wraps to 1; from page 1,
        // moving back gives 0, which wraps to 3.
        index = isNext ? index + 1 : index - 1;
        if (index == realCount + 1) {
            index = 1;
        } else if (index == 0) {
            index = realCount;
        }
        LogUtils.logInfo("SwitchRoomAdapter", "currentItem:" + index);
        if (index <= 0 || index >= displayList.size()) {
            return;
        }
        // This move is animated, unlike the wrap jumps in onPageScrollStateChanged.
        viewPager.setCurrentItem(index, true);

        // The room whose id matches postId is found and removed only after the pager has moved,
        // and the removal rebuilds every page.
        selectRoom(postId);
        removePendingRoom();
    }

    public void removePendingRoom() {
        if (pendingRoom == null) {
            return;
        }
        // The removal matches by equals, and the display list is then rebuilt with the same wrap
        // copies as setRoomList.
        rawList.remove(pendingRoom);
        realCount = rawList.size();
        displayList.clear();
        displayList.addAll(rawList);
        if (displayList.size() > 0) {
            displayList.add(0, displayList.get(displayList.size() - 1));
            displayList.add(displayList.get(1));
        }
        notifyDataSetChanged();
        pendingRoom = null;
    }

    public void selectRoom(String postId) {
        // The pending room is cleared first, so a failed lookup leaves nothing for
        // removePendingRoom to remove.
        pendingRoom = null;
        if (TextUtils.isEmpty(postId)) {
            return;
        }
        if (rawList != null && rawList.size() <= 1) {
            return;
        }
        for (int i = 0; i < rawList.size(); i++) {
            SwitchCoverProvider coverProvider = rawList.get(i);
            // Only RoomBean entries are compared with postId by room id, and the first match wins.
            if (coverProvider instanceof RoomBean) {
                RoomBean roomBean = (RoomBean) coverProvider;
                if (roomBean.getRoomId().equals(postId)) {
                    pendingRoom = roomBean;
                    return;
                }
            }
        }
    }

    public boolean isScrolling() {
        return scrolling;
    }
}
