/*
 * Lists a user's diamond income or spending records grouped by day, with sticky date headers,
 * per-day totals and a date picker that reloads the list through date-based requests.
 * getIncomeRecords or getExpenditureRecords must be called first: it sets recordType, builds the
 * adapter and decorations, and sends the first request. Requests go to VcoinBillApi with this view
 * as callback, and pageCursor links them: it is reset to empty for a fresh load, set to the
 * server's next cursor on each page, and "-1" ends paging. The records list and the dailyTotals
 * map persist across pages, and dailyTotals is handed to the adapter when it is built.
 */
package com.cs.glive.app.live.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.api.VcoinBillApi;
import com.cs.glive.app.live.adapter.BaseLiveAdapter;
import com.cs.glive.app.live.adapter.DiamondRecordAdapter;
import com.cs.glive.app.live.bean.TransactionRecord;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.database.LiveDataStore;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.view.LoadingView;
import com.cs.glive.view.StickyHeaderTouchListener;
import com.cs.glive.view.dialog.CustomDialog;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DiamondRecordsView extends RelativeLayout implements View.OnClickListener,
        VcoinBillApi.VcoinIncomePageListener, VcoinBillApi.VcoinPageListener, VcoinBillApi.VcoinTotalListener {

    /**
     * 1 means income and 2 means expenditure, set by the two public entry points; any value other
     * than 1 is handled as expenditure in requests.
     */
    private int recordType;
    private String userId;
    private TextView recordDateView;
    private TextView recordDiamondView;

    private RecyclerView recyclerView;
    private RelativeLayout tipLayout;
    private LoadingView loadingView;
    private BlankLayout blankLayout;
    private ConstraintLayout dateLayout;

    private DiamondRecordAdapter recordsAdapter;
    private StickyRecyclerHeadersDecoration stickyHeaderDecoration;
    private String totalLabel;
    /**
     * Date text of the first visible record at the last check, so headers are invalidated only
     * when it changes.
     */
    private String lastDate;

    /**
     * Parts of the picked date, filled by parseDate and used only by date-based requests.
     */
    private String year;
    private String month;
    private String day;

    /**
     * Empty for a first-page request, the server's next cursor afterwards; "-1" means no more
     * pages.
     */
    private String pageCursor;
    /**
     * Becomes true on the first date pick and is never reset here, so later load-more calls keep
     * using the date-based request.
     */
    private boolean dateFiltered;
    /**
     * Rows gathered across pages; the scroll listener indexes it by adapter position.
     */
    private LinkedList<TransactionRecord> records = new LinkedList<>();
    /**
     * Totals keyed by a record's date text; the same map is read by the adapter, so later puts
     * reach it without passing it again.
     */
    private Map<String, Long> dailyTotals = new HashMap<>();

    public DiamondRecordsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recordDateView = (TextView) findViewById(R.id.record_date);
        recordDiamondView = (TextView) findViewById(R.id.record_diamond);
        findViewById(R.id.select_date).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tipLayout = (RelativeLayout) findViewById(R.id.tip_layout);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
        dateLayout = (ConstraintLayout) findViewById(R.id.date_layout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int position = layoutManager.findFirstVisibleItemPosition();
                // The bounds check skips positions outside records, such as -1 when nothing is
                // visible.
                if (position >= 0 && position < records.size()) {
                    TransactionRecord record = records.get(position);
                    // Adapter and headers are refreshed only when the top row's date changes, not
                    // on every scroll step.
                    if (!record.getTimeText().equals(lastDate)) {
                        lastDate = record.getTimeText();
                        recordsAdapter.setSelectedDate(record.getTimeText());
                        stickyHeaderDecoration.invalidateHeaders();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_date:
                showDatePicker();
                break;
            default:
                break;
        }
    }

    public void getIncomeRecords() {
        recordType = 1;
        // Setup must come before the request, because the callbacks use recordsAdapter and
        // totalLabel.
        setupRecords();
        requestRecords(false);
    }

    public void getExpenditureRecords() {
        recordType = 2;
        setupRecords();
        requestRecords(false);
    }

    private void setupRecords() {
        // The login id is mapped to the stored profile's id2; if no profile is found, userId keeps
        // its previous value, which is null on the first call.
        String loginId = com.cs.glive.common.level.UserProfile.getInstance().getUserId();
        UserProfile userInfo = LiveDataStore.getInstance().queryUserInfo(loginId);
        if (userInfo != null) {
            userId = userInfo.getId2();
        }
        // Today's date as yyyy-MM-dd is shown first; showDatePicker later splits this same text on
        // "-" to seed the calendar.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String todayString = sdf.format(Calendar.getInstance().getTime());
        recordDateView.setText(todayString);
        totalLabel = getContext().getString(
                recordType == 1 ? R.string.diamond_income_total : R.string.diamond_expenditure_total);
        // totalLabel is a format string; the shown total starts at 0 until a total arrives.
        recordDiamondView.setText(String.format(totalLabel, 0));

        recordsAdapter = new DiamondRecordAdapter(recordType, dailyTotals);
        recordsAdapter.setLoadListener(new BaseLiveAdapter.OnLoadListener() {
            @Override
            public void onLoadMore(int pageNum) {
                // "-1" means the server reported no next page, so load-more stops here.
                if ("-1".equals(pageCursor)) {
                    return;
                }
                // Load-more follows whichever mode is active: plain paging or date-based paging.
                if (!dateFiltered) {
                    requestRecords(true);
                } else {
                    requestRecordsByDate(true);
                }
            }
        });
        recyclerView.setAdapter(recordsAdapter);
        stickyHeaderDecoration = new StickyRecyclerHeadersDecoration(recordsAdapter);
        recyclerView.addItemDecoration(stickyHeaderDecoration);
        // Any full data change rebuilds the cached sticky headers.
        recordsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                stickyHeaderDecoration.invalidateHeaders();
            }
        });

        // Headers drawn by the decoration get no clicks of their own, so this listener maps
        // touches to header views.
        StickyHeaderTouchListener listener = new StickyHeaderTouchListener(recyclerView, stickyHeaderDecoration);
        listener.setOnItemClickListener(new StickyHeaderTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, long id, int relativeX, int relativeY) {
                View selectDate = v.findViewById(R.id.select_date);
                // The select_date bounds are relative to the header view, like relativeX and
                // relativeY, so only taps inside that button open the picker.
                Rect rect = new Rect();
                rect.left = selectDate.getLeft();
                rect.top = selectDate.getTop();
                rect.right = selectDate.getRight();
                rect.bottom = selectDate.getBottom();
                if (rect.contains(relativeX, relativeY)) {
                    showDatePicker();
                }
            }
        });
        recyclerView.addOnItemTouchListener(listener);

    }

    private void showDatePicker() {
        // ActionThrottle drops calls that come too quickly, so a double tap does not open two
        // dialogs.
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.show();
        dialog.addCalendarSelector((Activity) getContext(), false);
        dialog.setCalendarTitle(R.string.diamond_record_select_date_title);
        // The shown year-month-day text is split into three integers to preselect the calendar.
        String[] dateStrings = recordDateView.getText().toString().split("-");
        dialog.setCalendarDate(Integer.valueOf(dateStrings[0]), Integer.valueOf(dateStrings[1]),
                Integer.valueOf(dateStrings[2]), true);
        dialog.setPositiveButton(R.string.submit, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming switches to date mode, empties the list at once, and loads the first
                // page for the picked date.
                dateFiltered = true;
                recordDateView.setText(dialog.getSelectedDate("-"));
                parseDate(dialog.getSelectedDate("-"));
                records.clear();
                if (recordsAdapter != null) {
                    recordsAdapter.notifyDataSetChanged();
                }
                requestRecordsByDate(false);
            }
        });
    }

    private void requestRecords(boolean loadMore) {
        // A fresh load shows the spinner and resets the cursor; load-more keeps the cursor and
        // hides the spinner so the list stays visible.
        setEmptyState(false);
        if (loadMore) {
            setLoading(false);
        } else {
            setLoading(true);
            pageCursor = "";
        }
        if (recordType == 1) {
            // Pages hold 20 records.
            VcoinBillApi.loadIncomePage(userId, 20, pageCursor, this);
        } else {
            VcoinBillApi.loadConsumptionPage(userId, 20, pageCursor, this);
        }
    }

    private void requestRecordsByDate(boolean loadMore) {
        setEmptyState(false);
        if (loadMore) {
            setLoading(false);
        } else {
            setLoading(true);
            pageCursor = "";
            // A fresh date load also resets the shown total to 0 until a new total arrives.
            recordDiamondView.setText(String.format(totalLabel, 0));
        }
        if (recordType == 1) {
            VcoinBillApi.loadIncomeDetails(year, month, day, userId, 20, pageCursor, this);
        } else {
            VcoinBillApi.loadConsumptionDetails(year, month, day, userId, 20, pageCursor, this);
        }
    }

    private void parseDate(String dateString) {
        String[] dateStrings = dateString.split("-");
        // Text not in three parts leaves the previous year, month and day unchanged.
        if (dateStrings.length == 3) {
            year = dateStrings[0];
            month = dateStrings[1];
            day = dateStrings[2];
        }
    }

    @Override
    public void onPageLoaded(long total, List<TransactionRecord> records, String tips, String nextCursor) {
        setLoading(false);
        if (TextUtils.isEmpty(pageCursor)) {
            this.records.clear();
        }
        pageCursor = nextCursor;
        if (records != null && !records.isEmpty()) {
            // Removing then appending moves any row already held (by equals) to the end, so a
            // repeated page adds no duplicates.
            this.records.removeAll(records);
            this.records.addAll(records);
        }
        if (this.records == null || this.records.size() == 0) {
            setEmptyState(true);
        } else {
            setEmptyState(false);
            recyclerView.setVisibility(VISIBLE);
            // Without tips, the page total is stored under the date of the first row of this page,
            // not of the whole list.
            if (TextUtils.isEmpty(tips)) {
                dailyTotals.put(records.get(0).getTimeText(), total);
            }
            // The second argument tells the adapter whether more pages remain.
            recordsAdapter.setItems(this.records, !"-1".equals(pageCursor));
        }
    }

    @Override
    public void onIncomePageFailure(int errorLevel, String errorMsg) {
        setLoading(false);
        if (records == null || records.size() == 0) {
            setEmptyState(true);
            recordDiamondView.setText(String.format(totalLabel, 0));
        } else {
            setEmptyState(false);
        }
    }

    @Override
    public void onPageLoaded(List<TransactionRecord> records, String tips, String nextCursor) {
        if (TextUtils.isEmpty(pageCursor)) {
            this.records.clear();
        }
        pageCursor = nextCursor;
        if (records != null && !records.isEmpty()) {
            this.records.removeAll(records);
            this.records.addAll(records);
        }
        if (this.records == null || this.records.size() == 0) {
            setLoading(false);
            setEmptyState(true);
            recordDiamondView.setText(String.format(totalLabel, 0));
        } else {
            // Walks neighbouring rows, summing vcoin over each run of equal date text; when the
            // date changes, the finished run is stored unless that day already has a total. For
            // dates A, A, B with 5, 3, 2 it stores A as 8; the last run, B, is not stored here and
            // is left to the total request.
            if (this.records.size() > 1) {
                int dayVcoin = this.records.get(0).getVcoinNum();
                for (int i = 1; i < this.records.size(); i++) {
                    TransactionRecord currentRecord = this.records.get(i);
                    TransactionRecord last = this.records.get(i - 1);
                    if (currentRecord.getTimeText().equals(last.getTimeText())) {
                        dayVcoin += currentRecord.getVcoinNum();
                    } else {
                        if (dailyTotals.get(last.getTimeText()) == null) {
                            dailyTotals.put(last.getTimeText(), new Long(dayVcoin));
                        }
                        dayVcoin = currentRecord.getVcoinNum();
                    }
                }
            }
            // The last held row's date is split into year, month and day for the total request.
            TransactionRecord lastDay = this.records.get(this.records.size() - 1);
            String[] dateString = lastDay.getTimeText().split("-");
            if (dateString.length == 3) {
                if (recordType == 1) {
                    VcoinBillApi.loadIncomeTotal(dateString[0], dateString[1], dateString[2], userId, this);
                } else {
                    VcoinBillApi.loadConsumptionTotal(dateString[0], dateString[1], dateString[2], userId, this);
                }
            } else {
                // A date not in three parts gets a total of 0 without a request.
                onTotalLoaded(0, lastDay.getTimeText());
            }
        }
    }

    @Override
    public void onFailure(int errorLevel, String errorMsg) {
        setLoading(false);
        if (records == null || records.size() == 0) {
            setEmptyState(true);
            recordDiamondView.setText(String.format(totalLabel, 0));
        } else {
            setEmptyState(false);
        }
    }

    @Override
    public void onTotalLoaded(long total, String date) {
        setLoading(false);
        dailyTotals.put(date, total);
        // The header shows the total for the first held row's date, not for the date just loaded,
        // so loading more pages keeps the top day's figure.
        recordDiamondView.setText(String.format(totalLabel, dailyTotals.get(records.get(0).getTimeText())));
        recyclerView.setVisibility(VISIBLE);
        recordsAdapter.setItems(this.records, !"-1".equals(pageCursor));
    }

    @Override
    public void onFailure(int errorLevel, String errorMsg, String dateTime) {
        setLoading(false);
        recyclerView.setVisibility(VISIBLE);
        recordsAdapter.setItems(this.records, !"-1".equals(pageCursor));
    }

    /**
     * Both states hide the blank page; showing turns on the tip area, spinner and date bar, hiding
     * turns them off.
     */
    private void setLoading(boolean show) {
        blankLayout.setVisibility(GONE);
        if (show) {
            tipLayout.setVisibility(VISIBLE);
            loadingView.show();
            dateLayout.setVisibility(VISIBLE);
        } else {
            tipLayout.setVisibility(GONE);
            loadingView.initPaint();
            dateLayout.setVisibility(GONE);
        }
    }

    private void setEmptyState(boolean showBlank) {
        loadingView.initPaint();
        // The empty state shows the no-record image, zeroes the total and hides the list; the
        // other state hides the overlay and leaves list visibility to the caller.
        if (showBlank) {
            tipLayout.setVisibility(VISIBLE);
            blankLayout.setVisibility(VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_norecord, R.string.no_data);
            recordDiamondView.setText(String.format(totalLabel, 0));
            dateLayout.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
        } else {
            tipLayout.setVisibility(GONE);
            blankLayout.setVisibility(GONE);
            dateLayout.setVisibility(GONE);
        }
    }
}
