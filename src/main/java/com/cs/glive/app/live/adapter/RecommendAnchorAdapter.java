/*
 * Lists recommended anchors, each with a checkbox, and keeps a Boolean per position in an array
 * that parallels the anchor list; every entry starts checked. Callers read the selection through
 * getCheckedStates. Binding clears the recycled checkbox's listener before restoring its state,
 * then attaches a listener that records changes for the bound position. Tapping anywhere on a row
 * flips the checkbox, and that change reaches the same listener.
 */
package com.cs.glive.app.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.view.RecommendAnchorView;

import java.util.Arrays;
import java.util.List;

public class RecommendAnchorAdapter extends RecyclerView.Adapter {

    private List anchors;
    private Context context;
    /**
     * Index i holds the checked state of anchors.get(i), so the array and the list must stay the
     * same length; setAnchors rebuilds both together.
     */
    private Boolean[] checkedStates;

    public RecommendAnchorAdapter(Context context, List anchors) {
        this.context = context;
        this.anchors = anchors;
        checkedStates = new Boolean[this.anchors.size()];
        Arrays.fill(checkedStates, true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecommendAnchorViewHolder(new RecommendAnchorView(context));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final RecommendAnchorViewHolder viewHolder = (RecommendAnchorViewHolder) holder;
        viewHolder.bind((UserProfile) anchors.get(position));
        // Without this step, setChecked would fire the listener left over from the holder's
        // previous row and overwrite that row's stored state.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(checkedStates[position]);
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is captured at bind time, so a tap records its state against the
                // row currently shown in this holder.
                checkedStates[position] = isChecked;
            }
        });
    }

    @Override
    public int getItemCount() {
        return anchors.size();
    }

    public void setAnchors(List anchors) {
        this.anchors = anchors;
        checkedStates = new Boolean[this.anchors.size()];
        Arrays.fill(checkedStates, true);
        notifyDataSetChanged();
    }

    /**
     * This is the adapter's own array, not a copy, and it keeps changing as the user toggles
     * boxes.
     */
    public Boolean[] getCheckedStates() {
        return checkedStates;
    }

    public class RecommendAnchorViewHolder extends RecyclerView.ViewHolder {

        private RecommendAnchorView anchorView;

        public CheckBox checkBox;

        public RecommendAnchorViewHolder(View itemView) {
            super(itemView);
            anchorView = (RecommendAnchorView) itemView;
            checkBox = anchorView.chooseBox;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The new value is the opposite of what the view reports through getIsCheck;
                    // setChecked then fires the bound listener, which stores the change.
                    checkBox.setChecked(!anchorView.getIsCheck());
                }
            });
        }

        public void bind(UserProfile userProfile) {
            anchorView.setProfile(userProfile);
        }
    }
}
