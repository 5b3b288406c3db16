/*
 * Lists goods the user can exchange diamonds for and keeps the diamond balance on screen.
 * CoinApi.loadExchangeRates delivers the list to onListLoaded, which builds the adapter with a
 * callback for each exchange result. onResume first shows the balance cached in the profile
 * singleton, then asks CoinApi for a fresh one, which arrives in onBalanceLoaded. A successful
 * exchange and a fresh balance both update the singleton as well as the label, so the cached value
 * matches what is shown.
 */
package com.cs.glive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.api.CoinApi;
import com.cs.glive.app.callback.ListCallback;
import com.cs.glive.app.live.adapter.ExchangeGoodsAdapter;
import com.cs.glive.app.live.bean.CoinBalance;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.NormalHeadLayout;

import java.util.ArrayList;
import java.util.Map;

public class ExchangeActivity extends BaseAppCompatActivity
        implements ListCallback<CoinBalance>, CoinApi.BalanceCallback,
        NormalHeadLayout.OnNormalHeadClickListener {

    private RecyclerView recyclerView;
    private ExchangeGoodsAdapter adapter;
    private TextView diamondsText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ExchangeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);

        diamondsText = (TextView) findViewById(R.id.tv_diamonds_amount);
        recyclerView = (RecyclerView) findViewById(R.id.recycleview);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        NormalHeadLayout normalHeadLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        normalHeadLayout.setNormalHeadOnClickListener(this);
        CoinApi.loadExchangeRates(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the cached amount right away so the label has a value while the fresh request
        // runs.
        diamondsText.setText("" + com.cs.glive.common.level.UserProfile.getInstance().getBalance("diamond"));
        CoinApi.getBalance("diamond", this);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        // Any header button closes the screen.
        finish();
    }

    @Override
    public void onListLoaded(ArrayList<CoinBalance> list) {
        // The adapter is rebuilt for each list delivered, replacing the previous one.
        adapter = new ExchangeGoodsAdapter(this, list, new CoinApi.ExchangeCallback() {
                    @Override
                    public void onSuccess(int requestId, long diamonds, long goldCoins) {
                        ToastUtils.showToastRes(R.string.exchange_success);
                        com.cs.glive.common.level.UserProfile.getInstance().setBalance("diamond", diamonds);
                        com.cs.glive.common.level.UserProfile.getInstance().setGoldCoin(goldCoins);
                        diamondsText.setText("" + diamonds);
                        EventTracker.getInstance().track(new EventTracker
                                .AnalyticsEvent("a000_diamond_success").addParam("" + requestId));
                    }

                    @Override
                    public void onError(int requestId, String msg) {
                        // Failures go to the shared transaction error handler; the failure event
                        // carries no request id.
                        ErrorHandler.handleTransactionError(ExchangeActivity.this, requestId, msg);
                        EventTracker.getInstance().track(new EventTracker
                                .AnalyticsEvent("u000_diamond_failure"));
                    }
                });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Paging is not used.
     */
    @Override
    public void onPageChanged(int index) {

    }

    @Override
    public void onBalanceLoaded(Map<String, Long> list) {
        // A map without a diamond entry leaves the label and the cache as they were.
        if (list.containsKey("diamond")) {
            long diamonds = list.get("diamond");
            diamondsText.setText("" + diamonds);
            com.cs.glive.common.level.UserProfile.getInstance().setBalance("diamond", diamonds);
        }
    }

    /**
     * Errors are ignored, leaving the cached balance shown.
     */
    @Override
    public void onError(int requestId, String msg) {

    }
}
