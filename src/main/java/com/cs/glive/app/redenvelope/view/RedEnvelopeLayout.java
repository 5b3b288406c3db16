/*
 * Presents a red envelope as an overlay. showEnvelope inflates the content lazily, then plays the
 * closed envelope, or jumps to the result when the envelope's index is already set. Tapping the
 * envelope calls RedEnvelopeApi.openRedEnvelope, whose callbacks store the amount in gainedCoins
 * and in the envelope's index and then play the opening segment. Each stage reloads the same
 * Lottie composition. openStep, read by the load and end listeners, picks the progress range and
 * decides whether the result panel follows. An image delegate replaces some animation frames with
 * bitmaps drawn from layouts or with fixed images, and a lazily inflated winners list slides up
 * over the result.
 */
package com.cs.glive.app.redenvelope.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import com.cs.glive.view.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.RedEnvelopeApi;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.app.live.view.LiveLottieAnimationView;
import com.cs.glive.app.redenvelope.adapter.LuckyListAdapter;
import com.cs.glive.app.redenvelope.model.RedEnvelopeInfo;
import com.cs.glive.app.redenvelope.model.RedEnvelopeWinner;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.BitmapUtils;
import com.cs.glive.utils.ClickFilter;
import com.cs.glive.utils.ToastUtils;

import java.io.IOException;
import java.util.List;

public class RedEnvelopeLayout extends RelativeLayout implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        RedEnvelopeApi.RedEnvelopeWinnersListener, RedEnvelopeApi.RedEnvelopeOpenListener {
    /**
     * While unopened, the envelope's index is negative. Once opened it holds the amount gained,
     * with 0 meaning nothing was won.
     */
    private RedEnvelopeInfo envelope;
    /**
     * Set as soon as an open request is sent or an already-opened envelope is shown, so later taps
     * on the animation send no second request. Only resetState clears it.
     */
    private boolean opened;

    private LiveLottieAnimationView envelopeLottie;
    private ViewStub contentStub;
    private ViewGroup resultLayout;
    private ViewGroup gainCoinsLayout;
    private TextView gainCoinsTips;
    private ViewGroup noCoinsLayout;
    private ViewStub luckyListStub;
    private ViewGroup luckyListLayout;
    private com.cs.glive.view.widget.SwipeRefreshLayout luckyListRefresh;
    private RecyclerView luckyListView;
    private LuckyListAdapter luckyListAdapter;

    /**
     * Coins won from the current envelope. 0 makes both the image delegate and showResult use
     * their no-coins variants.
     */
    private int gainedCoins;

    private BitmapFactory.Options bitmapOptions;

    private OnCompositionLoadedListener compositionListener;
    private RedEnvelopeLayoutListener listener;

    /**
     * Stage being played: 1 is the closed envelope, 2 is the opening, 3 is a result already known.
     * It must be set before each composition load because it is read when loading finishes and
     * again when the animation ends.
     */
    private int openStep;

    /**
     * When no coins were gained, the delegate blanks these frames with a transparent bitmap.
     */
    private static final String[] luckyImages = {
            "img_20.png",
            "img_21.png",
            "img_22.png",
            "img_23.png",
            "img_24.png",
            "img_25.png",
            "img_26.png",
            "img_27.png",
            "img_28.png",
            "img_29.png",
            "img_30.png",
            "img_31.png",
            "img_32.png",
    };

    private int sourceType = 2;

