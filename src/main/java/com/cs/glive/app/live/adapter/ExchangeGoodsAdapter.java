/*
 * Lists exchange offers, each a CoinBalance that pairs a diamond cost with a gold coin amount, and
 * runs the exchange when the user picks one. bindGoods stores the offer as the tag of the exchange
 * button. The button's click listener reads the tag back, checks the user's diamond balance and
 * asks for confirmation in a CustomDialog. On confirm it calls reportExchange, which sends the
 * request through CoinApi with the callback passed to the constructor.
 */
package com.cs.glive.app.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.api.CoinApi;
import com.cs.glive.app.live.bean.CoinBalance;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.ClickFilter;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.dialog.CustomDialog;

import java.util.List;

public class ExchangeGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Raw list whose elements are cast to CoinBalance when bound; null counts as empty.
     */
    private List goods;
    /**
     * Handed to CoinApi.exchangeCoins for each confirmed exchange.
     */
    private CoinApi.ExchangeCallback tracker;
    public ExchangeGoodsAdapter(Context context, List goods, CoinApi.ExchangeCallback tracker) {
        this.context = context;
        this.goods = goods;
        this.tracker = tracker;
    }

    public ExchangeGoodsHolder createHolder(ViewGroup parent, int viewType) {
        return new ExchangeGoodsHolder(LayoutInflater.from(context).inflate(R.layout.item_exchange_goods, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast happens before the holder check, so an element that is not a CoinBalance throws
        // ClassCastException.
        CoinBalance balance = (CoinBalance) goods.get(position);
        if (holder instanceof ExchangeGoodsHolder) {
            ((ExchangeGoodsHolder)holder).bindGoods(balance);
        }
    }

    @Override
    public int getItemCount() {
        return goods == null ? 0 : goods.size();
    }

    public class ExchangeGoodsHolder extends RecyclerView.ViewHolder {
        private ImageView coinIcon;
        private TextView coinsAmount;
        private TextView diamondsAmount;
        private ViewGroup exchangeView;
        public ExchangeGoodsHolder(View itemView) {
            super(itemView);
            coinIcon = (ImageView) itemView.findViewById(R.id.iv_icon_coins);
            coinsAmount = (TextView) itemView.findViewById(R.id.tv_coins_amount);
            diamondsAmount = (TextView) itemView.findViewById(R.id.tv_diamonds_amount);
            exchangeView = (ViewGroup) itemView.findViewById(R.id.exchange);
            exchangeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops taps that ClickFilter reports as too rapid, before any tracking or
                    // dialog.
                    if (ClickFilter.isRapidClick()) {
                        return;
                    }
                    // The tag is the offer last bound to this row, so a recycled row acts on the
                    // offer it currently shows.
                    final CoinBalance tag = (CoinBalance) exchangeView.getTag();
                    final int diamondAmount = tag.getDiamond();

                    // The event is tracked before the balance check, so the choice is recorded
                    // even when the user cannot afford it.
                    EventTracker.getInstance().track(
                            new EventTracker.Event("c000_user_exchange_choose").setValue(diamondAmount + ""));

                    // Only a balance strictly below the cost blocks the exchange; a balance equal
                    // to the cost goes ahead.
                    if (UserProfile.getInstance().getBalance("diamond") < diamondAmount) {
                        ToastUtils.showToastRes(R.string.exchage_diamonds_not_enough);
                        return;
                    }
                    final CustomDialog dialog = new CustomDialog(context);
                    dialog.show();
                    // The title is empty, and the message fills the diamond cost into the
                    // exchang_confirm_tips format string.
                    dialog.addTitleAndMessage((CharSequence) "",
                            (CharSequence) String.format(context.getString(R.string.exchang_confirm_tips), diamondAmount));
                    dialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reportExchange(tag);
                        }
                    });
                }
            });
        }

        public void bindGoods(CoinBalance balance) {
            ImageLoader.loadImage(context, balance.getCoinImgUrl(), coinIcon);
            coinsAmount.setText(String.format(context.getString(R.string.amount_coins), balance.getGoldCoin()));
            diamondsAmount.setText(balance.getDiamond() + "");
            // The click listener reads this tag, so it has to be set on every bind.
            exchangeView.setTag(balance);
        }
    }

    private void reportExchange(CoinBalance balance) {
        String reason = "diamond";
        String type = "gold_coin";
        int fromNum = balance.getDiamond();
        // For an offer of 100 diamonds and 500 coins, fromNum is 100, fromCoin is "100Diamonds"
        // and toCoin is "500Coins".
        String fromCoin = balance.getDiamond() + "Diamonds";
        String toCoin = balance.getGoldCoin() + "Coins";
        CoinApi.exchangeCoins(reason, type, fromNum, fromCoin, "", toCoin, "",tracker);
    }
}
