/*
 * Lists withdrawal records, one row per record. Each row shows the creation date and time, the
 * amount, the diamond count, the bank code, the transaction id and a colored status label. bind
 * turns the record's status string into an int code, then groups the codes into five labels:
 * reviewing, review failed, waiting for payment, paid and payment failed. An unrecognised status
 * gives an empty label in the secondary text color.
 */
package com.cs.glive.app.live.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.WithdrawRecord;
import com.cs.glive.utils.TimeFormatUtils;

import java.util.Date;
import java.util.List;

public class WithdrawRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference from the caller; when it is null the count is 0, so onBindViewHolder is
     * never reached with a null list.
     */
    private List<WithdrawRecord> records;
    private Context context;

    public WithdrawRecordAdapter(Context context, List<WithdrawRecord> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecordViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_withdraw_record, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecordViewHolder viewHolder = (RecordViewHolder) holder;
        viewHolder.bind(records.get(position));
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {
        private TextView dateText;
        private TextView timeText;
        private TextView statusText;
        private TextView amountText;
        private TextView diamondsText;
        private TextView bankCodeText;
        private TextView orderNumberText;

        public RecordViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            amountText = (TextView) itemView.findViewById(R.id.tv_money_amount);
            diamondsText = (TextView) itemView.findViewById(R.id.tv_diamonds_num);
            bankCodeText = (TextView) itemView.findViewById(R.id.tv_bank_code);
            orderNumberText = (TextView) itemView.findViewById(R.id.tv_order_number);
        }

        public void bind(WithdrawRecord record) {
            // getCreateTime is passed to Date(long), so it is taken as milliseconds since the
            // epoch. It is split into a "MM-dd" date and a "HH:mm:ss" time, with no year shown.
            Date date = new Date(record.getCreateTime());
            dateText.setText(TimeFormatUtils.formatDateWithPattern(date, "MM-dd"));
            timeText.setText(TimeFormatUtils.formatDateWithPattern(date, "HH:mm:ss"));
            // The stored amount is divided by 100 before display, so the value shown is one
            // hundredth of it.
            amountText.setText("$" + record.getAmount() / 100);
            // The diamond count is inserted into the format string resource.
            diamondsText.setText(String.format(context.getString(R.string.withdraw_record_diamonds), record.getDiamondNum()));
            bankCodeText.setText(record.getBankCode());
            orderNumberText.setText(record.getTranId());

            // map the status string to a status code
            int status;
            // Unknown status strings fall to -1, which leads to the empty label below.
            switch (record.getStatus()) {
                case "REVIEWING":
                    status = 0;
                    break;
                case "REVIEW_FAIL":
                    status = 1;
                    break;
                case "PAY_WAITING":
                    status = 2;
                    break;
                case "PAY_SUCCESS":
                    status = 3;
                    break;
                case "PAY_FAIL":
                    status = 4;
                    break;
                case "ADMIN_PAYOUT_SUBMIT":
                    status = 5;
                    break;
                case "ADMIN_PAYOUT_COMMIT":
                    status = 6;
                    break;
                case "PAYONEER_PAYMENT_COMMIT":
                    status = 7;
                    break;
                case "PAYONEER_PAYMENT_CANCEL":
                    status = 8;
                    break;
                case "PAYONEER_PAYOUT_LOAD":
                    status = 9;
                    break;
                default:
                    status = -1;
                    break;
            }
            final int statusTextId;
            final int statusColor;
            // Several codes share one label. Codes 2, 5, 6 and 7 all read as waiting for payment,
            // 4 and 8 as failed, and 3 and 9 as paid. For example, "ADMIN_PAYOUT_COMMIT" becomes 6
            // and shows the waiting label in the secondary color. Failures (1, 4, 8) use the
            // highlight color and successes the accent color.
            switch (status) {
                case 0:
                    statusTextId = R.string.withdraw_record_status_reviewing;
                    statusColor = R.color.textColorSecondary;
                    break;
                case 1:
                    statusTextId = R.string.withdraw_record_status_review_fail;
                    statusColor = R.color.colorHighlight;
                    break;

                case 2:
                case 5:
                case 6:
                case 7:
                    statusTextId = R.string.withdraw_record_status_pay_waiting;
                    statusColor = R.color.textColorSecondary;
                    break;

                case 4:
                case 8:
                    statusTextId = R.string.withdraw_record_status_pay_fail;
                    statusColor = R.color.colorHighlight;
                    break;
                case 3:
                case 9:
                    statusTextId = R.string.withdraw_record_status_pay_succ;
                    statusColor = R.color.colorAccent;
                    break;
                default:
                    statusTextId = 0;
                    statusColor = R.color.textColorSecondary;
                    break;
            }
            // A text id of 0 means no label. The text is cleared so a recycled row does not keep
            // the previous record's status.
            if (statusTextId != 0) {
                statusText.setText(statusTextId);
            } else {
                statusText.setText("");
            }

            // The color is resolved from the resource on each bind and set for every row,
            // including unknown statuses.
            statusText.setTextColor(ContextCompat.getColor(context, statusColor));
        }
    }
}
