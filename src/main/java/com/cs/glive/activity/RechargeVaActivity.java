/*
 * Shows bank-transfer recharge details in a RecyclerView built from the RechargeConfig returned by
 * AbTestManager.getUserInfo. The adapter lays out a fixed sequence of rows: row 0 holds the bank
 * account info, row 1 a title, then one row per product, and the last row an HTML tip. When the
 * config is null or has no products, the list is hidden and a blank "no data" layout is shown
 * instead. The left header button closes the screen.
 */
package com.cs.glive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.RechargeConfig;
import com.cs.glive.app.live.bean.RechargeOption;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.stats.StatsClient;
import com.cs.glive.manager.AbTestManager;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.view.NormalHeadLayout;

import java.util.Map;

/**
 * @desc 银行卡充值入口
 */
public class RechargeVaActivity extends BaseAppCompatActivity implements NormalHeadLayout.OnNormalHeadClickListener {

    public static void start (Context context, String entrance) {
        Intent intent = new Intent(context, RechargeVaActivity.class);
        intent.putExtra("entrance", entrance);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the start of the show event with entrance "13" before the layout is built.
        StatsClient.getInstance().recordStart(new EventTracker.AnalyticsEvent("f000_recharge_direct_sucess_show").setEntrance("13"));
        RechargeConfig rechargeConfig = AbTestManager.getInstance().getUserInfo();
        setContentView(R.layout.activity_recharge_va);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RechargeAdapter adapter = new RechargeAdapter(rechargeConfig);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        NormalHeadLayout headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);
        // The adapter is still attached in this case. With null data it reports 0 rows; with an
        // empty product list it reports 3, but the list is hidden.
        if (rechargeConfig == null || rechargeConfig.getProducts() == null || rechargeConfig.getProducts().isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            BlankLayout blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
            blankLayout.updateBackground(R.drawable.img_blank_norecord, R.string.no_data);
        }
    }

    @Override
    public void onHeadClick (NormalHeadLayout.ClickIndex index) {
        // Only the left header button closes the screen.
        if (index == NormalHeadLayout.ClickIndex.LEFT) {
            finish();
        }
    }

    private class RechargeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private RechargeConfig data;

        RechargeAdapter (RechargeConfig data) {
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 1:
                    holder = new BankViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bank_information, parent, false));
                    break;
                case 2:
                    holder = new PlainViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recharge_va_title, parent, false));
                    break;
                case 3:
                    holder = new RecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recharge_va, parent, false));
                    break;
                case 4:
                    View tip = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recharge_va_tip, parent, false);
                    TextView textView = (TextView) tip.findViewById(R.id.tip2);
                    textView.setText(TextHelper.fromHtmlCompat(getResources().getString(R.string.recharge_va_tips2)));
                    holder = new PlainViewHolder(tip);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof RechargeVaActivity.RecordViewHolder) {
                // Product rows start at position 2. For example, with 3 products, positions 2, 3
                // and 4 map to indexes 0, 1 and 2, and position 5 is the tip row.
                int idx = (position - 2);
                RechargeOption option = null;
                if (idx < data.getProducts().size()) {
                    option = data.getProducts().get(idx);
                }
                if (option != null) {
                    RechargeVaActivity.RecordViewHolder viewHolder = (RechargeVaActivity.RecordViewHolder) holder;
                    viewHolder.sumText.setText(String.valueOf(option.price));
                    viewHolder.coinsText.setText(String.valueOf(option.normalGoldCoin));
                    viewHolder.bonusText.setText("+"+option.sendGoldCoin);
                    // Total is base plus bonus coins. For example, 100 normal and 20 sent coins
                    // show "+20" and a total of 120.
                    viewHolder.totalText.setText(String.valueOf(option.sendGoldCoin + option.normalGoldCoin));
                }
            } else if (holder instanceof RechargeVaActivity.BankViewHolder) {
                Map<String, String> map = data.getVaInfos();
                if (map != null && !map.isEmpty()) {
                    // Only the first two keys are shown, in the map's own iteration order; the
                    // second bank line and its title are hidden when there is a single entry.
                    Object[] names = map.keySet().toArray();
                    RechargeVaActivity.BankViewHolder viewHolder = (RechargeVaActivity.BankViewHolder) holder;
                    viewHolder.bankOneText.setText(names[0] + ":" + map.get(names[0]));
                    viewHolder.bankTwoTitleText.setVisibility(map.size() > 1 ? View.VISIBLE : View.GONE);
                    viewHolder.bankTwoText.setVisibility(map.size() > 1 ? View.VISIBLE : View.GONE);
                    if (map.size() > 1) {
                        viewHolder.bankTwoText.setText(names[1] + ":" + map.get(names[1]));
                    }
                }

            }
        }

        @Override
        public int getItemCount () {
            // Products plus three fixed rows: bank info, title and tip.
            return data == null ? 0 : data.getProducts().size() + 3;
        }

        @Override
        public int getItemViewType (int position) {
            // Example with 2 products: the count is 5, so position 0 is type 1, position 1 type 2,
            // positions 2 and 3 type 3, and position 4 type 4. With no products, position 2 is
            // already the tip.
            int count = getItemCount();
            if (position == 0) {
                return 1;
            } else if (position == 1) {
                return 2;
            } else if (position == count - 1) {
                return 4;
            } else {
                return 3;
            }
        }
    }

    /**
     * The first bank line is always filled; the second line and its title are toggled by the
     * number of entries.
     */
    private class BankViewHolder extends RecyclerView.ViewHolder {
        private TextView bankOneText;
        private TextView bankTwoText;
        private TextView bankTwoTitleText;

        BankViewHolder (View itemView) {
            super(itemView);
            this.bankOneText = (TextView) itemView.findViewById(R.id.bank1);
            this.bankTwoText = (TextView) itemView.findViewById(R.id.bank2);
            this.bankTwoTitleText = (TextView) itemView.findViewById(R.id.bank2_title);
        }
    }

    /**
     * Used for the title and tip rows, which need no binding after creation.
     */
    private class PlainViewHolder extends RecyclerView.ViewHolder {
        PlainViewHolder (View itemView) {
            super(itemView);
        }
    }

    private class RecordViewHolder extends RecyclerView.ViewHolder {
        private TextView sumText;
        private TextView coinsText;
        private TextView bonusText;
        private TextView totalText;

        RecordViewHolder (View itemView) {
            super(itemView);
            this.sumText = (TextView) itemView.findViewById(R.id.sum);
            this.coinsText = (TextView) itemView.findViewById(R.id.coins);
            this.bonusText = (TextView) itemView.findViewById(R.id.bonus);
            this.totalText = (TextView) itemView.findViewById(R.id.total);
        }
    }
}
