/*
 * Bottom panel with two swipeable pages: four face-beauty sliders and a horizontal filter list.
 * All wiring happens in onFinishInflate, so the view must be inflated from XML that holds the
 * vp_beauty pager and stl_beauty_tab tab bar. Slider moves and filter taps go to a BeautyCallBack
 * set by the owner, while the latest values stay in fields that reportClose sends as analytics
 * events. The filter adapter is built the first time the filter page is selected, and a download
 * listener kept while the view is attached refreshes that list as sticker downloads report.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.adapter.StickerFilterAdapter;
import com.cs.glive.app.live.adapter.ViewPagerAdapter;
import com.cs.glive.app.live.bean.DownloadBean;
import com.cs.glive.app.live.bean.FilterItem;
import com.cs.glive.common.download.DownloadDispatcher;
import com.cs.glive.common.download.DownloadListener2;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.StickerManager;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.view.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class BeautyLayout extends LinearLayout implements StickerFilterAdapter.OnItemClickListener {
    private ViewGroup adjustPage;
    private ViewGroup filterPage;
    private Context context;
    private LiveViewPager viewPager;
    private RecyclerView filterList;
    private StickerFilterAdapter filterAdapter;
    private BeautyCallBack beautyCallBack;
    /**
     * Last filter sent to the callback; it is re-applied when a download with its name updates,
     * and its name is reported on close.
     */
    private FilterItem selectedFilter;
    /**
     * Non-null only while registered with DownloadDispatcher, which lets attach and release calls
     * avoid adding it twice or removing it when absent.
     */
    private DownloadListener2 stickerListener;

    /*美眼调节*/
    private SeekBar eyeSeekBar;
    /**
     * The four progress fields mirror their sliders, updated from each onProgressChanged and from
     * the setters, and are read by reportClose.
     */
    private int eyeZoom = 0;

    /*瘦脸调节*/
    private SeekBar faceSeekBar;
    private int faceSlim = 0;

    /*磨皮调节*/
    private SeekBar beautySeekBar;
    private int beautyProgress = 0;

    /*美白调节*/
    private SeekBar whiteSeekBar;
    private int whiteProgress = 0;
    /**
     * A value of 1 selects the "ready" analytics event names and 2 the "live" ones; the default -1
     * and any other value send no slider or filter-page events.
     */
    private int liveType = -1;
    private SlidingTabLayout tabLayout;

    public BeautyLayout(Context context) {
        this(context, null);
    }

    public BeautyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Child views are not looked up here because they exist only once inflation finishes, so
     * initViews runs from onFinishInflate.
     */
    public BeautyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        viewPager = (LiveViewPager) findViewById(R.id.vp_beauty);
        ArrayList<View> viewList = new ArrayList<>();
        // Both pages are inflated without a parent and handed to the adapter in this order, page 0
        // for sliders and page 1 for filters; onPageSelected relies on that order.
        adjustPage = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.live_beauty_adjust_layout, null);
        filterPage = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.live_beauty_filters_layout, null);
        viewList.add(adjustPage);
        viewList.add(filterPage);
        viewPager.setAdapter(new ViewPagerAdapter(viewList));

        tabLayout = (SlidingTabLayout) findViewById(R.id.stl_beauty_tab);
        Resources resources = LiveApplication.getInstance().getResources();
        String[] titles = new String[]{
                resources.getString(R.string.beauty_adjust),
                resources.getString(R.string.beauty_filters)};

        // Equal-width tabs need at most three titles and portrait orientation; with the two titles
        // here, orientation alone decides.
        tabLayout.setTabSpaceEqual(titles.length <= 3 && !SystemHelper.isLandscape(getContext()));
        tabLayout.setViewPager(viewPager, titles);

        tabLayout.setOnTabSelectListener(new SlidingTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                LogUtils.logDebug("BeautyLayout", "onTabSelect position = " + position);
            }

            @Override
            public void onTabReselect(int position) {
                LogUtils.logDebug("BeautyLayout", "onTabReselect position = " + position);
            }
        });

        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        break;

                    case 1:
                        // Opening the filter page sends one analytics event, with the name chosen
                        // by liveType.
                        if (liveType == 1) {
                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_ready_filter_cli"));
                        } else if (liveType == 2) {
                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_filter_cli"));
                        }

                        // The filter list is built once, on the first selection of the filter
                        // page; later selections skip this block.
                        if (filterAdapter == null) {
                            final List<FilterItem> filterItems = StickerManager.getInstance().getFilterItems();
                            // A cached list is used directly unless it is null or has exactly one
                            // item; then loadFilters is called and setupFilterList runs from its
                            // callback.
                            if (filterItems != null && filterItems.size() != 1) {
                                setupFilterList(filterItems);
                            } else {
                                StickerManager.getInstance().loadFilters(new StickerManager.StickerCallback() {
                                    @Override
                                    public void onFiltersLoaded(List<FilterItem> items) {
                                        setupFilterList(items);
                                    }
                                });
                            }
                        }
                        break;
                }
            }
        });

        // Callback type codes are eye 0, face 1, beauty 2 and white 3; analytics targets are eye
        // "1", face "2", beauty "3" and white "4".
        eyeSeekBar = (SeekBar) adjustPage.findViewById(R.id.eye_seekbar);
        eyeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so programmatic setProgress changes reach the callback
                // as well as drags.
                if (beautyCallBack != null) {
                    beautyCallBack.onProgressChanged(progress, 0);
                }
                eyeZoom = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (beautyCallBack != null) {
                    beautyCallBack.onStartTracking(0);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Analytics fire only when the finger lifts, giving one event per drag rather than
                // one per step.
                if (liveType == 1) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_ready_beauty_adj").setTarget("1"));
                } else if (liveType == 2) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_beauty_adj_cli").setTarget("1"));
                }
            }
        });
        // The listener is attached first, so restoring a stored value that differs from the
        // slider's position also reaches beautyCallBack if one is already set.
        eyeSeekBar.setProgress(eyeZoom);


        faceSeekBar = (SeekBar) adjustPage.findViewById(R.id.face_seekbar);
        faceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (beautyCallBack != null) {
                    beautyCallBack.onProgressChanged(progress, 1);
                }
                faceSlim = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (beautyCallBack != null) {
                    beautyCallBack.onStartTracking(1);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (liveType == 1) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_ready_beauty_adj").setTarget("2"));
                } else if (liveType == 2) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_beauty_adj_cli").setTarget("2"));
                }
            }
        });
        // Same restore as for the eye slider, with face type code 1.
        faceSeekBar.setProgress(faceSlim);


        whiteSeekBar = (SeekBar) adjustPage.findViewById(R.id.white_seekbar);
        whiteSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (beautyCallBack != null) {
                    beautyCallBack.onProgressChanged(progress, 3);
                }
                whiteProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (beautyCallBack != null) {
                    beautyCallBack.onStartTracking(3);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (liveType == 1) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_ready_beauty_adj").setTarget("4"));
                } else if (liveType == 2) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_beauty_adj_cli").setTarget("4"));
                }
            }
        });
        // Same restore, with white type code 3.
        whiteSeekBar.setProgress(whiteProgress);


        beautySeekBar = (SeekBar) adjustPage.findViewById(R.id.beauty_seekbar);
        beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (beautyCallBack != null) {
                    beautyCallBack.onProgressChanged(progress, 2);
                }
                beautyProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (beautyCallBack != null) {
                    beautyCallBack.onStartTracking(2);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (liveType == 1) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_ready_beauty_adj").setTarget("3"));
                } else if (liveType == 2) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_beauty_adj_cli").setTarget("3"));
                }
            }
        });
        // Same restore, with beauty type code 2.
        beautySeekBar.setProgress(beautyProgress);


        filterList = (RecyclerView) filterPage.findViewById(R.id.filter_list);
        // Adds spacing between items; the list itself scrolls horizontally through the manager
        // below.
        filterList.addItemDecoration(new SpaceItemDecoration(com.gau.go.gostaticsdk.f.b.a(11.0F)));
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(llm);
    }

    @Override
    public void onItemClick(FilterItem item) {
        // Taps on a null item are ignored.
        if (item != null) {
            applyFilter(item);
        }
    }


    private void applyFilter(FilterItem item) {
        // With no callback set, selectedFilter is left unchanged too, so a tap before
        // setBeautyCallBack is not recorded.
        if (item != null && beautyCallBack != null) {
            selectedFilter = item;
            beautyCallBack.onFilterChanged(item);
        }
    }

    private void setupFilterList(List<FilterItem> items) {
        filterAdapter = new StickerFilterAdapter(context, items, 2);
        filterAdapter.setOnItemClickListener(this);
        filterList.setAdapter(filterAdapter);
    }


    public void setBeautyWhiteProgress(int bProgress, int wProgress) {
        whiteProgress = bProgress;
        if (beautySeekBar != null) {
            beautySeekBar.setProgress(whiteProgress);
        }
        whiteProgress = wProgress;
        if (whiteSeekBar != null) {
            whiteSeekBar.setProgress(whiteProgress);
        }
    }

    /**
     * Stores the value, then moves the slider; if the position changes, the slider listener
     * forwards it to the callback with type 0.
     */
    public void setEyeZoomProgress(int progress) {
        eyeZoom = progress;
        if (eyeSeekBar != null) {
            eyeSeekBar.setProgress(eyeZoom);
        }
    }

    /**
     * Same as setEyeZoomProgress, with face type code 1.
     */
    public void setFaceSlimProgress(int progress) {
        faceSlim = progress;
        if (faceSeekBar != null) {
            faceSeekBar.setProgress(faceSlim);
        }
    }

    /**
     * The whole list is redrawn; the selected filter is re-applied only when the bean's non-empty
     * name equals it, so the callback receives it again after that download updates.
     */
    private void onStickerUpdated(DownloadBean bean) {
        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }
        if (bean != null && selectedFilter != null && !TextUtils.isEmpty(bean.getName()) && bean.getName().equals(selectedFilter.getName())) {
            applyFilter(selectedFilter);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only if StickerManager reports filters and no listener exists yet, so repeated
        // attaches never add a duplicate.
        if (StickerManager.getInstance().hasFilters() && stickerListener == null) {
            stickerListener = new DownloadListener2("TYPE_STICKER") {
                @Override
                public void onPending(final com.liulishuo.filedownloader.BaseDownloadTask task) {
                    // Download callbacks move to the main thread before touching the adapter.
                    LiveApplication.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            DownloadBean bean = (DownloadBean) task.getTag();
                            onStickerUpdated(bean);
                            // The listener unregisters itself once hasFilters turns false, which
                            // also lets a later attach register a fresh one.
                            if (!StickerManager.getInstance().hasFilters()) {
                                DownloadDispatcher.getInstance().removeListener(stickerListener);
                                stickerListener = null;
                            }
                        }
                    });
                }
            };
            DownloadDispatcher.getInstance().addListener(stickerListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching unregisters; reattaching registers again while filters exist.
        releaseStickerListener();
    }

    /**
     * Sends a filter event only if one was selected, then four slider events in target order 1 to
     * 4, and unregisters the listener so a later detach finds nothing to remove.
     */
    public void reportClose() {
        if (selectedFilter != null) {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_live_close_filter").setTarget(selectedFilter.getName()));
        }
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_live_close_beauty").setTarget("1").setValue("" + eyeZoom));
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_live_close_beauty").setTarget("2").setValue("" + faceSlim));
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_live_close_beauty").setTarget("3").setValue("" + beautyProgress));
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_live_close_beauty").setTarget("4").setValue("" + whiteProgress));
        releaseStickerListener();
    }

    private void releaseStickerListener() {
        if (stickerListener != null) {
            DownloadDispatcher.getInstance().removeListener(stickerListener);
            stickerListener = null;
        }
    }

    public void setBeautyCallBack(BeautyCallBack beautyCallBack) {
        this.beautyCallBack = beautyCallBack;
    }

    public void setBeautyLiveType(int type) {
        this.liveType = type;
    }

    /**
     * Hides the tab bar and turns off swiping, leaving the pager on whatever page is current.
     */
    public void hideTabsAndLock() {
        if (tabLayout != null) {
            tabLayout.setVisibility(GONE);
        }
        if (viewPager != null) {
            viewPager.setCanMoved(false);
        }
    }

    /**
     * type uses the slider codes 0 to 3 listed in initViews.
     */
    public interface BeautyCallBack {
        void onProgressChanged(int value, int type);

        void onFilterChanged(FilterItem item);

        void onStartTracking(int type);

        int getProgress(int type);
    }
}
