/*
 * Shows a card of four FlipView tiles, each holding a top and a bottom LiveAnchorView, for eight
 * recommended rooms. The constructor inflates the layout into this view and sizes the tiles and
 * their container from the screen width. bindRooms then fills tile i's top frame with room i and
 * its bottom frame with room i + 4, and startFlip runs the tiles' flips one after another.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.utils.ImageLoader;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendCardView extends RelativeLayout {

    private List<FlipView> flipViews;

    private Context context;
    private View anchorListView;

    public RecommendCardView(Context context) {
        this(context, null);
    }

    public RecommendCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflation must come before initViews, because initViews looks up this layout's children.
        LayoutInflater.from(context).inflate(R.layout.live_view_discovery, this);

        this.context = context;
        initViews();

    }

    public void initViews() {
        flipViews = new ArrayList<>();

        anchorListView = findViewById(R.id.live_anchor_list);

        FlipView item1 = (FlipView) findViewById(R.id.list_item1);
        FlipView item2 = (FlipView) findViewById(R.id.list_item2);
        FlipView item3 = (FlipView) findViewById(R.id.list_item3);
        FlipView item4 = (FlipView) findViewById(R.id.list_item4);

        flipViews.add(item1);
        flipViews.add(item2);
        flipViews.add(item3);
        flipViews.add(item4);

        adjustListHeight();
        adjustItemSize();
    }

    private void adjustListHeight() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) anchorListView.getLayoutParams();

        // Tile height is the tile width times 4/5, with the integer division done first. If
        // dpToPx(26) gives 78 and dpToPx(8) gives 24 on a 1080px-wide screen, (1080 - 156 - 24) /
        // 2 = 450, and 450 / 5 * 4 = 360. The list then holds two rows plus an 8dp gap: 360 * 2 +
        // 24 = 744.
        int itemHeight = (ScreenUtil.screenWidth - ScreenUtil.dpToPx(26) * 2 - ScreenUtil.dpToPx(8)) / 2 / 5 * 4;
        int listHeight = itemHeight * 2 + ScreenUtil.dpToPx(8);
        params.height = listHeight;
    }

    private void adjustItemSize() {
        for (FlipView flipView : flipViews) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) flipView.getLayoutParams();
            // Uses the same formula as adjustListHeight: half of what is left of the screen width
            // after two 26dp margins and an 8dp gap, so two tiles fit in each row. The params are
            // changed in place during construction.
            int width = (ScreenUtil.screenWidth - ScreenUtil.dpToPx(26) * 2 - ScreenUtil.dpToPx(8)) / 2;
            int height = width / 5 * 4;
            params.width = width;
            params.height = height;
        }
    }

    public void startFlip(FlipView.FlipListener lastHalfListener) {
        for (int i = 0; i < flipViews.size(); i++) {
            FlipView flipView = flipViews.get(i);
            // Tile i starts i * 200ms later, giving delays of 0, 200, 400 and 600. Only the last
            // tile gets the listener, so the listener hears only the final flip.
            if (i == flipViews.size() - 1) {
                flipView.startFlip(lastHalfListener, i * 200);
            } else {
                flipView.startFlip(null, i * 200);
            }
        }
    }

    public interface OnRoomClickListener {
        void onRoomClick(String roomId);
    }

    public void bindRooms(OnRoomClickListener listener, List<RoomBean> rooms) {
        // Exactly eight entries are required, and null entries are allowed. Index i fills the top
        // frame of tile i, and index i + 4 fills its bottom frame.
        if(rooms == null || rooms.size() != 8){
            throw new IllegalArgumentException("invalid param rooms size");
        }
        for (int i = 0; i < flipViews.size(); i++) {
            FlipView flipView = flipViews.get(i);

            LiveAnchorView frameTop = (LiveAnchorView) flipView.findViewById(R.id.frame_top);
            LiveAnchorView frameBottom = (LiveAnchorView) flipView.findViewById(R.id.frame_bottom);

            RoomBean room = rooms.get(i);
            // A null top room hides the whole tile and skips its click listener, even if room i +
            // 4 is present.
            if (room == null) {
                frameTop.setVisibility(GONE);
                frameBottom.setVisibility(GONE);
                continue;
            }else{
                frameTop.setVisibility(VISIBLE);
            }
            // The name falls back to "@" plus the anchor id. The picture prefers the cover URL and
            // falls back to the head picture.
            frameTop.setAnchorName(TextUtils.isEmpty(room.getAnchorName()) ? "@"+room.getAnchorId() : room.getAnchorName());
            String url = TextUtils.isEmpty(room.getCoverUrl()) ? room.getHeadPic() : room.getCoverUrl();
            ImageLoader.loadRoundedImageWithMargin(context, url, R.drawable.room_default_m, frameTop.getAnchorImageView(), ScreenUtil.dpToPx(4), 0);
            if(TextUtils.isEmpty(room.getUserAnchorTitleIcon())){
                frameTop.getAnchorTitleIconImageView().setVisibility(GONE);
            }else{
                frameTop.getAnchorTitleIconImageView().setVisibility(VISIBLE);
                ImageLoader.loadImage(context, room.getUserAnchorTitleIcon(), frameTop.getAnchorTitleIconImageView());
            }

            RoomBean roomBottom = rooms.get(i + 4);
            if(roomBottom == null){
                frameBottom.setVisibility(GONE);
            }else{
                frameBottom.setVisibility(VISIBLE);
                frameBottom.setAnchorName(TextUtils.isEmpty(roomBottom.getAnchorName()) ? "@"+roomBottom.getAnchorId() : roomBottom.getAnchorName());
                String urlBottom = TextUtils.isEmpty(roomBottom.getCoverUrl()) ? roomBottom.getHeadPic() : roomBottom.getCoverUrl();
                ImageLoader.loadRoundedImageWithMargin(context, urlBottom, R.drawable.room_default_m, frameBottom.getAnchorImageView(), ScreenUtil.dpToPx(4), 0);
                if(TextUtils.isEmpty(roomBottom.getUserAnchorTitleIcon())){
                    frameBottom.getAnchorTitleIconImageView().setVisibility(GONE);
                }else{
                    frameBottom.getAnchorTitleIconImageView().setVisibility(VISIBLE);
                    ImageLoader.loadImage(context, roomBottom.getUserAnchorTitleIcon(), frameBottom.getAnchorTitleIconImageView());
                }
            }
            // A tap on the top frame reports only the top room's id; no listener is set on the
            // bottom frame here.
            frameTop.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onRoomClick(room.getRoomId());
                }
            });
        }
    }
}
