/*
 * Shows one page of up to eight stickers in a grid and makes a tapped sticker available as a
 * drawable. Tapping a cell's preview starts a download into the sticker directory if the file is
 * missing. During the download, the holder's save callback keeps the cell's download icon and
 * progress view up to date. If the file already exists, the tap loads it from disk and passes the
 * sticker, with its drawable, to the OnStickerLoadListener. The static loadSticker does the same
 * disk load for a sticker known only by its id.
 */
package com.cs.glive.app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.bean.ThemeStyle;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.manager.StickerManager;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * Holds only this page's slice of the full sticker list.
     */
    private List<ThemeStyle> stickers = new ArrayList<>();

    private OnStickerLoadListener listener;

    public interface OnStickerLoadListener {

        void onStickerLoaded(ThemeStyle sticker);

    }


    // Downloads the sticker if it is not on disk yet, otherwise loads it and hands it to the listener.
    private View.OnClickListener downloadClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener instance serves every cell. It is registered on the ripple view, whose
            // tag holds the cell's holder and therefore the sticker last bound to it.
            StickerViewHolder viewHolder = (StickerViewHolder) v.getTag();
            final ThemeStyle sticker = viewHolder.sticker;

            // Each sticker file is named by its id inside the sticker directory; this class
            // checks, writes and reads that same path.
            if (!FileUtils2.exists2(AppConstants.PathConstants.STICKER_DIR + File.separator + sticker.getId())) {
                // While downloading, the cell cannot be clicked again and shows progress instead
                // of the download icon. The holder's loadCallback makes the cell clickable again
                // on success or failure, hiding the icon on success and showing it again on
                // failure.
                viewHolder.rippleView.setClickable(false);
                viewHolder.downloadIcon.setVisibility(View.INVISIBLE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                ImageLoader.saveImageAsPng(v.getContext(), sticker.getResourceZipUrl(),
                        AppConstants.PathConstants.STICKER_DIR + File.separator + sticker.getId(), viewHolder.loadCallback);
            } else {
                ImageLoader.loadGifFromFile(v.getContext(), AppConstants.PathConstants.STICKER_DIR + File.separator + sticker.getId(), new SimpleTarget<GlideDrawable>() {

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // The drawable is stored on the sticker before the listener is told, so it
                        // is stored even when there is no listener.
                        sticker.setDrawable(resource);
                        if (listener != null) {
                            listener.onStickerLoaded(sticker);
                        }
                    }

                });

            }
        }
    };

    public StickerAdapter(Context context, List<ThemeStyle> all, int index, OnStickerLoadListener l) {
        mInflater = LayoutInflater.from(context);
        this.listener = l;

        // The page index picks eight stickers in a row: index 2 takes positions 16 to 23, fewer if
        // the list ends first, and none if the index is past the end.
        int from = index * 8;
        int to = from + 8;

        for (int i = from; i < all.size() && i < to; i++) {
            stickers.add(all.get(i));
        }
    }

    public static void loadSticker(Context context, final String id, final OnStickerLoadListener listener) {
        ImageLoader.loadGifFromFile(context, AppConstants.PathConstants.STICKER_DIR + File.separator + id,
                new SimpleTarget<GlideDrawable>() {

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // The sticker info is looked up by id only after the file has loaded. If
                        // the manager has no info for that id, the listener is never called.
                        ThemeStyle theme = StickerManager.getInstance().getStickerInfo(id);
                        if (theme != null) {
                            theme.setDrawable(resource);
                            listener.onStickerLoaded(theme);
                        }
                    }

                });
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int position) {
        return stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StickerViewHolder mViewHolder;

        if (convertView == null) {
            mViewHolder = new StickerViewHolder();
            convertView = mInflater.inflate(R.layout.item_pic_sticker, parent, false);
            mViewHolder.giftImage = (ImageView) convertView.findViewById(R.id.gift_grid_image);
            mViewHolder.downloadIcon = (ImageView) convertView.findViewById(R.id.ic_download);
            mViewHolder.progressBar = (RelativeLayout) convertView.findViewById(R.id.progress_bar);
            mViewHolder.rippleView = (ImageView) convertView.findViewById(R.id.img_click_ripple);
            // The holder is tagged on the ripple view, not on the cell root, because the click
            // listener receives only the ripple view and reads the holder from its tag.
            mViewHolder.rippleView.setTag(mViewHolder);

        } else {
            // A recycled cell finds its holder through the same ripple view tag.
            mViewHolder = (StickerViewHolder) convertView.findViewById(R.id.img_click_ripple).getTag();
        }

        ThemeStyle sticker = stickers.get(position);
        // The holder's sticker is updated on every bind, so a click acts on the sticker now shown.
        mViewHolder.sticker = sticker;
        if (sticker != null) {
            ImageLoader.loadCroppedImage(LiveApplication.getInstance(),
                    sticker.getPreviewImg(), R.drawable.ic_broadcast_defaultsticker, mViewHolder.giftImage);
            mViewHolder.rippleView.setOnClickListener(downloadClickListener);

            // A sticker already on disk has both its download icon and its progress view hidden.
            if(FileUtils2.exists2(AppConstants.PathConstants.STICKER_DIR + File.separator + sticker.getId())){
                mViewHolder.downloadIcon.setVisibility(View.INVISIBLE);
                mViewHolder.progressBar.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    private class StickerViewHolder {
        private ImageView giftImage;

        private ImageView downloadIcon;

        private RelativeLayout progressBar;

        private ThemeStyle sticker;

        private ImageView rippleView;

        /**
         * Each holder owns one callback, so download results update the views of the cell that
         * started the download.
         */
        ImageLoader.SaveCallback loadCallback = new ImageLoader.SaveCallback() {
            @Override
            public void onSuccess() {
                downloadIcon.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                rippleView.setClickable(true);
            }

            @Override
            public void onFailure() {
                downloadIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                rippleView.setClickable(true);
            }
        };
    }
}
