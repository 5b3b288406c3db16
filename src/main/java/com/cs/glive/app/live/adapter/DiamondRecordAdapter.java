/*
 * Shows diamond transaction records in one of two modes, income when mode is 1 and expenditure
 * otherwise, under sticky date headers from the StickyRecyclerHeadersAdapter library. The mode
 * picks the row layout, the fields bindItem fills and the header's total string. setItems keeps
 * its own reference to the record list so the header methods can look records up by position. Each
 * header shows the record's time text, that day's total from the map given to the constructor, and
 * a marker when the text matches the date passed to setSelectedDate. Records with the same time
 * text get the same header id, so they fall under one header.
 */
package com.cs.glive.app.live.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.GiftInfo;
import com.cs.glive.app.live.bean.TransactionRecord;
import com.cs.glive.manager.GiftListManager;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.TimeFormatUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class DiamondRecordAdapter extends FooterListAdapter<TransactionRecord, DiamondRecordAdapter.DiamondRecordHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * 1 selects income and any other value selects expenditure, for both the layout and the fields
     * that get bound.
     */
    private int mode;
    /**
     * Same list passed to setItems, read by getHeaderId and onBindHeaderViewHolder; null until
     * setItems is first called.
     */
    private List<TransactionRecord> records;
    /**
     * Totals keyed by a record's time text; onBindHeaderViewHolder reads one entry for each header
     * it binds.
     */
    private Map<String, Long> dailyTotals;
    /**
     * Time text whose header shows the select_date marker; it is compared with equals, so null
     * marks no header.
     */
    private String selectedDate;

    public DiamondRecordAdapter(int mode, Map<String, Long> dailyTotals) {
        this.mode = mode;
        this.dailyTotals = dailyTotals;
    }

    @Override
    public void setItems(List items, boolean clone) {
        // Keeps the caller's list itself rather than any clone the parent may make, so header
        // lookups read the caller's list.
        this.records = items;
        super.setItems(items, clone);
    }

    @Override
    public DiamondRecordHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // The inflated layout follows mode and must contain every id that DiamondRecordHolder
        // looks up.
        return new DiamondRecordHolder(LayoutInflater.from(parent.getContext()).inflate(
                mode == 1 ? R.layout.item_diamond_record_income :
                        R.layout.item_diamond_record_expenditure, parent, false));
    }

    @Override
    public void bindItem(DiamondRecordHolder holder, TransactionRecord record, int position) {
        // Income rows show a plus amount, the time and the giver id, then pick icon, title and
        // type text by transaction type; a type that matches none of the branches leaves those
        // three views as they were.
        if (mode == 1) {
            holder.setPositiveAmount(record.getVcoinNum());
            holder.setTime(record.getGainsTime());
            holder.setGiverId(record.getContributorId());

            // Calling equals on the constant keeps a null transaction type from throwing; it just
            // falls through every branch.
            if ("WITHDRAW_REFUND".equals(record.getTranType())) {
                holder.setIconRes(R.drawable.ic_diamond_withdraw);
                holder.setTitleRes(R.string.diamond_record_income_tran_type_withdraw);
                // This is the only branch that passes true, which gives the type text the
                // highlight color.
                holder.setTypeRes(R.string.diamond_record_income_gift_type_withdraw, true);
            } else if ("FANS_OPEN_GUARDIAN".equals(record.getTranType())) {
                holder.setIconRes(R.drawable.ic_diamond_guardian);
                holder.setTitleRes(R.string.diamond_record_income_tran_type_guardian);

                // A renewal and a first opening differ only in the type text.
                if (record.isRenewal()) {
                    holder.setTypeRes(R.string.diamond_record_income_gift_type_guardian_renewal, false);
                } else {
                    holder.setTypeRes(R.string.diamond_record_income_gift_type_guardian_open, false);
                }
            } else if ("SYSTEM_REWARD".equals(record.getTranType())) {
                // Reward rows load the record's gift image instead of a fixed drawable; the
                // default gifts drawable is passed to the loader along with it.
                holder.loadIcon(record.getGiftImg());
                holder.setTitleRes(R.string.diamond_record_income_tran_type_reward);
                holder.setTypeRes(R.string.diamond_record_income_gift_type_system_reward, false);
            } else if ("ACTIVITY_REWARD".equals(record.getTranType())) {
                holder.loadIcon(record.getGiftImg());
                holder.setTitleRes(R.string.diamond_record_income_tran_type_reward);
                holder.setTypeRes(R.string.diamond_record_income_gift_type_activity_reward, false);
            } else if ("OTHER".equals(record.getTranType())) {
                holder.setIconRes(R.drawable.ic_diamond_others);
                holder.setTitleRes(R.string.diamond_record_income_tran_type_others);
                holder.setTypeRes(R.string.diamond_record_income_gift_type_others, false);
            } else if ("RECEIVE_GIFT".equals(record.getTranType())) {
                String giftId;
                // A box gift takes both its image and the id used for the lookup from the box
                // fields, so the name and unit come from the box entry.
                if ("AMAZING_BOX".equals(record.getGiftType())) {
                    holder.loadIcon(record.getAmazingBoxImg());
                    giftId = record.getAmazingBoxId();
                } else {
                    holder.loadIcon(record.getGiftImg());
                    giftId = record.getGiftId();
                }

                // Name and unit come from GiftListManager; an id it does not know leaves an empty
                // name before the count, so a count of 3 shows as " x 3" with an empty type text.
                GiftInfo gift = GiftListManager.getInstance().getGiftById(giftId);
                if (gift != null) {
                    holder.setTitleAndCount(gift.getGiftName(), record.getBatchGiftCount());
                    holder.setTypeText(gift.getGiftUnit(), false);
                } else {
                    holder.setTitleAndCount("", record.getBatchGiftCount());
                    holder.setTypeText("", false);
                }
            }
        } else {
            // Expenditure rows show a minus amount and the time; setGiverId is not called in this
            // mode.
            holder.setNegativeAmount(record.getVcoinNum());
            holder.setTime(record.getGainsTime());

            // Any transaction type other than the three named cases gets the illegal-deduction
            // icon and title.
            switch (record.getTranType()) {
                case "WITHDRAW_APPLICATION":
                    holder.setIconRes(R.drawable.ic_diamond_withdraw);
                    holder.setTitleRes(R.string.diamond_record_expenditure_type_withdraw);
                    break;
                case "EXCHANGE":
                    holder.setIconRes(R.drawable.ic_diamond_exchange);
                    holder.setTitleRes(R.string.diamond_record_expenditure_type_exchange);
                    break;
                case "OTHER":
                    holder.setIconRes(R.drawable.ic_diamond_others);
                    holder.setTitleRes(R.string.diamond_record_expenditure_type_other);
                    break;
                default:
                    holder.setIconRes(R.drawable.ic_diamond_illegaldeduction);
                    holder.setTitleRes(R.string.diamond_record_expenditure_type_illegal_deduction);
                    break;
            }
        }
    }

    @Override
    public long getHeaderId(int position) {
        // When the view type is -100, the record is read from items at the same position;
        // otherwise it comes from records one position back, so position 1 maps to records index
        // 0. Positions out of range get header id 0.
        if (getItemViewType(position) == -100) {
            if (position < items.size() && position >= 0) {
                ListItem item = items.get(position);
                TransactionRecord record = (TransactionRecord) item.getData();
                String text = record.getTimeText().replace("-", "");
                // Dashes are stripped and the rest is parsed, so a time text such as 12-34 gives
                // id 1234; equal texts give equal ids, and a text with other non-digit characters
                // throws NumberFormatException.
                return Long.valueOf(text);
            } else {
                return 0;
            }
        } else {
            if (position - 1 < records.size() && position - 1 >= 0) {
                TransactionRecord record = records.get(position - 1);
                return Long.valueOf(record.getTimeText().replace("-", ""));
            } else {
                return 0;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Every header uses the same decoration layout; its views are filled in
        // onBindHeaderViewHolder.
        return new DecorationHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.view_diamond_record_item_decoration, parent, false));
    }

    /**
     * Applies to headers bound after the call; this method does not trigger a rebind.
     */
    public void setSelectedDate(String selectedDate) {
        this.selectedDate = selectedDate;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Here position indexes records directly, and a position outside the list leaves the
        // header views untouched.
        if (position < records.size() && position >= 0) {
            TransactionRecord record = records.get(position);
            TextView recordDate = (TextView) holder.itemView.findViewById(R.id.record_date);
            TextView recordDiamond = (TextView) holder.itemView.findViewById(R.id.record_diamond);
            recordDate.setText(record.getTimeText());

            // The value is unboxed into a long, so the map must hold an entry for every time text
            // that is shown, or this line throws NullPointerException.
            long total = dailyTotals.get(record.getTimeText());
            recordDiamond.setText(holder.itemView.getContext().getString(
                    mode == 1 ? R.string.diamond_income_total : R.string.diamond_expenditure_total,
                    total));

            // INVISIBLE rather than GONE keeps the marker's space, so the header layout does not
            // shift when the selection changes.
            holder.itemView.findViewById(R.id.select_date).setVisibility(record.getTimeText().equals(selectedDate) ?
                    View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Wraps one record row; bindItem changes the row views only through these setters.
     */
    class DiamondRecordHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        /**
         * giverId is only written in income mode.
         */
        TextView title, diamondNum, time, type, giverId;

        public DiamondRecordHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.record_icon);
            title = (TextView) itemView.findViewById(R.id.record_title);
            diamondNum = (TextView) itemView.findViewById(R.id.record_diamond_num);
            time = (TextView) itemView.findViewById(R.id.record_time);
            type = (TextView) itemView.findViewById(R.id.record_type);
            giverId = (TextView) itemView.findViewById(R.id.record_giver_id);
        }

        void loadIcon(String url) {
            ImageLoader.loadCroppedImage(itemView.getContext(), url, R.drawable.ic_diamond_defaultgifts, icon);
        }

        void setIconRes(int resId) {
            icon.setImageResource(resId);
        }

        void setTitleRes(int resId) {
            title.setText(itemView.getContext().getText(resId));
        }

        void setTitleAndCount(String title, String count) {
            // The parts are joined with " x ", so a title of Rose and a count of 3 show as "Rose x
            // 3".
            this.title.setText(title + " x " + count);
        }

        /**
         * setTypeRes and setTypeText share the coloring: highlight chooses colorHighlight and
         * otherwise textColorSecondary. Both branches set a color, so a recycled row never keeps
         * the previous one.
         */
        void setTypeRes(int resId, boolean highlight) {
            type.setText(resId);

            if (highlight) {
                type.setTextColor(itemView.getResources().getColor(R.color.colorHighlight));
            } else {
                type.setTextColor(itemView.getResources().getColor(R.color.textColorSecondary));
            }
        }

        void setTypeText(String text, boolean highlight) {
            type.setText(text);

            if (highlight) {
                type.setTextColor(itemView.getResources().getColor(R.color.colorHighlight));
            } else {
                type.setTextColor(itemView.getResources().getColor(R.color.textColorSecondary));
            }
        }

        void setNegativeAmount(int amount) {
            // The sign goes in front of the raw value, so 50 shows as -50 here and as +50 in
            // setPositiveAmount.
            diamondNum.setText("-" + amount);
        }

        void setPositiveAmount(int amount) {
            diamondNum.setText("+" + amount);
        }

        void setTime(long time) {
            // The value is read as epoch milliseconds, as java.util.Date expects, and formatted by
            // TimeFormatUtils.
            this.time.setText(TimeFormatUtils.formatTime(new Date(time)));
        }

        void setGiverId(String giverId) {
            // A null or empty id hides the view with GONE, so no space is left for it.
            if (TextUtils.isEmpty(giverId)) {
                this.giverId.setVisibility(View.GONE);
            } else {
                this.giverId.setText(itemView.getContext().getString(R.string.diamond_record_giver_id, giverId));
                this.giverId.setVisibility(View.VISIBLE);
            }
        }
    }

    class DecorationHolder extends RecyclerView.ViewHolder {

        public DecorationHolder(View itemView) {
            super(itemView);
        }
    }
}
