/*
 * Binds a list of video comments to a RecyclerView, with an optional loading row appended after
 * the last comment. Each row's view type comes from the comment's own type, so the same list can
 * hold ordinary comments and a placeholder row. Comment rows store their comment as the row view's
 * tag. The avatar click reads that tag to open the commenter's viewer dialog, and the row click
 * passes it to an optional OnCommentClickListener.
 */
package com.cs.glive.app.shortvideo.play.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.holder.LoadingHolder;
import com.cs.glive.app.live.holder.PlaceholderHolder;
import com.cs.glive.app.shortvideo.common.bean.CommentContent;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.ViewerInfoDialog;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.SystemHelper;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<CommentContent> comments;
    /**
     * When true, getItemCount adds one row after the comments for the loading footer.
     */
    private boolean showFooter;
    private OnCommentClickListener listener;
    /**
     * Passed to the viewer dialog; when it is empty, avatar taps show nothing.
     */
    private String anchorId;


    public CommentAdapter(Activity activity, List<CommentContent> comments, String anchorId) {
        this.activity = activity;
        this.comments = comments;
        this.anchorId = anchorId;
    }

    @Override
    public int getItemViewType(int position) {
        // Only reachable when showFooter is on, since otherwise the count equals comments.size().
        if (position == comments.size()) {
            //footer
            return -1;
        }
        CommentContent content = comments.get(position);
        // Type 2 maps to the placeholder row and any other type to a comment row in
        // onCreateViewHolder.
        if (content != null) {
            return content.getCommentType();
        }
        // plain comment
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            //footer
            View rootView = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
            rootView.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
            return new LoadingHolder(rootView);
        } else {
            // "no more" placeholder
            if (viewType == 2) {
                View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_record_no_more, parent, false);
                TextView textView = rootView.findViewById(R.id.title);
                if (textView != null) {
                    // Clearing the title leaves the placeholder row without text.
                    textView.setText(null);
                }
                return new PlaceholderHolder(rootView);
            }
            //comment
            View rootView = LayoutInflater.from(activity).inflate(R.layout.item_video_comment, parent, false);
            return new CommentHolder(rootView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer and placeholder rows carry no data, so only comment rows are bound.
        if (holder instanceof CommentHolder) {
            ((CommentHolder) holder).bind(comments.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 comments with the footer on give 11 rows, and position 10 is the footer.
        return showFooter ? comments.size() + 1 : comments.size();
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        // A full refresh is used because the row count changes by one.
        notifyDataSetChanged();
    }

    public class CommentHolder extends RecyclerView.ViewHolder {

        private TextView timeView;
        private ImageView avatarView;
        private TextView contentView;
        private TextView nameView;

        private View rootView;

        public CommentHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatarView = itemView.findViewById(R.id.iv_comment_from_avatar);
            nameView = itemView.findViewById(R.id.tv_comment_from_name);
            timeView = itemView.findViewById(R.id.tv_comment_time);
            contentView = itemView.findViewById(R.id.tv_comment_content);

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is read at click time because holders are recycled; it holds the
                    // comment last bound, and it is null before any bind.
                    if (rootView.getTag() != null && rootView.getTag() instanceof CommentContent) {
                        showUserDialog((CommentContent) rootView.getTag());
                        // The event is tracked whenever a comment is attached, even if
                        // showUserDialog then returns early.
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_comment_user"));
                    }
                }
            });

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rootView.getTag() != null && rootView.getTag() instanceof CommentContent) {
                        if (listener != null) {
                            listener.onCommentClick(v, (CommentContent) rootView.getTag());
                        }
                    }
                }
            });
        }


        public void bind(CommentContent commentContent) {
            rootView.setTag(commentContent);
            ImageLoader.loadRoundedImageWithMargin(activity, commentContent.getHeadPic(), R.drawable.circle_avatar_default, avatarView, com.gau.go.gostaticsdk.f.b.a(16.0F), 0);
            nameView.setText(commentContent.getFromName());
            // A positive parent id marks a reply. The text becomes "@ " + target name + ": " +
            // content, and only the "@ name" prefix is tinted; for example, name "abc" and content
            // "hi" give "@ abc: hi" with the span over 0..5.
            if (commentContent.getParentId() > 0) {
                StringBuilder nameBuilder = new StringBuilder();
                nameBuilder.append("@ ").append(commentContent.getToName());
                String s = nameBuilder + ": " + commentContent.getContent();
                SpannableString spannableString = new SpannableString(s);
                spannableString.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(rootView.getContext(), R.color.textColorSecondary)),
                        0, nameBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                contentView.setText(spannableString);
            } else {
                contentView.setText(commentContent.getContent());
            }
            timeView.setText(ShortVideoInfo.formatPublishTime(commentContent.getCreateTime()));
        }
    }

    private void showUserDialog(CommentContent iCommentContent) {
        // Without an anchor id or a comment there is nothing to show.
        if (TextUtils.isEmpty(anchorId) || iCommentContent == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("args_anchor_id", anchorId);
        bundle.putString("args_viewer_id", iCommentContent.getFromUserId());
        bundle.putString("args_viewer_name", iCommentContent.getFromName());
        // Commenters are always opened as viewers, never as the anchor.
        bundle.putBoolean("args_viewer_is_anchor", false);
        // Skips the dialog when there is no activity or SystemHelper reports it is not alive,
        // since the dialog is attached through its FragmentManager.
        if (activity == null || !SystemHelper.isActivityAlive(activity)) {
            return;
        }
        ViewerInfoDialog.newInstance(activity.getFragmentManager(), bundle);
    }

    public void setListener(OnCommentClickListener listener) {
        // Optional; with no listener set, row taps do nothing.
        this.listener = listener;
    }

    public interface OnCommentClickListener {
        void onCommentClick(View v, CommentContent commentContent);
    }
}
