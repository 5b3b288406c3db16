/*
 * A bottom-aligned dialog fragment shows a video's paged comment list and an input box for new
 * comments and replies. After setupViews wires the views, onAfterInit reads the video id, count
 * and publisher id from the arguments, attaches an adapter over the comments list and requests the
 * first page; VideoInteractionApi answers through onCommentsLoaded or onFailure. Scrolling down to
 * the end fetches the next page by nextCursor, while isLoading keeps the checks from starting a
 * second request. Tapping a comment opens a delete/reply menu; sending and deleting are handed to
 * ShortVideoPlayActivity, and addComment, removeComment and setCommentCount let outside code
 * update the list and count.
 */
package com.cs.glive.app.shortvideo.play.b;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import com.cs.glive.view.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.api.VideoInteractionApi;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.app.shortvideo.common.bean.CommentContent;
import com.cs.glive.app.shortvideo.play.adapter.CommentAdapter;
import com.cs.glive.app.shortvideo.play.activity.ShortVideoPlayActivity;
import com.cs.glive.app.shortvideo.play.view.CommentMenuLayout;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.TextLengthFilter;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.utils.sensitive.SensitiveWordFilter;
import com.cs.glive.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class CommentListDialog extends BaseDialogFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, VideoInteractionApi.CommentListListener, CommentAdapter.OnCommentClickListener {

    private TextView commentCountView;         // 评论数
    private ImageView confirmButton;           // 发送评论按钮
    private EditText inputEdit;                // 评论输入框

    private String videoId;                    // 视频id
    private String publisherId;                // 发布者id
    /**
     * Paging cursor: "0" asks for the first page and "-1" marks that no page follows; any other
     * value is parsed as a long in loadComments.
     */
    private String nextCursor = "0";
    /**
     * Set while a page request is pending so checkLoadMore does not start another; cleared by both
     * result callbacks.
     */
    private boolean isLoading;

    //评论列表相关
    private BlankLayout blankLayout;           // 空白页
    private RecyclerView recyclerView;         // 评论列表
    private com.cs.glive.view.widget.SwipeRefreshLayout swipeRefreshLayout;
    private LoadingView loadingView;
    private CommentAdapter adapter;            //  评论适配器
    private List<CommentContent> comments;     //  评论列表
    private CommentMenuLayout commentMenu;     //  删除/回复菜单
    private CommentContent selectedComment;    //  当前选择的评论
    /**
     * When set, the next send is a reply to this comment; cleared after sending and when the
     * dialog is dismissed.
     */
    private CommentContent replyTarget;        //  当前选择的回复目标
    /**
     * Screen y of the list top, measured once after layout; onCommentClick compares a row's y
     * against it when placing the menu.
     */
    private int listTopY = 0;                  //  评论列表顶部y坐标

    /**
     * Pixels the keyboard takes from the window, 0 or less when hidden; a positive value blocks
     * the comment menu.
     */
    private int keyboardHeight;                //  键盘高度

    public void showIn(FragmentManager fm) {
        show(fm, "ShortVideoCommentListDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the already built dialog when there is one, so the content view is not created
        // again.
        if (dialog != null) {
            return dialog;
        }

        return createDialog(R.layout.dialog_short_video_play_comment,
                new DialogConfig().setTheme(R.style.LiveBottomDialog).setCancelOnTouchOutside(true)
                        .setGravity(Gravity.BOTTOM)
                        .setWidth(isValidState() ? com.gau.go.gostaticsdk.f.b.d : com.gau.go.gostaticsdk.f.b.c_3));
    }

    @Override
    public void setupViews() {
        commentCountView = (TextView) findView(R.id.tv_video_comment_count);
        confirmButton = (ImageView) findView(R.id.iv_ugc_play_input_confirm);
        confirmButton.setOnClickListener(this);

        inputEdit = (EditText) findView(R.id.et_ugc_play_input_edit);
        inputEdit.setFilters(new InputFilter[]{new TextLengthFilter(100)});
        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // 去掉EditText下方的横线
        inputEdit.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.transparent), PorterDuff.Mode.CLEAR);

        //评论列表相关组件
        blankLayout = (BlankLayout) findView(R.id.blank_layout);
        recyclerView = (RecyclerView) findView(R.id.video_comment_recycler_view);
        swipeRefreshLayout = (com.cs.glive.view.widget.SwipeRefreshLayout) findView(R.id.swipe_refresh_layout_list);
        loadingView = (LoadingView) findView(R.id.loading_view);
        recyclerView.addOnScrollListener(scrollListener);
        swipeRefreshLayout.setOnRefreshListener(this);

        commentMenu = (CommentMenuLayout) findView(R.id.rl_comment_menu);
        commentMenu.setClickListener(this);
        commentMenu.setVisibility(View.GONE);

        View closeButton = findView(R.id.iv_video_comment_close);
        if (closeButton != null && closeButton instanceof ImageView) {
            ((ImageView) closeButton).setColorFilter(Color.parseColor("#999999"));
            closeButton.setOnClickListener(this);
        }

        // 透明区域点击关闭弹框
        View transparentView = findView(R.id.iv_comment_transparent);
        if (transparentView != null) {
            transparentView.setOnClickListener(this);
        }

        /**
         * 监听键盘弹出
         */
        View inputLayout = findView(R.id.short_video_comment_input_layout);
        if (inputLayout != null) {
            inputLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    //判断窗口可见区域大小
                    Rect r = new Rect();
                    dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                    // 软键盘收起且输入为空时隐藏发送按钮
                    int screenHeight = dialog.getWindow().getDecorView().getRootView().getHeight();
                    // Same measure as the keyboard check elsewhere: root height minus visible
                    // bottom, e.g. 1920 - 1200 = 720 while the keyboard is up.
                    int heightDifference = screenHeight - r.bottom;
                    // The send button is hidden only when the keyboard is down and the field is
                    // empty; typed text keeps it visible even after the keyboard closes.
                    if (heightDifference <= 0 && TextUtils.isEmpty(inputEdit.getText().toString())) {
                        confirmButton.setVisibility(View.INVISIBLE);
                    } else {
                        confirmButton.setVisibility(View.VISIBLE);
                    }
                    keyboardHeight = heightDifference;
                    if (keyboardHeight > 0) {
                        // Tracked on every layout pass while the keyboard is up, not once per
                        // opening.
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_comment_input"));
                    }
                }
            });
        }

        /**
         * 监听评论列表位置，用于菜单弹框
         */
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Runs from a post queued on the list, so the screen position is read after the
                // list has been laid out.
                int[] location = new int[2];
                recyclerView.getLocationOnScreen(location);
                listTopY = location[1];
            }
        });
    }

    @Override
    public void onAfterInit() {
        // Without arguments videoId stays null and the count label is left unchanged, but the
        // first load is still requested.
        if (getArguments() != null) {
            videoId = getArguments().getString("args_video_id");
            commentCountView.setText(String.valueOf(getArguments().getLong("args_video_comment_count")));
            publisherId = getArguments().getString("args_publisher_id");
        }
        comments = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the same list object that the callbacks below fill and clear.
        adapter = new CommentAdapter(getActivity(), comments, publisherId);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        // 初始化加载评论
        loadComments(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (commentMenu != null && commentMenu.getVisibility() == View.VISIBLE) {
            commentMenu.hide();
        }
        // Drops any pending reply so a reopened dialog starts with the plain comment hint.
        resetReplyTarget();
    }

    @Override
    public void onClick(View v) {
        // Each click first asks ActionThrottle; a refused request drops the click entirely,
        // including menu and close clicks.
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_video_comment_close:
                dismiss();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_comment_close"));
                break;
            case R.id.iv_ugc_play_input_confirm:
                sendInputComment();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_comment_send"));
                break;
            case R.id.ll_comment_del:
                deleteSelectedComment();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_comment_delete"));
                break;
            case R.id.ll_comment_reply:
                replyTo(selectedComment);
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_comment_reply"));
                break;
            case R.id.rl_comment_menu: // 点击菜单区域关闭菜单
                commentMenu.hide();
                break;
            case R.id.iv_comment_transparent:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCommentClick(final View v, final CommentContent content) {
        // 键盘弹出时不显示菜单
        if (keyboardHeight > 0) {
            return;
        }
        // The 250 ms delay runs the menu setup later; selectedComment is only set when it runs, so
        // delete or reply act on the comment from the latest completed tap.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectedComment = content;
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // Delete is offered to the video's publisher and to the comment's author; reply is
                // offered for any comment not written by the current user, so an author tapping
                // their own comment sees only delete.
                boolean showDelete = UserProfile.getInstance().isCurrentUser(publisherId)
                        || UserProfile.getInstance().isCurrentUser(content.getFromUserId());
                boolean showReply = !UserProfile.getInstance().isCurrentUser(content.getFromUserId());
                // The first argument tells the menu whether the row sits at or below the list top;
                // the row's y and height give the menu its position.
                commentMenu.show(location[1] >= listTopY, showDelete, showReply, location[1], v.getHeight());
            }
        }, 250);
    }

    @Override
    public void onCommentsLoaded(ArrayList<CommentContent> commentList, String cursor, String nextCursor, int totalCount) {

        // The loading view is handled on the first result only; nulling it means later pages skip
        // this step.
        if (loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
        }
        // A cursor of "0" means the first page: old rows are cleared and the total is shown here
        // and passed to the activity.
        if ("0".equals(cursor)) {
            comments.clear();
            setCommentCount(totalCount);
            if (getActivity() != null) {
                if (getActivity() instanceof ShortVideoPlayActivity) {
                    ((ShortVideoPlayActivity) getActivity()).setCommentCount(totalCount);
                }
            }
        }
        this.isLoading = false;
        this.nextCursor = nextCursor;
        swipeRefreshLayout.setRefreshing(false);

        // 本页为空且还有下一页时继续加载
        if (commentList.size() == 0 && !nextCursor.equals("-1")) {
            // Goes straight on to the next cursor without touching the adapter; e.g. an empty page
            // with nextCursor "40" requests cursor 40 at once.
            loadComments(false);
            return;
        } else {
            comments.addAll(commentList);

            // While more pages remain a footer row is shown; on the last page a marker item of
            // comment type 2 is appended after the real comments, and only when there is at least
            // one.
            if (!nextCursor.equals("-1")) {
                adapter.setShowFooter(true);
            } else {
                if (comments.size() > 0) {
                    CommentContent commentEnd = new CommentContent();
                    commentEnd.setCommentType(2);
                    comments.add(commentEnd);
                }
                adapter.setShowFooter(false);
            }
        }
        // The blank page shows when no rows remain after this page, including when the only page
        // was empty.
        if (comments == null || comments.size() == 0) {
            blankLayout.setVisibility(View.VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_norecord, R.string.short_video_no_comment_tips);
        } else {
            blankLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFailure(int code, String erroeMgs) {
        if (loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
        }
        this.isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        // The error message string is compared with "0": then the list is emptied and the
        // no-network page shown; any other message only shows a network error toast and keeps the
        // list.
        if ("0".equals(erroeMgs)) {
            comments.clear();
            adapter.setShowFooter(false);

            blankLayout.setVisibility(View.VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
        } else {
            ErrorHandler.showToast(R.string.network_error);
        }
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts from the first page; onCommentsLoaded clears the old rows when
        // cursor "0" comes back.
        swipeRefreshLayout.setRefreshing(true);
        loadComments(true);
    }

    //************评论相关***********************

    /**
     * 加载评论
     *
     * @param b_refresh 是否从第一页开始加载
     */
    private void loadComments(boolean b_refresh) {
        // 加载评论
        long b = b_refresh ? 0 : Long.valueOf(nextCursor);
        // A refresh passes 0; otherwise the stored cursor is parsed, so nextCursor has to hold
        // digits here.
        VideoInteractionApi.loadComments(videoId, b, this);
    }

    private Runnable checkLoadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            checkLoadMore();
        }
    };

    private void checkLoadMore() {
        // No check while a request is pending.
        if (isLoading) {
            return;
        }
        if (adapter != null) {
            int totalItemCount = adapter.getItemCount();
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            int lastVisibleItem = 0;
            if (layoutManager != null) {
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
            // Acts only when the last adapter item, footer included, is visible. With nextCursor
            // "-1" no request is made but isLoading is set anyway, so later scroll checks return
            // early until a load result clears it.
            if (totalItemCount > 0 && (totalItemCount - 1 == lastVisibleItem)) {
                if (nextCursor.equals("-1")) {
                    isLoading = true;
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    blankLayout.setVisibility(View.INVISIBLE);
                    isLoading = true;
                    loadComments(false);
                }
            }
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // 向下滚动时检查是否需要加载更多
            if (dy > 0) {
                // Each downward scroll event posts the check 200 ms later; several posts can
                // queue, and isLoading turns the later ones into no-ops while a request is
                // pending.
                recyclerView.postDelayed(checkLoadMoreRunnable, 200);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // Idle clears the image memory cache; dragging pauses image requests for this
                    // activity.
                    ImageLoader.clearMemoryCache(getActivity());
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    ImageLoader.pauseRequests(getActivity());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 发送主评论或回复
     */
    private void sendInputComment() {
        // Works only inside ShortVideoPlayActivity, which performs the actual send.
        if (getActivity() == null || !(getActivity() instanceof ShortVideoPlayActivity)
                || inputEdit == null) {
            return;
        }
        // The text is sent as typed, without trimming; the length is capped by the input filter
        // set in setupViews.
        String comment = inputEdit.getText().toString();
        if (!TextUtils.isEmpty(comment)) {

            if (SensitiveWordFilter.getInstance().containsSensitiveWord(comment, 1)) {
                ToastUtils.showToastRes(R.string.contain_sensitive_words);
                return;
            }

            // A non-null replyTarget turns the send into a reply; it is cleared right after, and
            // the hint is cleared rather than reset to the guide text.
            boolean isToReply = replyTarget != null;
            ((ShortVideoPlayActivity) getActivity()).sendComment(comment, isToReply, replyTarget);
            replyTarget = null;
            inputEdit.setHint(null);
            inputEdit.setText(null);
            hideKeyboard();
        } else {
            ToastUtils.showToastRes(R.string.live_blank_message_tips);
        }
    }

    /**
     * 删除选中的评论
     */
    private void deleteSelectedComment() {
        if (getActivity() == null || !(getActivity() instanceof ShortVideoPlayActivity)) {
            return;
        }
        // The menu closes first; confirming and deleting are left to the activity.
        commentMenu.hide();
        ((ShortVideoPlayActivity) getActivity()).confirmDeleteComment(selectedComment);
    }

    /**
     * 回复一条评论
     */
    private void replyTo(CommentContent replyTarget) {
        // Stores the target for sendInputComment and shows its author's name in the hint; focus is
        // requested, but no call here opens the keyboard.
        this.replyTarget = replyTarget;
        commentMenu.hide();
        inputEdit.setHint(getString(R.string.short_video_comment_reply, this.replyTarget.getFromName()));
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();
    }

    /**
     * 取消已选择的回复对象
     */
    private void resetReplyTarget() {
        // Does nothing when no reply is pending, so the current hint is kept.
        if (replyTarget == null || inputEdit == null) {
            return;
        }
        replyTarget = null;
        inputEdit.setHint(getString(R.string.short_video_comment_guide_hint_tips));
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }

    public void addComment(CommentContent comment) {

        // 列表尚未初始化时不插入
        if (comment == null || adapter == null || recyclerView == null) {
            return;
        }
        if (comments == null) {
            comments = new ArrayList<>();
        }
        if (comments.isEmpty() && blankLayout != null) {
            blankLayout.setVisibility(View.INVISIBLE);
        }
        // New comments go to the top and the list scrolls there; the footer is turned off.
        comments.add(0, comment);
        adapter.setShowFooter(false);
        recyclerView.scrollToPosition(0);
    }

    public void removeComment(CommentContent comment) {
        if (comment == null || adapter == null || comments == null) {
            return;
        }
        // The index is taken before removal so notifyItemRemoved gets the row's old position;
        // remove matches by equals, and nothing happens when the item is not in the list.
        int pos = comments.indexOf(comment);
        if (comments.remove(comment)) {
            if (comments.isEmpty() && blankLayout != null) {
                // An empty list after removal brings back the no-comments page.
                blankLayout.updateBackground(R.drawable.img_blank_norecord, R.string.short_video_no_comment_tips);
                blankLayout.setVisibility(View.VISIBLE);
            }
            adapter.notifyItemRemoved(pos);
        }
    }

    /**
     * Only updates the label; the comments list is not changed.
     */
    public void setCommentCount(long count) {
        if (commentCountView != null) {
            commentCountView.setText(String.valueOf(count));
        }
    }
}
