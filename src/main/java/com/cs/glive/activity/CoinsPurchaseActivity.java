/*
 * Shows the recharge products of one payment provider as a list. launch turns the product list
 * into JSON and passes it, with the provider fields, as intent extras. onCreate parses the JSON
 * back and hands the list and provider values to a CoinsAdapter that renders the rows. Activity
 * results that come back to this screen are passed to GomoPayApi, and the entrance extra is
 * returned as the dialog title.
 */
package com.cs.glive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.app.live.adapter.CoinsAdapter;
import com.cs.glive.app.live.bean.PayProvider;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.widget.SwipeRefreshLayout;
import com.gau.go.gostaticsdk.utils.ScreenUtil;
import com.tortetix.gomopay.GomoPayApi;
import com.tortetix.gomopay.googlepay.core.PayException;

import java.util.List;

public class CoinsPurchaseActivity extends BaseAppCompatActivity implements NormalHeadLayout.OnNormalHeadClickListener {

    private String entrance;

    public static void launch(String provider, String subProvider, String providerName, String payType, List<PayProvider.RechargeProduct> list, Context context, String entrance) {
        // A null or empty list opens nothing, so a screen started through launch always receives
        // at least one product.
        if (list == null || list.size() <= 0) {
            return;
        }
        Intent i = new Intent(context, CoinsPurchaseActivity.class);
        // The list travels as a JSON string, and onCreate rebuilds it with a TypeToken for
        // List<RechargeProduct>.
        i.putExtra("list", GsonUtils.toJson((Object) list));
        i.putExtra("provider", provider);
        i.putExtra("sub_provider", subProvider);
        i.putExtra("provider_name", providerName);
        i.putExtra("payType", payType);
        i.putExtra("entrance", entrance);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_list);
        NormalHeadLayout headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);
        headLayout.setTitle(getString(R.string.recharge_default_title));

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // RechargeProduct objects rather than generic maps.
        List<PayProvider.RechargeProduct> list = GsonUtils.fromJsonList(
                getIntent().getStringExtra("list"),
                new com.google.gson.reflect.TypeToken<List<PayProvider.RechargeProduct>>() {
                }.getType()
        );
        String payType = getIntent().getStringExtra("payType");
        String provider = getIntent().getStringExtra("provider");
        String subProvider = getIntent().getStringExtra("sub_provider");
        String providerName = getIntent().getStringExtra("provider_name");
        // Kept in a field because getDialogTitle returns it later.
        entrance = getIntent().getStringExtra("entrance");

        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_list);
        // The cast requires the refresh layout's parent in activity_recycler_list to be a
        // RelativeLayout; any other parent type would throw ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
        layoutParams.setMargins(0, ScreenUtil.dp2px(8.0F), 0, 0);
        // The shared list layout has pull-to-refresh and a loading view, but this list is fixed,
        // so refresh is disabled and the loader is hidden at once.
        refreshLayout.setEnabled(false);
        findViewById(R.id.loading_view).setVisibility(View.GONE);
        RecyclerView listView = (RecyclerView) findViewById(R.id.rcv_follow);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new CoinsAdapter(this, list, provider, subProvider, providerName, payType));
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        finish();
    }

    /**
     * Results are forwarded to GomoPayApi so a payment flow started from this screen can finish. A
     * PayException is only printed, and the screen stays open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            GomoPayApi.onActivityResult(requestCode, resultCode, data);
        } catch (PayException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getDialogTitle() {
        return entrance;
    }
}
