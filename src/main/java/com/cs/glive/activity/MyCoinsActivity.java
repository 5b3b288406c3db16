/*
 * Shows the gold-coin recharge page: a balance header, an optional banner carousel, a list of
 * payment modules and a help footer. onCreate starts from the scene list cached in AbTestManager,
 * or loads recharge options through CoinApi, and then reaches setupCoinList either directly or
 * through onAbTestResult, which filters modules by allowed channels. setupCoinList puts the
 * last-used provider first, adds a VIP row at the end, fires show events and installs
 * CoinsAdapter. CoinsAdapter reads the coinList and bannerList fields each time it binds. Every
 * resume fetches the balance again; a rise over the shown balance sets a pending account tip,
 * disables the A/B manager and reloads the banners.
 */
package com.cs.glive.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.cs.glive.R;
import com.cs.glive.api.ActivityRequests;
import com.cs.glive.api.CoinApi;
import com.cs.glive.app.callback.ListCallback;
import com.cs.glive.app.live.bean.ActivityBanner;
import com.cs.glive.app.live.bean.PayChannelConfig;
import com.cs.glive.app.live.bean.PayModule;
import com.cs.glive.app.live.bean.PayProvider;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.manager.AbTestManager;
import com.cs.glive.manager.AccountConnectManager;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.BitmapUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.view.CoinsModuleView;
import com.cs.glive.view.HelpLinkSpan;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.widget.LoopViewPager;
import com.tortetix.gomopay.GomoPayApi;
import com.tortetix.gomopay.googlepay.core.PayException;
import com.tortetix.liveaccountsdk.register.callback.RegisterCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 金币充值
 */
public class MyCoinsActivity extends BaseAppCompatActivity implements ActivityRequests.BannerCallback, ListCallback<PayModule>, CoinApi.BalanceCallback, AbTestManager.AbTestListener, NormalHeadLayout.OnNormalHeadClickListener, RegisterCallback {

    private RecyclerView recyclerView;
    /**
     * Rows behind CoinsAdapter; setupCoinList adds a FREQUENT row in front and a VIP row at the
     * end, and onAbTestResult builds its filtered list from the current content.
     */
    private List<PayModule> coinList;
    private TextView coinsView;
    private CoinsAdapter coinsAdapter;
    private RelativeLayout helpLayout;
    private BlankLayout blankLayout;
    /**
     * Banner entries from ActivityRequests; null until onBannersLoaded runs, and only entries with
     * a non-empty banner URL count toward a banner row.
     */
    private List<ActivityBanner> bannerList;
    /**
     * Balance last shown by showBalance; onBalanceLoaded compares each fetched value against it to
     * detect a completed recharge.
     */
    private long coinBalance;
    /**
     * Read from the "connect_entrance" extra with default 0; after a recharge, 2 sets pending tip
     * type 4 and 1 sets type 5.
     */
    private int connectEntrance;
    /**
     * Passed as the entrance of every analytics event on this page and returned as the dialog
     * title.
     */
    private String entranceSource;

    /**
     * Opens the page for a result; onCreate reads both extras back under the same keys.
     */
    public static void start(Activity activity,int requestCode, int connectEntrance, String source) {
        Intent intent = new Intent(activity, MyCoinsActivity.class);
        intent.putExtra("connect_entrance", connectEntrance);
        intent.putExtra("entrance", source);
        activity.startActivityForResult(intent,requestCode );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        connectEntrance = getIntent().getIntExtra("connect_entrance", 0);
        entranceSource = getIntent().getStringExtra("entrance");
        GomoPayApi.enableLogging(TestServerConfig.logEnabled);
        NetworkManager networkManager = NetworkManager.getInstance();
        networkManager.fetchGeoIpInfo();
        setContentView(R.layout.activity_my_coins);
        // Views must be bound before the list and banner callbacks arrive, because those callbacks
        // use recyclerView, helpLayout and blankLayout.
        onComplete();
        // Starts the banner request; onBannersLoaded only refreshes an adapter if one already
        // exists.
        onFansGiftReceived();
        coinList = new ArrayList<>();
        coinList.addAll(AbTestManager.getInstance().getSceneList());
        // An empty cached scene list falls back to a CoinApi request handled in onListLoaded;
        // otherwise the list is shown at once while isRequesting() is true, or the A/B request is
        // started and onAbTestResult shows the list.
        if (coinList.size() == 0){
            CoinApi.loadRechargeOptions(this);
        } else if (AbTestManager.getInstance().isRequesting()){
            setupCoinList(coinList);
            hideLoadingIfIdle();
        } else {
            AbTestManager.getInstance().requestAbTest(this);
        }
    }

