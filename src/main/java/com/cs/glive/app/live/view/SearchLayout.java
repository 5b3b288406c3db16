/*
 * A full-screen search panel that hides itself until showSearch is called and drives every search
 * through a single SearchManager. Text typed into the edit field moves the panel between two
 * states: an empty-input state showing history, recommended anchors and hot topics, and a typed
 * state offering a search prompt. submitSearch asks the manager to search, and the reply comes
 * back through onResult. onResult either rebinds the default sections or flattens the user, topic
 * and video results into one list for the inner SearchAdapter. The "more" rows, the back row and
 * onBackPressed switch the manager's search type and rebuild the list from it. The holders read
 * homeActivity when opening screens, so setActivity is expected before taps. addListeners must be
 * called for text and key input to reach this class.
 */
package com.cs.glive.app.live.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.HomeActivity;
import com.cs.glive.activity.UserProfileActivity;
import com.cs.glive.app.live.adapter.BaseLiveAdapter;
import com.cs.glive.app.live.adapter.BaseLiveAdapter.ListItem;
import com.cs.glive.app.live.adapter.FollowingListAdapter;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.app.live.holder.TitleHolder;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.app.shortvideo.common.bean.TopicInfo;
import com.cs.glive.app.shortvideo.common.file.VideoFileHelper;
import com.cs.glive.app.shortvideo.play.activity.ShortVideoPlayActivity;
import com.cs.glive.app.shortvideo.videos.VideoTopicActivity;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.SearchManager;
import com.cs.glive.network.DataResult;
import com.cs.glive.network.NetworkMonitor;
import com.cs.glive.network.ResultCallback;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.DimenUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.view.SpaceItemDecoration;
import com.cs.glive.view.UserFollowView;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel is its own listener for text changes, clicks, edit-field keys, adapter paging and
 * SearchManager results, so all of these land on the methods of this class.
 */
public class SearchLayout extends RelativeLayout implements android.text.TextWatcher, View.OnClickListener, View.OnKeyListener, BaseLiveAdapter.OnLoadListener, ResultCallback {
    private EditText searchEdit;
    private RecyclerView recyclerView;
    private View queryLayout;
    private ImageView closeButton;
    private View searchButton;
    private ImageView backButton;
    private BlankLayout blankLayout;

    /**
     * Holds the last text seen by onTextChanged; submitSearch reads this field rather than the
     * edit field, so it only stays current while the text listener is attached.
     */
    private String keyword;
    private SearchAdapter adapter;
    private SearchManager searchManager;
    private FlexboxLayout historyContentLayout;
    private View historyLayout;
    private LoadingView loadingView;
    private View loadingLayout;
    private View emptyInputLayout;
    private HomeActivity homeActivity;
    private TextView searchSrcText;

    private View recommendLayout;
    private RecyclerView recommendRecycler;
    private FollowingListAdapter followingAdapter;

