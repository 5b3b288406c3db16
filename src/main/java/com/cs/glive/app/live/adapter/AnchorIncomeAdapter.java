/*
 * Shows an anchor's income records in a RecyclerView, one row per GiftTransaction, with an
 * optional loading row after the last record. The caller supplies the incomes list, and
 * setShowLoading toggles the extra row and redraws every row. getItemViewType and getItemCount
 * work as a pair: the loading row sits at index incomes.size(), which exists only while
 * showLoading is true. Each record row is filled by AnchorIncomeHolder.bind, which picks its icon,
 * count and description by transaction type.
 */
package com.cs.glive.app.live.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.GiftInfo;
import com.cs.glive.app.live.bean.GiftTransaction;
import com.cs.glive.app.live.holder.LoadingHolder;
import com.cs.glive.manager.GiftListManager;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.widget.CircleBgImageView;

import java.util.List;

public class AnchorIncomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Kept as the caller's list reference, so changes made outside only show after a notify call.
     */
    private List<GiftTransaction> incomes; //用户维护的数据列表
    private final LayoutInflater inflater;
    /**
     * When true, getItemCount reports one extra row for the loading indicator.
     */
    private boolean showLoading;

    public AnchorIncomeAdapter(Context context, List<GiftTransaction> incomes) {
        this.incomes = incomes;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 is the loading type that getItemViewType returns for the index one past the last
        // income.
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));

            return new LoadingHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_anchor_income_info, parent, false);
            return new AnchorIncomeHolder(view);
        }
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has no income behind it, so only record holders are bound; reading
        // incomes at that position would run past the end of the list.
        if (holder instanceof AnchorIncomeHolder) {
            ((AnchorIncomeHolder) holder).bind(incomes.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // E.g. with 3 incomes and showLoading true, positions 0 to 2 are records (type 0) and
        // position 3 is the loading row (type -1).
        return position == incomes.size() ? -1 : 0;
    }

    @Override
    public int getItemCount() {
        return showLoading ? incomes.size() + 1 : incomes.size();
    }

    /**
     * Redraws every row because the row count shifts by one when the flag changes.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        notifyDataSetChanged();
    }

    public class AnchorIncomeHolder extends RecyclerView.ViewHolder {

        CircleBgImageView userIcon;
        TextView userName;
        TextView diamondText;
        TextView descText;
        ImageView giftType;
        TextView giftNum;

        public AnchorIncomeHolder(View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.giftinfo_usericon);
            userName = itemView.findViewById(R.id.giftinfo_username);
            diamondText = itemView.findViewById(R.id.tv_income_diamond);
            descText = itemView.findViewById(R.id.tv_income_des);
            giftType = itemView.findViewById(R.id.giftinfo_gift_type);
            giftNum = itemView.findViewById(R.id.giftinfo_num);
        }

        /**
         * Fills a row in one of three ways chosen by getTranType: RECEIVE_GIFT,
         * FANS_OPEN_GUARDIAN, or anything else. All three share the avatar, name and vcoin amount
         * set first.
         */
        public void bind(GiftTransaction data) {

            ImageLoader.loadRoundedImageWithMargin(context, data.getContributorHeadpic(), R.drawable.circle_avatar_default, userIcon, com.gau.go.gostaticsdk.f.b.a(20.0F), 0);
            userName.setText(data.getContributorName());
            diamondText.setText(String.valueOf(data.getVcoinNum()));
            //特殊情况：receive gift
            if ("RECEIVE_GIFT".equals(data.getTranType())) {
                ImageLoader.loadImage(context, data.getGiftImg(), giftType);
                giftNum.setText(data.getBatchGiftCount() + " x");
                // From here to the end of this block, giftType names this String and hides the
                // ImageView field of the same name, so the gift image must be loaded before this
                // line.
                String giftType = data.getGiftType();
                String amazingBoxId = data.getAmazingBoxId();
                // With no gift type the description is left blank.
                if (!TextUtils.isEmpty(giftType)) {
                    //特殊情况，惊喜盒子，显示惊喜盒子ID对应的礼物名
                    if ((!TextUtils.isEmpty(amazingBoxId) && giftType.equals("AMAZING_BOX"))) {
                        // Looked up by the box id instead of the gift id; a box id the manager
                        // does not know gives an empty description.
                        descText.setText(GiftListManager.getInstance().getGiftById(amazingBoxId) == null
                                ? ""
                                : GiftListManager.getInstance().getGiftById(amazingBoxId).getGiftName());
                    } else {
                        //普通礼物
                        GiftInfo giftInfo = GiftListManager.getInstance().getGiftById(data.getGiftId());
                        // A normal gift shows its unit text, or nothing when the gift id is not in
                        // the manager's list.
                        descText.setText(giftInfo != null ? giftInfo.getGiftUnit() : "");
                    }
                } else {
                    descText.setText("");
                }
            } else if ("FANS_OPEN_GUARDIAN".equals(data.getTranType())) {
                //特殊情况：guardian contribution
                ImageLoader.loadResImage(context, R.drawable.ic_contribution, giftType);
                // A guardian opening always shows a count of one, and the description separates a
                // renewal from a first opening.
                giftNum.setText("1 x");
                boolean isRenewal = data.isRenewal();
                descText.setText(isRenewal ? context.getResources().getString(R.string.living_income_type_guardian_renewed) : context.getResources().getString(R.string.living_income_type_guardian_open));
            } else {
                //其他情况
                ImageLoader.loadImage(context, data.getGiftImg(), giftType);
                giftNum.setText(data.getBatchGiftCount() + " x");
                descText.setText("");
            }
        }
    }
}
