/*
 * Lists saved draft videos, each with a thumbnail, a title and its save time. A tap on a row opens
 * the editor, and the delete button removes the draft after a confirm dialog. The adapter works
 * directly on the list it was given: deleting removes the entry from that list, deletes the draft
 * file, rebinds all rows and sends a local broadcast so that screens listening for that action can
 * refresh.
 */
package com.cs.glive.app.shortvideo.play.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.shortvideo.common.bean.DraftVideo;
import com.cs.glive.app.shortvideo.common.file.VideoFileHelper;
import com.cs.glive.app.shortvideo.editor.activity.VideoPreProcessActivity;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.TimeFormatUtils;
import com.cs.glive.view.dialog.CustomDialog;

import java.util.List;

public class DraftVideoAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<DraftVideo> drafts;

    public DraftVideoAdapter(Activity activity, List<DraftVideo> drafts) {
        this.activity = activity;
        this.drafts = drafts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_draft_video, parent, false);
        return new DraftViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DraftViewHolder) {
            ((DraftViewHolder)holder).bind(position, drafts.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return drafts.size();
    }

    /**
     * Removes by index, so position must still match the draft's place in the list.
     * notifyDataSetChanged rebinds every row, so the remaining rows capture their new positions
     * for later clicks.
     */
    private void deleteDraft(int position, DraftVideo draft) {
        FileUtils2.deleteFile(draft.getPath());
        drafts.remove(position);
        notifyDataSetChanged();

        // The broadcast goes through LocalBroadcastManager on the application context, so only
        // receivers registered in this app process get it.
        Context context = LiveApplication.getInstance();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.cs.glive.action.video_refresh"));
    }

    public class DraftViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView coverImage;
        TextView titleText;
        TextView timeText;
        ImageView deleteButton;

        public DraftViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            coverImage = (ImageView)rootView.findViewById(R.id.iv_draft_video);
            titleText = (TextView)rootView.findViewById(R.id.tv_draft_video_title);
            timeText = (TextView)rootView.findViewById(R.id.tv_draft_video_time);
            deleteButton = (ImageView)rootView.findViewById(R.id.iv_draft_delete);
        }

        public void bind(final int position, final DraftVideo draft) {
            // The thumbnail is loaded from the draft file itself, with a default background picked
            // from the row position.
            ImageLoader.loadFileImage(activity, draft.getPath(), VideoFileHelper.getDefaultBackgroundRes(position), coverImage);
            // TextUtils.isEmpty covers both null and empty titles, and both fall back to the
            // no_title string.
            String title = TextUtils.isEmpty(draft.getTitle())? LiveApplication.getInstance().getResources().getString(R.string.no_title) : draft.getTitle();
            titleText.setText(title);
            // The save time is shown to the minute in year-month-day hour:minute form.
            timeText.setText(TimeFormatUtils.formatTimestamp(draft.getTime(), "yyyy-MM-dd HH:mm"));
            deleteButton.setColorFilter(ContextCompat.getColor(activity, R.color.colorTextG2));

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap is dropped when ActionThrottle.tryAcquire refuses; otherwise the
                    // editor is launched on the row's view 300 ms later, with 0 as the last
                    // launchEditor argument.
                    if (!ActionThrottle.getInstance().tryAcquire()) {
                        return;
                    }

                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VideoPreProcessActivity.launchEditor(activity, draft.getPath(), 0);
                        }
                    }, 300);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is shown first and then filled in. Tapping outside it or pressing
                    // Cancel only dismisses it; only Confirm calls deleteDraft, with the position
                    // captured at bind time.
                    final CustomDialog dialog = new CustomDialog(activity);
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.addTitleAndMessage(activity.getString(R.string.live_remind), activity.getString(R.string.tip_delete_draft_video));
                    dialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteDraft(position, draft);
                            dialog.dismiss();
                        }
                    });

                    dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }
}