    @Override
    public String getDialogTitle() {
        return entranceSource;
    }

    /**
     * Binds the header views, shows the cached balance and opens a list loading dialog, which
     * later callbacks pass through hideLoadingIfIdle.
     */
    private void onComplete() {
        coinsView = (TextView) findViewById(R.id.tv_coins);
        showBalance(UserProfile.getInstance().getGoldCoin());

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
        blankLayout.setVisibility(View.INVISIBLE);

        NormalHeadLayout normalHead = (NormalHeadLayout) findViewById(R.id.head_layout);
        normalHead.setNormalHeadOnClickListener(this);

        helpLayout = (RelativeLayout) findViewById(R.id.rl_help);

        TextView rechargeTip = (TextView) findViewById(R.id.tv_recharge_tip);
        String tip = getResources().getString(R.string.recharge_help_tip);
        // The tip text marks its link with two asterisks. For "Need *help* now", position is 5 and
        // end is 10; removing both asterisks moves the second marker left by one, so the span from
        // 5 to 9 covers exactly "help" in "Need help now".
        final int position = tip.indexOf("*");
        int end = tip.lastIndexOf("*");
        String showTip = tip.replace("*", "");
        SpannableString s1 = new SpannableString(showTip);
        s1.setSpan(new HelpLinkSpan(s1.toString(), this), position, end - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        rechargeTip.append(s1);
        // LinkMovementMethod is needed for the clickable span to receive taps.
        rechargeTip.setMovementMethod(LinkMovementMethod.getInstance());

        showLoading(null, LoadingDialogWrapper.LoadingType.LIST);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched on every resume, so returning from a payment screen refreshes the balance and
        // can trigger the recharge handling in onBalanceLoaded.
        CoinApi.getBalance("gold_coin", this);
    }

    private void setupCoinList(List<PayModule> modules) {
        // coinList and modules become the same list, so the rows added below also show up in the
        // loop over modules.
        coinList = modules;
        // The last payment method is stored per user id in the "common" prefs; when it resolves to
        // a scene config, it becomes a single-provider FREQUENT row at the top.
        String lastPayStr = PrefsHelper.getInstance("common").getString("last_pay_method" + NetworkManager.getInstance().getUserId());
        if(!TextUtils.isEmpty(lastPayStr)){
            PayProvider lastProvider = AbTestManager.getInstance().findSceneConfig(lastPayStr);
            if(lastProvider != null){
                PayModule lastCoinOption = new PayModule();
                ArrayList<PayProvider> providers = new ArrayList<>();
                providers.add(lastProvider);
                lastCoinOption.setProviders(providers);
                lastCoinOption.setName("FREQUENT");
                lastCoinOption.setLabelUrl("NORMAL");
                coinList.add(0,lastCoinOption);
            }
        }

        // Fires one show event per provider, tagged mainId_subId; the FREQUENT row inserted above
        // is counted too, because modules is coinList.
        for (PayModule m : modules) {
            if(m.getProviders() != null){
                for(PayProvider provider : m.getProviders()){
                    String tag = provider.getMainProviderId() + "_"+ provider.getSubProviderId();
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_user_gold_recharge_third_show")
                            .setEntrance(entranceSource)
                            .setTag(tag));
                }
            }
        }
        // The VIP row has no providers and is added after the tracking loop; CoinsModuleViewHolder
        // draws it with showVipItem.
        if(AbTestManager.getInstance().isLoaded()){
            PayModule vipModule = new PayModule();
            vipModule.setName("VIP");
            coinList.add(vipModule);
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_user_gold_recharge_VIP_show").setEntrance(entranceSource));
        }

        // A new adapter is created on each call and replaces any earlier one.
        helpLayout.setVisibility(View.GONE);
        coinsAdapter = new CoinsAdapter();
        recyclerView.setAdapter(coinsAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Hands the result to the payment SDK; a PayException is only printed.
            com.tortetix.gomopay.GomoPayApi.onActivityResult(requestCode,resultCode,data);
        } catch (PayException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        // Any index other than LEFT opens the order history in a new task and logs that tap.
        if (clickIndex == NormalHeadLayout.ClickIndex.LEFT) {
            finish();
        } else {
            Intent intent = new Intent(this, OrderRecordActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_user_page_recharge_orderhistory")
                    .setEntrance(entranceSource));
        }
    }

    /**
     * Chooses the empty banner image for a zero balance, sizes the number text, and stores the
     * balance both here and in UserProfile.
     */
    private void showBalance(long balance) {
        ((ImageView) findViewById(R.id.img_banner_coins)).setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(this, balance > 0 ? R.drawable.pic_coins_banner : R.drawable.pic_coins_banner_empty));
        coinBalance = balance;
        String str = "" + balance;
        int size = 50;

        // shrink the text for long balances
        if(str.length() > 8){
            size -= (str.length() - 5) * 3;
        } else if(str.length() > 7){
            size -= (str.length() - 6) * 3;
        }
        if(size > 50){
            size = 50;
        }
        if(size < 25){
            size = 25;
        }
        coinsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        coinsView.setText("" + balance);
        UserProfile.getInstance().setGoldCoin(balance);
    }

