/*
 * Lists payment records and can show one loading row after them. setShowLoading turns that footer
 * on or off and redraws the list, and while it is on getItemCount adds one to the data size.
 * getItemViewType marks the position just past the data as type 0, so onCreateViewHolder builds a
 * LoadingHolder for it and an OrderRecordView holder for every other row.
 */
package com.cs.glive.app.live.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.PaymentTransaction;
import com.cs.glive.app.live.holder.LoadingHolder;
import com.cs.glive.view.OrderRecordView;

import java.util.List;

public class OrderRecordAdapter extends RecyclerView.Adapter {


    private Context context;
    private List items;
    private boolean showLoading;

    public OrderRecordAdapter(Context mContext, List items) {
        this.context = mContext;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View loading = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_loading, parent, false);
            // The loading row gets the app background colour instead of the layout's own.
            loading.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.colorBackground));
            return new LoadingHolder(loading);
        }
        return new OrderRecordHolder(new OrderRecordView(context));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OrderRecordHolder) {
            // The list is untyped and every element is cast to PaymentTransaction, so it may hold
            // only such objects.
            PaymentTransaction bean = (PaymentTransaction) items.get(position);
            ((OrderRecordHolder) holder).bind(bean);
        }
    }

    @Override
    public int getItemCount() {
        // With 5 records and showLoading on, the count is 6 and position 5 is the loading row.
        return showLoading ? items.size() + 1 : items.size();
    }

    // The extra row past the data is the loading footer (type 0).
    @Override
    public int getItemViewType(int position) {
        // Position items.size() is reached only while showLoading adds the extra row.
        if (position == items.size()) {
            return 0;
        }
        return 1;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        notifyDataSetChanged();
    }

    private class OrderRecordHolder extends RecyclerView.ViewHolder {

        private OrderRecordView recordView;

        OrderRecordHolder(OrderRecordView itemView) {
            super(itemView);
            this.recordView = itemView;
        }

        public void bind(PaymentTransaction bean) {
            recordView.setBean(bean);
        }
    }
}