    private View topicLayout;
    /**
     * Exactly six fixed hot-topic slots, filled in onFinishInflate; bindTopics always walks all
     * six.
     */
    private ViewGroup[] topicViews;
    private View backLayout;
    private View anchorView;

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        searchEdit = (EditText) findViewById(R.id.title);
        recyclerView = (RecyclerView) findViewById(R.id.result_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        queryLayout = findViewById(R.id.query_layout);
        searchButton = findViewById(R.id.btn_search);
        searchSrcText = (TextView) findViewById(R.id.search_src_text);
        backButton = (ImageView) findViewById(R.id.search_back);
        backLayout = findViewById(R.id.btn_back);
        closeButton = (ImageView) findViewById(R.id.close);
        closeButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.textColorSecondary));
        ((ImageView) findViewById(R.id.search_icon)).setColorFilter(Color.WHITE);
        blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
        loadingLayout = findViewById(R.id.loading_layout);
        emptyInputLayout = findViewById(R.id.empty_input_layout);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        loadingView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBackground));

        closeButton.setOnClickListener(this);
        backButton.setColorFilter(Color.BLACK);
        backButton.setOnClickListener(this);

        // The manager must exist before bindRecommend and bindTopics run at the end of this
        // method, because both read their lists from it.
        searchManager = new SearchManager();
        searchManager.setResultListener(this);

        queryLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        setOnClickListener(this);
        // This goes through the overridden setVisibility, so the panel starts hidden with the soft
        // keyboard dismissed.
        setVisibility(INVISIBLE);

        historyContentLayout = (FlexboxLayout) findViewById(R.id.history_content_layout);
        findViewById(R.id.btn_del_history).setOnClickListener(this);
        historyLayout = findViewById(R.id.history_layout);

        // This is the same view as loadingView, so this white background replaces the
        // colorBackground set a few lines above.
        findViewById(R.id.loading_view).setBackgroundColor(Color.WHITE);
        // On first inflation the adapter is always null, so the adapter and its load listener are
        // wired up exactly once here.
        if (adapter == null) {
            adapter = new SearchAdapter();
            recyclerView.setAdapter(adapter);
            adapter.setLoadListener(this);
        }

        recommendLayout = findViewById(R.id.recommend_layout);
        recommendRecycler = (RecyclerView) findViewById(R.id.recommend_recycler);
        recommendRecycler.addItemDecoration(new SpaceItemDecoration(LiveApplication.getInstance()
                .getResources()
                .getDimensionPixelSize(R.dimen.padding_s), -1));
        recommendRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        topicLayout = findViewById(R.id.topic_layout);
        topicViews = new ViewGroup[6];
        topicViews[0] = (ViewGroup) findViewById(R.id.hot_topic_1);
        topicViews[1] = (ViewGroup) findViewById(R.id.hot_topic_2);
        topicViews[2] = (ViewGroup) findViewById(R.id.hot_topic_3);
        topicViews[3] = (ViewGroup) findViewById(R.id.hot_topic_4);
        topicViews[4] = (ViewGroup) findViewById(R.id.hot_topic_5);
        topicViews[5] = (ViewGroup) findViewById(R.id.hot_topic_6);

        // The first bind uses whatever lists the manager already holds; both sections are bound
        // again when onResult receives a "topic" or "recommend" tag.
        bindRecommend();
        bindTopics();
    }

    /**
     * Hides the whole recommend row when the list is null or empty; otherwise it builds the
     * horizontal adapter once and reuses it for later refreshes.
     */
    private void bindRecommend() {
        List<LiveUserInfo> liveUserInfos = searchManager.getRecommendList();

        if (liveUserInfos == null || liveUserInfos.isEmpty()) {
            recommendLayout.setVisibility(GONE);
        } else {
            recommendLayout.setVisibility(VISIBLE);
            if (followingAdapter == null) {
                followingAdapter = new FollowingListAdapter(getContext(), "5", "2");
                recommendRecycler.setAdapter(followingAdapter);
            }
            followingAdapter.setAnchors(liveUserInfos, false, true);
            followingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the six slots in order, passing null for slots past the end of the list so they hide.
     * For example, 4 topics show slots 0 to 3 and hide slots 4 and 5, while a list of 8 shows only
     * the first six.
     */
    private void bindTopics() {
        List<TopicInfo> topicList = searchManager.getTopicList();
        if (topicList == null || topicList.isEmpty()) {
            topicLayout.setVisibility(GONE);
        } else {
            topicLayout.setVisibility(VISIBLE);
            final int size = topicList.size();
            for (int i = 0; i < 6; i++) {
                TopicInfo topic = null;
                if (i < size) {
                    topic = topicList.get(i);
                }
                bindTopicView(topicViews[i], topic, i);
            }
        }
    }

    /**
     * Skips missing slot views; a null topic only hides its slot. The icon cycles by position
     * through getTopicIcon.
     */
    private void bindTopicView(final ViewGroup topicView, final TopicInfo topic, int position) {
        if (topicView == null) {
            return;
        }
        topicView.setVisibility(topic == null ? GONE : VISIBLE);
        if (topic == null) {
            return;
        }

        ((ImageView) topicView.findViewById(R.id.topic_img)).setImageResource(getTopicIcon(position));
        ((TextView) topicView.findViewById(R.id.topic_name)).setText(topic.getTitle());
        topicView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops taps that the shared throttle rejects, so a rapid double tap opens the
                // topic screen only once.
                if (!ActionThrottle.getInstance().tryAcquire()) {
                    return;
                }
                topic.trackPlay("5", "2");
                launchTopic(homeActivity, topic);
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            toggleKeyboard(false);
        }
    }

    public void setActivity(HomeActivity activity) {
        homeActivity = activity;
    }

    /**
     * Rebuilds the whole list from the manager's current data, with up to three sections: users
     * (item type 1), topics (type 2) and videos (type 3), each led by a title row. In all-results
     * mode a section shows at most three items, followed by a "more" row when there are more than
     * three. In other modes a section shows its full list, plus a trailing loading row when the
     * manager reports another page for that type.
     */
    private void bindSearchResults() {
        recyclerView.setVisibility(VISIBLE);
        queryLayout.setVisibility(GONE);
        if (adapter == null) {
            adapter = new SearchAdapter();
            recyclerView.setAdapter(adapter);
        }
        List<ListItem> searchResults = new ArrayList<>();
        List<LiveUserInfo> liveResults = searchManager.getLiveResults();
        List<ShortVideoInfo> videoResults = searchManager.getVideoResults();
        List<TopicInfo> topicInfos = searchManager.getVideoList();
        if (searchManager.hasLiveSearch() && liveResults != null && !liveResults.isEmpty()) {
            searchResults.add(BaseLiveAdapter.createTitleItem(getResources().getString(R.string.search_title_user)));
            int count = liveResults.size();
            // Example: 5 users in all-results mode gives num 3 and a "more" row below; in a
            // single-type mode all 5 are shown.
            int num = searchManager.hasAllSearch() && count > 3 ? 3 : count;
            for (int i = 0; i < num; i++) {
                searchResults.add(BaseLiveAdapter.createItem(1, liveResults.get(i)));
            }
            if (searchManager.hasAllSearch()) {
                if (count > 3) {
                    // The "more" row uses view type 4 (MoreHolder); its data value, here 1, is
                    // handed back to onMoreClicked as the search type to switch to.
                    searchResults.add(new ListItem(4, getResources().getString(R.string.search_more_user), 1));
                }
            } else if (searchManager.hasMore(1)) {
                searchResults.add(BaseLiveAdapter.createLoadingItem());
            }
        }

        // The topic section is gated on hasVideoSearch and filled from getVideoList; its "more"
        // row carries type 4.
        if (searchManager.hasVideoSearch() && topicInfos != null && !topicInfos.isEmpty()) {
            searchResults.add(BaseLiveAdapter.createTitleItem(getResources().getString(R.string.search_title_topic)));
            int count = topicInfos.size();
            int num = searchManager.hasAllSearch() && count > 3 ? 3 : count;
            for (int i = 0; i < num; i++) {
                searchResults.add(BaseLiveAdapter.createItem(2, topicInfos.get(i)));
            }
            if (searchManager.hasAllSearch()) {
                if (count > 3) {
                    searchResults.add(new ListItem(4, getResources().getString(R.string.search_more_topic), 4));
                }
            } else if (searchManager.hasMore(4)) {
                searchResults.add(BaseLiveAdapter.createLoadingItem());
            }
        }

        // The video section is gated on hasUserSearch and filled from getVideoResults; its "more"
        // row carries type 2.
        if (searchManager.hasUserSearch() && videoResults != null && !videoResults.isEmpty()) {
            searchResults.add(BaseLiveAdapter.createTitleItem(getResources().getString(R.string.search_title_video)));
            int count = videoResults.size();
            int num = searchManager.hasAllSearch() && count > 3 ? 3 : count;
            for (int i = 0; i < num; i++) {
                searchResults.add(BaseLiveAdapter.createItem(3, videoResults.get(i)));
            }
            if (searchManager.hasAllSearch()) {
                if (count > 3) {
                    searchResults.add(new ListItem(4, getResources().getString(R.string.search_more_video), 2));
                }
            } else if (searchManager.hasMore(2)) {
                searchResults.add(BaseLiveAdapter.createLoadingItem());
            }
        }
        // The item list is replaced wholesale, so a full data-set change is reported instead of
        // ranged updates.
        adapter.setItems(searchResults);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResult(DataResult result, int code, Object... datas) {
        if (datas.length > 0) {
            if ("topic".equals(datas[0])) {
                this.bindTopics();
                return;
            } else if ("recommend".equals(datas[0])) {
                this.bindRecommend();
                return;
            }
        }
        // The loading overlay is cleared before the switch, so it disappears on SUCCESS, FAIL and
        // any other result alike.
        loadingLayout.setVisibility(INVISIBLE);
        switch (result) {
            case SUCCESS:
                bindSearchResults();
                // The blank view is primed with the "no data" message in case the rebuilt list
                // turns out empty.
                blankLayout.updateBackground(R.drawable.img_blank_following, R.string.no_data);
                break;
            case FAIL:
                // On FAIL the message depends on connectivity: an offline device gets the
                // no-network image and tip, otherwise a load-error message.
                boolean isAvailable = NetworkMonitor.getInstance(getContext()).isNetworkAvailable();
                if (isAvailable) {
                    blankLayout.updateBackground(R.drawable.img_blank_following, R.string.load_data_error);
                } else {
                    blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
                }
                break;
            default:
                break;
        }
        // On FAIL the adapter is not rebuilt, so earlier results stay on screen and the blank view
        // appears only if the adapter was already empty.
        if (adapter.isEmpty()) {
            blankLayout.setVisibility(VISIBLE);
            recyclerView.setVisibility(INVISIBLE);
        } else {
            blankLayout.setVisibility(INVISIBLE);
            recyclerView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Comparing with keyword skips callbacks whose text has not actually changed. Empty text
        // returns the panel to the history and default view with the back arrow. Non-empty text
        // shows the search button and the clear button and hides old results until the user
        // submits.
        String currentText = s.toString();
        if (!currentText.equals(keyword)) {
            keyword = currentText;
            if (TextUtils.isEmpty(keyword)) {
                queryLayout.setVisibility(GONE);
                searchButton.setVisibility(GONE);
                backButton.setVisibility(VISIBLE);
                recyclerView.setVisibility(INVISIBLE);
                blankLayout.setVisibility(INVISIBLE);
                closeButton.setVisibility(GONE);
                emptyInputLayout.setVisibility(VISIBLE);
                // The history chips are rebuilt whenever the input is cleared, so deletions or
                // trims made since the last visit show up.
                refreshHistory();
            } else {
                backButton.setVisibility(GONE);
                searchButton.setVisibility(VISIBLE);
                queryLayout.setVisibility(GONE);
                recyclerView.setVisibility(INVISIBLE);
                blankLayout.setVisibility(INVISIBLE);
                // The search prompt row mirrors the typed keyword.
                searchSrcText.setText(keyword);
                closeButton.setVisibility(VISIBLE);
            }
        }
    }

    // type: 1 users, 2 videos, 4 topics, 7 all results
    private void onMoreClicked(int type) {
        // The back row is shown only in single-type views, giving a way back to all results. The
        // list is rebuilt from the manager's current lists; no search request is made here.
        backLayout.setVisibility(type == 7 ? GONE : VISIBLE);
        switch (type) {
            case 1:
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_search_more_user"));
                break;
            case 4:
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_search_more_topic"));
                break;
            case 2:
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_search_more_video"));
                break;
            default:
                break;
        }
        searchManager.setSearchType(type);
        bindSearchResults();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.query_layout:
            case R.id.btn_search:
                // The prompt row and the search button share the submit path; only the button logs
                // the click event.
                if (v.getId() == R.id.btn_search) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_search_cli"));
                }
                submitSearch();
                break;
            case R.id.close:
                // Clearing the text fires onTextChanged, which switches to the empty-input state,
                // provided the text listener is attached.
                searchEdit.setText("");
                backLayout.setVisibility(GONE);
                break;
            case R.id.search_back:
                hideSearch();
                break;
            case R.id.btn_del_history:
                searchManager.clearHistory();
                refreshHistory();
                break;
            case R.id.btn_back:
                // Unlike onBackPressed, which only rebinds, this returns to all-results mode and
                // sends a fresh search for the current keyword.
                searchManager.setSearchType(7);
                backLayout.setVisibility(GONE);
                submitSearch();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing for a null, empty or whitespace-only keyword; for example "   " trims to empty
     * and is ignored. Otherwise it starts the request, shows the loading overlay and hides the
     * results and keyboard until onResult clears the overlay.
     */
    private void submitSearch() {
        if (TextUtils.isEmpty(keyword) || keyword.trim().isEmpty()) {
            return;
        }
        searchManager.search(keyword);
        loadingLayout.setVisibility(VISIBLE);
        loadingView.startLoading();
        queryLayout.setVisibility(GONE);
        recyclerView.setVisibility(INVISIBLE);
        emptyInputLayout.setVisibility(INVISIBLE);
        toggleKeyboard(false);
    }

    /**
     * Resets the panel to its empty-input state in all-results mode and asks the manager for
     * default content. That content arrives later through onResult tagged "topic" or "recommend".
     */
    public void showSearch(View anchor) {
        anchorView = anchor;
        setVisibility(VISIBLE);
        closeButton.setVisibility(GONE);
        // If the previous keyword was already empty, onTextChanged sees no change and does not
        // reapply the empty-input visibilities; the lines below cover the key ones directly.
        searchEdit.setText("");
        recyclerView.setVisibility(INVISIBLE);

        searchManager.setSearchType(7);
        refreshHistory();
        emptyInputLayout.setVisibility(VISIBLE);
        searchManager.loadDefaults();
    }

    /**
     * Rebuilds every history chip from the manager. Line wrapping is only known after layout, so
     * the line-count check is posted to run after the chips are measured.
     */
    private void refreshHistory() {
        if (historyContentLayout == null) {
            return;
        }
        historyContentLayout.removeAllViews();
        List<String> history = searchManager.getSearchHistory();
        if (history == null || history.isEmpty()) {
            historyLayout.setVisibility(GONE);
        } else {
            historyLayout.setVisibility(VISIBLE);
            for (String item : history) {
                historyContentLayout.addView(createHistoryView(item));
            }
            // Once laid out, drop the last entry if the history wraps onto more than three lines
            post(new Runnable() {
                @Override
                public void run() {
                    final int lineCount = historyContentLayout != null ? historyContentLayout.getFlexLines().size() : 0;
                    // Removes one chip and one stored history entry per refresh. For example,
                    // chips spanning 4 lines drop their last entry, and the next refresh drops
                    // another if they still need more than 3 lines.
                    if (lineCount > 3) {
                        historyContentLayout.removeViewAt(historyContentLayout.getChildCount() - 1);
                        searchManager.removeLastHistory();
                    }
                }
            });
        }
    }

    /**
     * Builds a 32dp-high chip with 16dp side padding and an 8dp end and bottom gap. Both the
     * absolute and the relative margin and padding setters are used so the spacing holds in RTL
     * layouts.
     */
    private TextView createHistoryView(final String text) {
        TextView textView = new TextView(getContext());
        final FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, DimenUtils.dpToPx(32));
        final int margin1 = DimenUtils.dpToPx(0);
        final int margin2 = DimenUtils.dpToPx(8);
        params.leftMargin = margin1;
        params.rightMargin = margin2;
        params.bottomMargin = DimenUtils.dpToPx(8);

        RtlHelper.setMarginStartCompat(params, margin1);
        RtlHelper.setMarginEndCompat(params, margin2);
        textView.setPadding(DimenUtils.dpToPx(16), 0, DimenUtils.dpToPx(16), 0);
        RtlHelper.setPaddingRelativeCompat((View) textView, DimenUtils.dpToPx(16), 0, DimenUtils.dpToPx(16), 0);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
        textView.setBackgroundResource(R.drawable.bg_history_text);
        textView.setTextSize(14);
        textView.setText(text);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires onTextChanged, which updates keyword before submitSearch reads it;
                // without the attached text listener the previous keyword would be submitted.
                searchEdit.setText(text);
                submitSearch();
            }
        });
        return textView;
    }

    public void hideSearch() {
        setVisibility(INVISIBLE);
        toggleKeyboard(false);
    }

    /**
     * In a single-type results view, the first back press returns to all results and only a later
     * press closes the panel.
     */
    public void onBackPressed() {
        if (!searchManager.hasAllSearch()) {
            onMoreClicked(7);
            return;
        }
        hideSearch();
    }

    /**
     * Does nothing if the input-method service is unavailable. Hiding uses the edit field's window
     * token, so it works whichever view currently has focus.
     */
    private void toggleKeyboard(boolean show) {
        InputMethodManager inputMgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr == null) {
            return;
        }
        if (show) {
            inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            inputMgr.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
        } else {
            inputMgr.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    /**
     * Detaches text and key handling; while detached, typing neither updates keyword nor switches
     * the panel's state.
     */
    public void removeListeners() {
        if (searchEdit != null) {
            searchEdit.removeTextChangedListener(this);
            searchEdit.setOnKeyListener(null);
        }
    }

    /**
     * Attaches this panel as the edit field's text and key listener; calls are meant to pair with
     * removeListeners.
     */
    public void addListeners() {
        if (searchEdit != null) {
            searchEdit.addTextChangedListener(this);
            searchEdit.setOnKeyListener(this);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                submitSearch();
            }
        }
        return false;
    }

    @Override
    public void onLoadMore(int lastPosition) {
        searchManager.loadResults();
    }

    /**
     * Cycles three tag icons by position: 0 gives ic_video_tag, 1 gives tag2, 2 gives tag3, and 3
     * wraps back to ic_video_tag.
     */
    private int getTopicIcon(int position) {
        int tagIcon;
        switch (position % 3) {
            case 1:
                tagIcon = R.drawable.ic_video_tag2;
                break;
            case 2:
                tagIcon = R.drawable.ic_video_tag3;
                break;
            default:
                tagIcon = R.drawable.ic_video_tag;
                break;
        }
        return tagIcon;
    }

    private void launchTopic(Activity activity, TopicInfo topicInfo) {
        VideoTopicActivity.launch(activity, topicInfo);
    }

    /**
     * Maps each ListItem view type built in bindSearchResults to a holder: title, user, topic,
     * video and the "more" row.
     */
    class SearchAdapter extends BaseLiveAdapter {

        // view types: 1001 title, 1 user, 2 topic, 3 video, 4 "more" entry
        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View root;
            switch (viewType) {
                case 1001:
                    root = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_title_item_layout, parent, false);
                    return new TitleHolder(root);
                case 4:
                    // The "more" row is built in code rather than inflated: a full-width,
                    // 40dp-high text row with an arrow drawable at its end side, placed through
                    // the relative compound-drawable setter so it flips in RTL.
                    root = new TextView(parent.getContext());
                    RecyclerView.LayoutParams params =
                            new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(40));
                    final int margin1 = DimenUtils.dpToPx(14);
                    final int margin2 = DimenUtils.dpToPx(12);
                    params.leftMargin = margin1;
                    params.rightMargin = margin2;
                    RtlHelper.setMarginStartCompat(params, margin1);
                    RtlHelper.setMarginEndCompat(params, margin2);
                    root.setLayoutParams(params);
                    TextView textView = (TextView) root;
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.textColorSecondary));
                    textView.setTextSize(14);
                    RtlHelper.setCompoundDrawablesRelativeResCompat(textView, 0, 0, R.drawable.ic_common_enter, 0);
                    return new MoreHolder(root);
                case 1:
                    root = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_user_item_layout, parent, false);
                    return new UserHolder((UserFollowView) root);
                case 2:
                    root = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_topic_item_layout, parent, false);
                    return new TopicHolder(root);
                case 3:
                    root = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_video_item_layout, parent, false);
                    return new VideoHolder(root);
                default:
                    break;
            }
            // Any other view type yields no holder.
            return null;
        }

        @Override
        public boolean bindItem(RecyclerView.ViewHolder holder, final ListItem item, int position) {
            if (holder instanceof UserHolder) {
                if (item != null && item.getData() != null) {
                    final UserProfile userInfo = (UserProfile) item.getData();
                    ((UserHolder) holder).bind(userInfo);
                }
            } else if (holder instanceof TopicHolder) {
                ((TopicHolder) holder).bind(homeActivity, (TopicInfo) item.getData(), position);
            } else if (holder instanceof VideoHolder) {
                ((VideoHolder) holder).bind((ShortVideoInfo) item.getData(), homeActivity, position);
            } else if (holder instanceof MoreHolder) {
                ((MoreHolder) holder).bind(item);
            } else {
                return false;
            }
            return true;
        }
    }

    /**
     * The click handler reads the profile from the view tag that bind sets, so a recycled row
     * always opens the user it currently shows. The action runs 250 ms after the tap and is
     * skipped while homeActivity is null.
     */
    class UserHolder extends RecyclerView.ViewHolder {
        UserFollowView userView;

        UserHolder(final UserFollowView view) {
            super(view);
            userView = view;
            userView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (userView.getTag() != null && userView.getTag() instanceof UserProfile && homeActivity != null) {
                                UserProfile profile = (UserProfile) userView.getTag();
                                profile.reportClick("25", "2");
                                // A user with a room opens the live player; otherwise the profile
                                // screen opens with the user's id.
                                if (profile.hasRoom()) {
                                    homeActivity.openLivePlayer(profile.getRoom(), "25");
                                } else {
                                    UserProfileActivity.startWithSource(homeActivity, String.valueOf(profile.getId2()), "25");
                                }
                            }
                        }
                    }, 250);
                }
            });
        }

        public void bind(UserProfile userInfo) {
            // Reports the follow exposure on every bind, before the view is filled; the tag is set
            // last for the click handler.
            userInfo.reportFollowOnce("25", "2");
            userView.setAvatar(userInfo);
            userView.setLevel(userInfo.getLevel());
            userView.setAnchorLevel(userInfo.getAnchorLevel());
            userView.setName(userInfo.getName());
            userView.setRelative(userInfo);
            userView.setSex(userInfo.getGender());
            userView.setTag(userInfo);
            userView.setLivingTagState(userInfo.hasRoom(), -1);
            userView.loadTitleIcon(userInfo.getTitleIcon());
        }

    }

    class TopicHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nameView;
        private TextView numView;

        TopicHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.topic_img);
            nameView = (TextView) itemView.findViewById(R.id.topic_name);
            numView = (TextView) itemView.findViewById(R.id.topic_num);
        }

        /**
         * A null topic leaves the recycled row showing its previous content. The icon follows the
         * same three-way position cycle as the hot-topic slots.
         */
        private void bind(final Activity activity, final TopicInfo topic, int position) {
            if (topic == null) {
                return;
            }
            topic.trackShow("25", "2");
            if (!TextUtils.isEmpty(topic.getTitle())) {
                nameView.setText(topic.getTitle());
            }
            imageView.setImageResource(getTagIcon(position));
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ActionThrottle.getInstance().tryAcquire()) {
                        return;
                    }
                    topic.trackPlay("25", "2");
                    launchTopic(activity, topic);
                }
            });

            final List<ShortVideoInfo> videoList = topic.getTopVideoList();
            // The video count line shows only when the top-video list is present and empty; a null
            // or non-empty list hides it, keeping its space.
            if (videoList != null && videoList.isEmpty()) {
                numView.setVisibility(VISIBLE);
                numView.setText(String.format(activity.getString(R.string.video_topic_video_num), TextHelper.formatCount(topic.getVideoNum())));
            } else {
                numView.setVisibility(INVISIBLE);
            }
        }

        private int getTagIcon(int position) {
            int tagIcon;
            switch (position % 3) {
                case 1:
                    tagIcon = R.drawable.ic_video_tag2;
                    break;
                case 2:
                    tagIcon = R.drawable.ic_video_tag3;
                    break;
                default:
                    tagIcon = R.drawable.ic_video_tag;
                    break;
            }
            return tagIcon;
        }
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView dateView;
        private ImageView coverView;

        VideoHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.video_img);
            dateView = (TextView) itemView.findViewById(R.id.video_date);
            nameView = (TextView) itemView.findViewById(R.id.video_name);
        }

        /**
         * The position-based default background is used both when the video has no static cover
         * and as the placeholder while the cover loads with rounded corners.
         */
        private void bind(final ShortVideoInfo video, final Activity activity, int position) {
            if (video == null) {
                return;
            }
            video.trackShow("25", "2");
            nameView.setText(video.getTitle());
            dateView.setText(video.getPublishTimeText());
            String staticCover = video.getStaticCover();
            if (TextUtils.isEmpty(staticCover)) {
                coverView.setImageResource(VideoFileHelper.getDefaultBackgroundRes(position));
            } else {
                ImageLoader.loadRoundedImageWithMargin(activity, staticCover, VideoFileHelper.getDefaultBackgroundRes(position), coverView,
                        getResources().getDimensionPixelSize(R.dimen.rounded_corners_r), 0);
            }
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ActionThrottle.getInstance().tryAcquire()) {
                        return;
                    }
                    play(video);
                }
            });
        }

        private void play(ShortVideoInfo video) {
            video.trackPlay("25", "2");
            // The player is opened from homeActivity rather than the activity passed to bind.
            ShortVideoPlayActivity.start(homeActivity, video, "18", "", null, true);
        }
    }

    class MoreHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        MoreHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }

        /**
         * The item's data is the Integer search type stored by bindSearchResults; for example, a
         * row carrying 4 switches the panel to the topic view when tapped. Items without data
         * leave the row unbound.
         */
        private void bind(ListItem item) {
            if (item == null || item.getData() == null) {
                return;
            }
            final int type = (Integer) item.getData();
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoreClicked(type);
                }
            });
            textView.setText(item.getText());
        }
    }
}
