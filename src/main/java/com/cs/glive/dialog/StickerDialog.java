/*
 * Shows stickers in a bottom sheet: one outer page per sticker type under a tab bar, each page
 * holding an inner pager of grids. onAfterInit creates the collections, sets the grid column
 * count, then groups the StickerManager entries by type to build the tabs. The adapter builds
 * pages lazily through createPage and caches them in pageViews. Each grid receives the
 * itemListener held when its page is built, so setItemListener must be called before pages are
 * created. The inner pagers update the isScrolling flag as they move.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cs.glive.R;
import com.cs.glive.app.live.adapter.GridPagerAdapter;
import com.cs.glive.app.live.adapter.StickerAdapter;
import com.cs.glive.app.live.bean.ThemeStyle;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.manager.StickerManager;
import com.cs.glive.view.indicator.CirclePageIndicator;
import com.cs.glive.view.widget.SlidingTabLayout;
import com.gau.go.gostaticsdk.util.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Stickers keyed by their type string. Because this is a HashMap, tab order follows its
     * iteration order rather than the manager's list order.
     */
    private Map<String, ArrayList<ThemeStyle>> groupedGifts;
    /**
     * Built page views by outer position. They are kept after destroyItem, so a revisited page is
     * reused instead of inflated again.
     */
    private SparseArray<View> pageViews;

    private SlidingTabLayout tabLayout;
    private StickerPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private String[] categories;
    /**
     * Grids of the page being built, handed to its GridPagerAdapter; the list is cleared at the
     * start of each createPage.
     */
    private List<GridView> gridViews;

    /**
     * 8 when isValidState() is true, else 4. It is static, so every instance shares it.
     */
    public static int gridColumns;

    private StickerAdapter.OnStickerLoadListener itemListener;

    /**
     * True while an inner pager is dragging or settling, false once it is idle.
     */
    private boolean isScrolling;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog != null) {
            return dialog;
        }
        return createDialog(R.layout.dialog_fragment_pic_sticker, new BaseDialogFragment.DialogConfig()
                .setTheme(R.style.LiveBottomDialog)
                .setCancelOnTouchOutside(true)
                .setGravity(Gravity.BOTTOM)
                .setWidth(isValidState() ? ScreenUtil.screenHeight : ScreenUtil.screenWidth));
    }

    public void showDialog(FragmentManager fm) {
        show(fm, "PicStickerDialogFragment");
    }

    @Override
    public void setupViews() {
        viewPager = (ViewPager) findView(R.id.gift_dialog_viewpager);
        tabLayout = (SlidingTabLayout) findView(R.id.gift_sliding_tablayout);
    }

    @Override
    public void onAfterInit() {
        pageViews = new SparseArray();
        groupedGifts = new HashMap(16);
        gridViews = new ArrayList();

        // Columns are set before any page exists, because createPage reads gridColumns when it
        // makes each grid.
        computeColumns();
        setupTabs();
    }

    @Override
    public void onAfterShow() {

    }

    private void computeColumns() {
        gridColumns = isValidState() ? 8 : 4;
    }


    private void setupTabs() {

        for (ThemeStyle info : StickerManager.getInstance().getStickerInfos()) {
            String pkg = info.getType();
            // Appends to the existing list for a type, or starts a new list with the type's first
            // sticker.
            if (groupedGifts.containsKey(pkg)) {
                groupedGifts.get(pkg).add(info);
            } else {
                ArrayList<ThemeStyle> list = new ArrayList<>();
                list.add(info);
                groupedGifts.put(info.getType(), list);
            }
        }
        // Array position i is the type shown by outer page i.
        categories = groupedGifts.keySet().toArray(new String[groupedGifts.keySet().size()]);
        String[] titles = categories.clone();
        for(int i=0;i<titles.length;i++){
            String title = titles[i];
            // Only PATTERN and TEXT map to localized titles; any other type gets an empty tab
            // title.
            switch(title){
                case "PATTERN":
                    titles[i] = getResources().getString(R.string.pattern_stickers);
                    break;
                case "TEXT":
                    titles[i] = getResources().getString(R.string.text_stickers);
                    break;
                default:
                    titles[i] = "";
            }
        }

        pagerAdapter = new StickerPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // With three or fewer categories and isValidState() false, tabs share the width equally
        // with no padding. Otherwise tab padding is 20.
        tabLayout.setTabSpaceEqual(categories.length <= 3 && !isValidState());
        tabLayout.setTabPadding(categories.length <= 3 && !isValidState() ? 0 : 20);
        // A single category needs no tabs, so the bar is hidden and never bound to the pager.
        if (categories.length > 1) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setViewPager(viewPager, titles);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    private class StickerPagerAdapter extends android.support.v4.view.PagerAdapter {

        private View currentView;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            // Builds a page once and then reuses the cached view; the view is added to the
            // container on each call.
            if (pageViews.get(position) == null) {
                view = createPage(position, container);
                pageViews.put(position, view);
            } else {
                view = pageViews.get(position);
            }
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return categories != null ? categories.length : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Objects that are not Views are ignored. A removed view is detached from the
            // container but stays in pageViews.
            if (!(object instanceof View)) {
                return;
            }

            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentView = (View) object;
        }
    }

    private View createPage(int index, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View pagerView = inflater.inflate(R.layout.layout_gift_list, parent, false);

        ViewPager viewPager = (ViewPager) pagerView.findViewById(R.id.gift_viewpager);
        GridPagerAdapter titlesPagerAdapter;
        CirclePageIndicator indicator = (CirclePageIndicator) pagerView.findViewById(R.id.gift_indicator);

        titlesPagerAdapter = new GridPagerAdapter(index);

        viewPager.setAdapter(titlesPagerAdapter);

        // Every entry in categories is a key of groupedGifts, so list is non-null for any valid
        // index.
        List<ThemeStyle> list = groupedGifts.get(categories[index]);
        indicator.setViewPager(viewPager);
        // A grid page holds 8 stickers, so the indicator appears only when there is more than one
        // page.
        indicator.setVisibility(list.size() > 8 ? View.VISIBLE : View.GONE);

        if (gridViews.size() > 0) {
            gridViews.clear();
        }
        // Rounds up to whole pages of 8: 17 stickers give 17 / 8 + 1 = 3 pages, and 16 give
        // exactly 2.
        int pageNum = list.size() % 8 == 0 ? list.size() / 8 : list.size() / 8 + 1;

        for (int i = 0; i < pageNum; i++) {
            GridView grid = new GridView(getActivity());
            grid.setTag(i);
            // Each grid gets the full list, its page index i and the listener held at this moment.
            grid.setAdapter(new StickerAdapter(getActivity(), list, i, itemListener));
            grid.setNumColumns(gridColumns);
            gridViews.add(grid);
        }

        titlesPagerAdapter.setPages(gridViews);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // States 1 and 2 are ViewPager dragging and settling; 0 is idle.
                if (state == 1 || state == 2) {
                    isScrolling = true;
                } else if (state == 0) {
                    isScrolling = false;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });

        return pagerView;
    }

    public void setItemListener(StickerAdapter.OnStickerLoadListener listener) {
        itemListener = listener;
    }
}