    public RedEnvelopeLayout(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    public RedEnvelopeLayout(Context context) {
        this(context, null);
    }

    public RedEnvelopeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the outer layout is inflated here. The envelope content sits behind a ViewStub that is
     * inflated on the first showEnvelope.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_red_envelope, this);
        setOnClickListener(this);
        setVisibility(View.GONE);
    }

    /**
     * Renders a view to a bitmap that matches the asset it replaces. The asset stream is read only
     * for its bounds, and the captured view is scaled to that outWidth by outHeight so it fills
     * the frame the animation expects.
     */
    private Bitmap createViewBitmap(View view, String fileName) {
        BitmapFactory.Options opts = null;
        try {
            opts = BitmapUtils.decodeStreamBounds(LiveApplication.getInstance()
                    .getApplicationContext().getAssets().open(fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = BitmapUtils.captureViewDrawingCache(view);
        opts.inDensity = 160;
        bitmap = BitmapUtils.scaleBitmap(bitmap, opts.outWidth, opts.outHeight, false);
        return bitmap;
    }

    /**
     * Lottie asks this delegate for each image the composition references, and the returned bitmap
     * is drawn in that image's place.
     */
    private void setupImageDelegate() {
        envelopeLottie.setImageAssetDelegate(new ImageAssetDelegate() {
            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset) {
                String fileName = asset.getFileName();
                String path = "images/red_envelope/" + fileName;
                Bitmap bitmap = null;

                try {
                    // The first image becomes a card rendered from a layout with the sender's
                    // name. The name is empty when no envelope is set.
                    if ("img_0.png".equals(fileName)) {
                        View getItView = LayoutInflater.from(getContext())
                                .inflate(R.layout.layout_red_envelope_get_it, RedEnvelopeLayout.this, false);
                        String senderName = "";
                        if (envelope != null) {
                            senderName = envelope.getCreateUserName();
                        }
                        ((TextView) getItView.findViewById(R.id.get_it_tips)).setText(
                                String.format(getResources().getString(R.string.red_envelope_get_it_tips), senderName));
                        bitmap = createViewBitmap(getItView, path);
                    } else if (gainedCoins > 0) {
                        // With coins, only img_33.png is replaced, by a card showing the amount.
                        // Every other name falls through to the plain asset decode below.
                        if ("img_33.png".equals(asset.getFileName())) {
                            View resultCoinsView = LayoutInflater.from(getContext())
                                    .inflate(R.layout.layout_red_envelope_gain_coins, RedEnvelopeLayout.this, false);
                            ((TextView) resultCoinsView.findViewById(R.id.amount)).setText(gainedCoins + "");
                            bitmap = createViewBitmap(resultCoinsView, path);
                        }

                    } else {
                        // With no coins, names listed in luckyImages get a transparent bitmap, and
                        // img_33.png becomes the no-money image decoded at target density 480. Any
                        // other name keeps its asset.
                        if (!"img_33.png".equals(asset.getFileName())) {
                            for (String image : luckyImages) {
                                if (image.equals(asset.getFileName())) {
                                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
                                    break;
                                }
                            }


                        } else {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inTargetDensity = 480;
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_nomoney, opts);
                        }
                    }
                    // Any image not replaced above is decoded from images/red_envelope/ using
                    // bitmapOptions.
                    if (bitmap == null) {
                        bitmap = BitmapUtils.decodeAsset(path, bitmapOptions);
                    }
                } catch (Error error) {
                    error.printStackTrace();
                } finally {
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
                    }
                }

                return bitmap;
            }
        });
    }

    /**
     * Runs once, after the content stub has been inflated, because the views it looks up exist
     * only from then on.
     */
    private void initViews() {
        bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inDensity = 160;
        envelopeLottie = (LiveLottieAnimationView) findViewById(R.id.red_envelope_lottie);
        envelopeLottie.setOnClickListener(this);
        resultLayout = (ViewGroup) findViewById(R.id.result_lay);
        gainCoinsLayout = (ViewGroup) findViewById(R.id.gain_coins_lay);
        gainCoinsTips = (TextView) findViewById(R.id.gain_coins_tips);
        noCoinsLayout = (ViewGroup) findViewById(R.id.no_coins_lay);
        TextView luckyListTv = (TextView) findViewById(R.id.lucky_list_tv);
        luckyListTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        luckyListTv.getPaint().setAntiAlias(true);//抗锯齿
        luckyListTv.setOnClickListener(this);
        findViewById(R.id.close_iv).setOnClickListener(this);

        setupImageDelegate();

        // Each load makes the overlay visible, sets the composition and plays a range chosen by
        // openStep. Step 1 plays 0 to 0.3076, step 2 plays 0.3076 to 1, and step 3 uses 1 to 1 so
        // it lands straight on the last frame.
        compositionListener = new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                RedEnvelopeLayout.this.setVisibility(View.VISIBLE);
                envelopeLottie.setComposition(composition);
                switch (openStep) {
                    case 1:
                        envelopeLottie.setMinAndMaxProgress(0, 0.3076f);
                        envelopeLottie.playAnimation();
                        break;
                    case 2:
                        envelopeLottie.setMinAndMaxProgress(0.3076f, 1);
                        envelopeLottie.playAnimation();
                        break;
                    case 3:
                        envelopeLottie.setMinAndMaxProgress(1, 1);
                        envelopeLottie.playAnimation();
                        break;
                }
            }
        };

        // Only steps 2 and 3 lead on to the result panel. When step 1 ends, the closed envelope
        // stays on screen waiting for a tap.
        envelopeLottie.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                switch (openStep) {
                    case 2:
                    case 3:
                        showResult();
                        break;
                }
            }
        });
    }

    /**
     * The fields are overwritten even when envelopeInfo is null, but nothing is shown in that
     * case.
     */
    public void showEnvelope(RedEnvelopeInfo envelopeInfo, int sourceType) {
        this.envelope = envelopeInfo;
        this.sourceType = sourceType;
        if (envelope != null) {
            // contentStub also serves as the flag that the content and initViews have been set up,
            // so both run only once per view.
            if (contentStub == null) {
                contentStub = (ViewStub) findViewById(R.id.red_envelope_vs);
                contentStub.inflate();
                initViews();
            }

            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_red_envelope_show_live").setSource(this.sourceType + ""));

            // A negative index means not yet opened: the state is reset and the closed envelope
            // plays. Otherwise the index is the amount already won, for example 0 for an empty
            // envelope. The result stage then plays with opened set, so the envelope cannot be
            // opened again.
            if (envelope.getIndex() < 0) {
                resetState();
                playStartAnimation();
            } else {
                gainedCoins = envelope.getIndex();
                opened = true;
                playResultAnimation();
            }
        }
    }

    public void setRedEnvelopeLayoutListener(RedEnvelopeLayoutListener listener) {
        this.listener = listener;
    }

    private void resetState() {
        // Returns early before the content exists, because none of the child views have been
        // looked up yet.
        if (contentStub == null) {
            return;
        }
        if (envelopeLottie != null) {
            envelopeLottie.setProgress(0);
        }

        if (resultLayout != null) {
            resultLayout.setVisibility(View.GONE);
        }

        if (luckyListLayout != null) {
            // Pushes the winners panel down by its own height, which counts as hidden. showResult
            // treats translation 0 as shown.
            luckyListLayout.setTranslationY(luckyListLayout.getHeight());
        }

        gainedCoins = 0;
        opened = false;
    }

    /**
     * Resets the state before hiding, so the next showEnvelope starts from a clean state, and only
     * then notifies the listener.
     */
    public void hide() {
        resetState();
        setVisibility(View.GONE);
        if (listener != null) {
            listener.onHide();
        }
    }

    private void playStartAnimation() {
        // openStep must be set before loadAnimation because the load listener reads it to choose
        // the range.
        openStep = 1;
        loadAnimation();
    }

    private void playOpenAnimation() {
        openStep = 2;
        loadAnimation();
    }

    private void playResultAnimation() {
        openStep = 3;
        loadAnimation();
    }

    private void loadAnimation() {
        // Loads asynchronously. Showing the overlay and playing happen in compositionListener,
        // using whatever openStep holds when loading finishes.
        LottieComposition.Factory.fromAssetFileName(getContext(), "red_envelope.json", compositionListener);
    }

    private void showResult() {
        // If the winners list is fully up, it slides down first and the result panel appears when
        // that slide ends. Otherwise the result panel appears at once.
        if (luckyListLayout != null && luckyListLayout.getTranslationY() == 0) {
            luckyListLayout.animate()
                    .translationY(luckyListLayout.getHeight())
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            resultLayout.setVisibility(View.VISIBLE);
                        }
                    })
                    .start();
        } else {
            resultLayout.setVisibility(View.VISIBLE);
        }
        if (gainedCoins > 0) {
            gainCoinsLayout.setVisibility(View.VISIBLE);
            noCoinsLayout.setVisibility(View.GONE);

            String senderName = "";
            if (envelope != null) {
                senderName = envelope.getCreateUserName();
            }
            // The tip string is filled with the sender name and the amount, then parsed as HTML.
            gainCoinsTips.setText(Html.fromHtml(String.format(getResources().getString(
                    R.string.red_envelope_result_gain_coins_tips), senderName, gainedCoins)));
        } else {
            gainCoinsLayout.setVisibility(View.GONE);
            noCoinsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showLuckyList(List<RedEnvelopeWinner> items) {
        // luckyListStub guards a one-time inflation of the winners panel. Later calls only replace
        // the adapter's items.
        if (luckyListStub == null) {
            luckyListStub = (ViewStub) findViewById(R.id.lucky_list_vs);
            luckyListStub.inflate();
            luckyListLayout = (ViewGroup) findViewById(R.id.lucky_list_lay);
            findViewById(R.id.lucky_list_triangle).setOnClickListener(this);
            luckyListRefresh = (com.cs.glive.view.widget.SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_list);
            luckyListRefresh.setOnRefreshListener(this);
            luckyListView = (RecyclerView) findViewById(R.id.lucky_list_rcv);
            luckyListView.setLayoutManager(new LinearLayoutManager(getContext()));
        }

        if (luckyListAdapter == null) {
            luckyListAdapter = new LuckyListAdapter(getContext(), items);
            luckyListView.setAdapter(luckyListAdapter);
        } else {
            luckyListAdapter.setItems(items);
        }
        resultLayout.setVisibility(View.GONE);
        luckyListLayout.animate()
                .translationY(0)
                .setDuration(300)
                .setListener(null)
                .start();
    }

    @Override
    public void onClick(View v) {
        // Every branch except the envelope tap drops rapid repeated clicks through
        // ClickFilter.isRapidClick.
        switch (v.getId()) {
            case R.id.close_iv:
                if (ClickFilter.isRapidClick()) return;
                hide();
                break;
            case R.id.lucky_list_tv:
                if (ClickFilter.isRapidClick()) return;
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_red_envelope_lucky_list"));
                if (envelope != null) {
                    requestLuckyList();
                }
                break;
            case R.id.lucky_list_triangle:
                if (ClickFilter.isRapidClick()) return;
                showResult();
                break;
            case R.id.red_envelope_lottie:
                // Only a loaded, unopened envelope inside a LiveViewHost context sends the open
                // request. opened is set right after sending, before any reply arrives, so taps
                // while the request is pending do nothing.
                if (envelope != null && !opened) {
                    if (getContext() instanceof LiveViewHost) {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_red_envelope_get").setSource(sourceType + ""));
                        RedEnvelopeApi.openRedEnvelope(((LiveViewHost) getContext()).getPresenter()
                                .getRoomId(), envelope.getId(), envelope.getCreateUserName(), false, this);
                        opened = true;
                        if (listener != null) {
                            listener.onEnvelopeClick(envelope);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Replies arrive in onWinnersLoaded or onWinnersError. Both the list link and pull-to-refresh
     * go through here.
     */
    private void requestLuckyList() {
        RedEnvelopeApi.fetchRedEnvelopeWinners(envelope.getId(), this);
    }

    private void setLuckyListRefreshing(boolean refreshing) {
        if (luckyListRefresh != null) {
            luckyListRefresh.setRefreshing(refreshing);
        }
    }

    public boolean isOpenable() {
        // True only when an envelope is set and already opened (index >= 0). It is false when no
        // envelope is set or it is still unopened.
        return envelope != null ? (envelope.getIndex() >= 0) : false;
    }

    @Override
    public void onOpenLoaded(String createUserName, int amount) {
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_red_envelope_get_sucess"));
        // The amount is stored before playOpenAnimation, because showResult reads gainedCoins when
        // the opening ends. It is mirrored into the envelope's index so the envelope counts as
        // opened.
        gainedCoins = amount;
        envelope.setIndex(gainedCoins);
        playOpenAnimation();
        if (listener != null) {
            // The listener receives a winner entry built from the current user's profile with the
            // amount won.
            RedEnvelopeWinner self = new RedEnvelopeWinner();
            self.setUserId(UserProfile.getInstance().getUserId());
            self.setName(UserProfile.getInstance().getNickname());
            self.setGainsGoldCoin(amount);
            self.setCreateUserName(createUserName);
            listener.onOpenResult(envelope, true, self);
        }
    }

    @Override
    public void onOpenError(int code, String message) {
        int resId = 0;
        // Only the two limit messages show a toast. Any failure is then handled as an empty
        // envelope: the index becomes 0, the opening plays, and the no-coins result follows.
        switch (message) {
            case "REACH_USER_OPEN_AMOUNT_LIMIT":
            case "REACH_USER_OPEN_NUM_LIMIT":
                resId = R.string.red_envelope_result_limit_tips;
                break;
        }
        if (resId != 0) {
            ToastUtils.showToastRes(resId);
        }
        gainedCoins = 0;
        envelope.setIndex(gainedCoins);
        playOpenAnimation();
        if (listener != null) {
            listener.onOpenResult(envelope, false, null);
        }
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_red_envelope_get_fail").setRemark(message));
    }

    @Override
    public void onWinnersLoaded(List<RedEnvelopeWinner> list) {
        // Stops the refresh spinner whether the request came from the link or from a pull, then
        // shows or updates the panel.
        setLuckyListRefreshing(false);
        showLuckyList(list);
    }

    @Override
    public void onWinnersError(int code, String message) {
        // On failure only the spinner stops, and the panel keeps its current items.
        setLuckyListRefreshing(false);
    }

    @Override
    public void onRefresh() {
        requestLuckyList();
    }

    /**
     * Host callbacks: onOpenResult receives a null winner on failure, onEnvelopeClick fires when
     * an open request is sent, and onHide fires after the overlay is hidden.
     */
    public interface RedEnvelopeLayoutListener {
        public void onOpenResult(RedEnvelopeInfo envelope, boolean success, RedEnvelopeWinner winner);

        public void onEnvelopeClick(RedEnvelopeInfo envelope);

        public void onHide();

    }
}