    @Override
    public void onBalanceLoaded(Map<String, Long> result) {
        // Only a rise above the shown balance counts as a recharge; an equal or lower value just
        // updates the display.
        if(result.containsKey("gold_coin")){
            long balance = result.get("gold_coin");
            if(balance > coinBalance){
                if(connectEntrance == 2){
                    AccountConnectManager.getInstance().setPendingTipType(4);
                } else if (connectEntrance == 1){
                    AccountConnectManager.getInstance().setPendingTipType(5);
                    // Registers this page as the RegisterCallback, so onSuccess can follow up on
                    // the pending tip.
                    AccountConnectManager.getInstance().addListener(this);
                }
                // After a recharge, disables the A/B manager and requests the banners again.
                AbTestManager.getInstance().setEnabled(false);
                onFansGiftReceived();
            }
            showBalance(balance);
        }
    }

    @Override
    public void onListLoaded(ArrayList<PayModule> result) {
        // A non-empty result replaces coinList. It is shown at once while an A/B request is in
        // flight; otherwise the A/B request runs first and onAbTestResult shows it. A null or
        // empty result shows the no-network blank page.
        if (result != null&& result.size() > 0) {
            coinList = result;
            blankLayout.setVisibility(View.INVISIBLE);
            if (AbTestManager.getInstance().isRequesting()) {
                setupCoinList(result);
                hideLoadingIfIdle();
            } else {
                AbTestManager.getInstance().requestAbTest(this);
            }
        } else {
            hideLoadingIfIdle();
            blankLayout.setVisibility(View.VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
        }
    }

    /**
     * Any page change reported here is treated as a load failure and shows the no-network blank
     * page.
     */
    @Override
    public void onPageChanged(int pageType) {
        hideLoadingIfIdle();
        blankLayout.setVisibility(View.VISIBLE);
        blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
    }

    @Override
    public void onAbTestResult(Set<String> allowedChannels) {
        hideLoadingIfIdle();
        if(allowedChannels == null){
            List<PayModule> gpOnly = new ArrayList<>();
            for(PayModule s : coinList){
                ArrayList<PayProvider> options = s.getProviders();
                if(options != null){
                    for(PayProvider p : options){
                        if("GOOGLE".equals(p.getMainProviderId())){
                            gpOnly.add(s);
                            setupCoinList(gpOnly);
                            return;
                        }
                    }
                }
            }
        } else {
            List<PayModule> filteredList = new ArrayList<>();
            for(PayModule s : coinList){
                ArrayList<PayProvider> options = s.getProviders();
                ArrayList<PayProvider> filtered = new ArrayList<>();
                if(options != null){
                    for(PayProvider p : options){
                        if("GOOGLE".equals(p.getMainProviderId())){
                            filteredList.add(s);
                            break;
                        } else if(PayChannelConfig.isChannelAllowed(allowedChannels, p.getMainProviderId())
                                || PayChannelConfig.isChannelAllowed(allowedChannels, p.getMainProviderId() + "_" + p.getSubProviderId())){
                            filtered.add(p);
                        }
                    }
                    if(filtered.size() > 0){
                        // setProviders changes the PayModule object itself, so the narrowed
                        // provider list stays on that instance.
                        s.setProviders(filtered);
                        filteredList.add(s);
                    }
                }
            }
            setupCoinList(filteredList);
        }
    }

    /**
     * Requests the recharge banners; results come back through onBannersLoaded.
     */
    private void onFansGiftReceived() {
        ActivityRequests.getRechargeBanners(this);
    }

    /**
     * The account's bindings, which arrive once this page registered after a recharge (pending
     * tip type 5): offers to bind a phone.
     */
    @Override
    public void onSuccess(String accountJson) {
        AccountConnectManager.getInstance().showBindPhoneTip(this);
    }

    @Override
    public void onError(int errorCode, String desc) {

    }

    @Override
    public void onBannersLoaded(List<ActivityBanner> result) {
        // The adapter reads bannerList through hasBanner, so a refresh is enough to add or remove
        // the banner row.
        bannerList = result;
        if(coinsAdapter != null){
            coinsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBannersFailed() {

    }

    /**
     * Rows are an optional banner at position 0, one row per coinList entry, and a help footer
     * that is always last.
     */
    private class CoinsAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType){
                case 1:{
                    View item = LayoutInflater.from(MyCoinsActivity.this).inflate(R.layout.item_recharge_banner, parent, false);
                    return new BannerViewHolder(item);
                }
                case 2:{
                    return new CoinsModuleViewHolder(new CoinsModuleView(MyCoinsActivity.this));
                }
                case 3:{
                    View item = LayoutInflater.from(MyCoinsActivity.this).inflate(R.layout.view_line_help, parent, false);
                    return new HelpTipViewHolder(item);
                }
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CoinsModuleViewHolder) {
                int index = position;
                // With a banner, module rows start at position 1, so the index moves back by one.
                if(hasBanner()){
                    index --;
                }
                PayModule coinItem = coinList.get(index);
                ((CoinsModuleViewHolder) holder).bind(coinItem);
            } else if(holder instanceof BannerViewHolder){
                ((BannerViewHolder)holder).loadBanners();
            }
        }

        @Override
        public int getItemCount() {
            // With 3 modules and a banner there are 3 + 1 + 1 = 5 rows: position 0 is the banner,
            // positions 1 to 3 are modules 0 to 2, and position 4 is help.
            return coinList.size() + 1 + (hasBanner()?1:0);
        }

        @Override
        public int getItemViewType(int position) {
            // Types 1, 2 and 3 match the cases in onCreateViewHolder.
            if(hasBanner() && position == 0){
                return 1;
            }
            if(position == getItemCount() - 1){
                return 3;
            }
            return 2;
        }

        /**
         * True when at least one banner has a non-empty URL; BannerViewHolder uses the same rule
         * to pick its banners.
         */
        private boolean hasBanner() {
            if (bannerList != null) {
                for (ActivityBanner banner : bannerList) {
                    if (banner != null && !TextUtils.isEmpty(banner.getBannerUrl())) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private class CoinsModuleViewHolder extends RecyclerView.ViewHolder{
        private CoinsModuleView coinsModuleView;

        CoinsModuleViewHolder(CoinsModuleView itemView) {
            super(itemView);
            coinsModuleView = itemView;
        }

        public void bind(PayModule item) {
            if(item != null){
                if ("VIP".equals(item.getName())) {
                    coinsModuleView.showVipItem();
                } else {
                    coinsModuleView.setData(item);
                }
            }
        }
    }

    /**
     * Builds the same linked help tip as the page header, with the text between the asterisks as
     * the link.
     */
    private class HelpTipViewHolder extends RecyclerView.ViewHolder {
        HelpTipViewHolder(View itemView) {
            super(itemView);
            TextView rechargeTip = (TextView) itemView.findViewById(R.id.tv_recharge_tip);
            String tip = getResources().getString(R.string.recharge_help_tip);
            final int position = tip.indexOf("*");
            int end = tip.lastIndexOf("*");
            String showTip = tip.replace("*", "");
            SpannableString s1 = new SpannableString(showTip);
            s1.setSpan(new HelpLinkSpan(s1.toString(), MyCoinsActivity.this), position, end - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            rechargeTip.append(s1);
            rechargeTip.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private class BannerViewHolder extends RecyclerView.ViewHolder {

        /**
         * Copied from bannerList when the holder is created; later banner loads do not change this
         * copy.
         */
        private List<ActivityBanner> banners = new ArrayList<ActivityBanner>();
        private PagerAdapter pagerAdapter;
        private LoopViewPager bannerPager;

        BannerViewHolder(View view) {
            super(view);

            bannerPager = view.findViewById(R.id.recharge_banner_lvp);

            if (bannerList != null) {
                for (ActivityBanner banner : bannerList) {
                    if (banner != null && !TextUtils.isEmpty(banner.getBannerUrl())) {
                        banners.add(banner);
                    }
                }
            }

        }

        /**
         * The pager adapter is created once per holder and starts auto scroll; later binds only
         * notify it.
         */
        public void loadBanners() {
            if (pagerAdapter == null) {
                pagerAdapter = new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return banners == null ? 0 : banners.size();
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        container.removeView((View) object);
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        final ActivityBanner banner = banners.get(position);
                        View bannerPagerView = LayoutInflater.from(MyCoinsActivity.this).inflate(R.layout.item_recharge_banner_pager, null);

                        final ImageView bannerImage = bannerPagerView.findViewById(R.id.banner_img);


                        if (banner != null) {

                            ImageLoader.loadBitmap(MyCoinsActivity.this, banner.getBannerUrl(), new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bannerImage.getLayoutParams();
                                    int width = bannerImage.getWidth();
                                    if (width != 0) {
                                        // Scales the height to keep the bitmap's aspect ratio: a
                                        // 600x200 image in a 1080-wide view gets a height of 360.
                                        // A width of 0 before layout leaves the height unchanged.
                                        lp.height = resource.getHeight() * width / resource.getWidth();
                                    }
                                    bannerImage.setImageBitmap(BitmapUtils.roundBitmap(resource, getResources().getDimensionPixelSize(R.dimen.rounded_corners_r)));
                                }
                            });

                            // Tapping opens the banner's jump URL in WebViewActivity when that URL
                            // is not empty.
                            bannerImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (banner != null) {
                                        String url = banner.getJumpUrl();
                                        if (!TextUtils.isEmpty(url)) {
                                            WebViewActivity.start(MyCoinsActivity.this, url, false);
                                        }
                                    }
                                }
                            });
                        }


                        container.addView(bannerPagerView);
                        return bannerPagerView;
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return view == object;
                    }
                };

                bannerPager.setAdapter(pagerAdapter);
                int count = pagerAdapter.getCount();
                if (count > 0) {
                    // A limit above the page count keeps every banner page alive, so pages are not
                    // rebuilt while scrolling.
                    bannerPager.setOffscreenPageLimit(count + 1);
                }
                bannerPager.startAutoScroll();
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }
}
