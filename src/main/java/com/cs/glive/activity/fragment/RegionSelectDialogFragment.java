/*
 * Shows a centered dialog with a three-column grid of regions read from a DiscoverTopicLoader,
 * adding a loading item after the regions when the loader's isRegionValid returns true.
 * onAfterInit builds the list, then registers the fragment as a listener on the loader; onDismiss
 * unregisters it. While registered, event 3 from the loader rebuilds the list, and onLoadMore from
 * the adapter asks the loader for more regions. Tapping a region dismisses the dialog and then
 * passes the region to the item view's own click handler. The loader is set only by newInstance,
 * and onAfterInit reads it without a null check.
 */
package com.cs.glive.activity.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.glive.R;
import com.cs.glive.app.live.adapter.BaseLiveAdapter;
import com.cs.glive.app.live.bean.RegionBean;
import com.cs.glive.app.shortvideo.topic.data.DiscoverTopicLoader;
import com.cs.glive.app.shortvideo.topic.view.DiscoverCountryView;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.network.DataResult;
import com.cs.glive.network.ResultCallback;
import com.cs.glive.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class RegionSelectDialogFragment extends BaseDialogFragment implements BaseLiveAdapter.OnLoadListener,ResultCallback {
    private RecyclerView recyclerView;
    private RegionAdapter adapter;
    private DiscoverTopicLoader regionSource;
    /**
     * Computed once when the class loads; it serves as the row height for capping the list at four
     * rows.
     */
    private static final int itemSpacing = DimenUtils.dpToPx(80);
    public static RegionSelectDialogFragment newInstance(DiscoverTopicLoader regionSource) {
        RegionSelectDialogFragment fragment = new RegionSelectDialogFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        // The loader is kept in a field, not in the Bundle, so newInstance is the only place that
        // supplies it.
        fragment.setRegionSource(regionSource);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(R.layout.dialog_region_select,
                new DialogConfig()
                        .setTheme(R.style.CustomDialog)
                        .setCancelOnTouchOutside(true)
                        .setGravity(Gravity.CENTER)
                        .setWidth(DimenUtils.getScreenWidth() - DimenUtils.dpToPx(40))
                        .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT));
    }



    private void setRegionSource(DiscoverTopicLoader regionSource) {
        this.regionSource = regionSource;
    }

    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) findView(R.id.recycle_view);
        // The span count of 3 must match the 3 returned for full-width rows below.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // type 1002 spans the whole row
                if (1002 == recyclerView.getAdapter().getItemViewType(position)) {
                    return 3;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onAfterInit() {
        Log.d("RegionDialogFragment","initData: ");
        // The adapter is reused if init runs again, so its listener and items are simply replaced.
        if(adapter==null){
            adapter = new RegionAdapter();
        }
        List<RegionBean> datas = regionSource.getRegions();
        List<BaseLiveAdapter.ListItem> items = new ArrayList<>();
        if(datas!=null&&!datas.isEmpty()){
            for (RegionBean regionBean:datas){
                // View type 1 is the only type createItemViewHolder inflates.
                items.add(new BaseLiveAdapter.ListItem(1,"",regionBean));
            }
            // An empty or null region list gets no loading item, so the grid stays empty.
            if(regionSource.isRegionValid()){
                items.add(BaseLiveAdapter.createLoadingItem());
            }
        }
        adapter.setItems(items);
        adapter.setLoadListener(this);
        recyclerView.setAdapter(adapter);
        // With 12 or more regions in 3 columns (four or more rows), the height is fixed at 4 ×
        // 80dp = 320dp and the grid scrolls; with 11 or fewer it wraps its content.
        recyclerView.getLayoutParams().height = datas.size()>=12?itemSpacing*4:ViewGroup.LayoutParams.WRAP_CONTENT;
        // Registering only after the adapter is set means onResult always has an adapter to
        // refill.
        regionSource.addListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        regionSource.removeListener(this);
    }

    @Override
    public void onResult(DataResult instance, int event, Object... args) {
        // Rebuilds the items the same way as onAfterInit; the grid height set there is not
        // recalculated here.
        if(event == 3){
            List<RegionBean> datas = regionSource.getRegions();
            List<BaseLiveAdapter.ListItem> items = new ArrayList<>();
            if(datas!=null&&!datas.isEmpty()){
                for (RegionBean regionBean:datas){
                    items.add(new BaseLiveAdapter.ListItem(1,"",regionBean));
                }
                if(regionSource.isRegionValid()){
                    items.add(BaseLiveAdapter.createLoadingItem());
                }
            }
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMore(int mode) {
        regionSource.loadMoreRegions();
    }

    class RegionViewHolder extends RecyclerView.ViewHolder{

        public RegionViewHolder(final View itemView) {
            super(itemView);
        }

        private void bind(final RegionBean bean){
             ((DiscoverCountryView)itemView).setData(bean);
             itemView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // The dialog is dismissed first, which also unregisters the loader listener,
                     // and only then is the click forwarded.
                     RegionSelectDialogFragment.this.dismiss();
                     ((DiscoverCountryView)itemView).onCountryClick(bean);
                 }
             });
        }


    }

    class RegionAdapter extends BaseLiveAdapter{

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            switch (viewType){
                case 1:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country, parent, false);
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                    // Gives each region cell a 20dp gap below it.
                    lp.bottomMargin = DimenUtils.dpToPx(20);
                    return new RegionViewHolder(view);
            }
            return null;
        }

        @Override
        public boolean bindItem(RecyclerView.ViewHolder holder, ListItem item, int position) {
            // Returns false for any holder or data that is not a region, such as the loading item.
            if(holder instanceof RegionViewHolder &&item!=null&&item.getData()!=null&&item.getData() instanceof RegionBean){
                 ((RegionViewHolder) holder).bind((RegionBean)item.getData());
                return true;
            }
            return false;
        }
    }
}
