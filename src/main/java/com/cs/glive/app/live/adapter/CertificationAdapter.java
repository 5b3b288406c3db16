/*
 * Shows an anchor's titles as RecyclerView rows. Each row has a name, an approval label and a
 * cropped image with a placeholder. Both the row count and the row data come from getTitles() on
 * the AnchorTitleList passed to the constructor. Row taps go to at most one listener, set with
 * setOnCertificationClickListener. The click handler reads that field when the tap happens, so a
 * listener set after binding still gets clicks.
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
import com.cs.glive.app.live.bean.AnchorTitleList;
import com.cs.glive.app.live.bean.AnchorTitleList.AnchorTitle;
import com.cs.glive.utils.ImageLoader;

public class CertificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private AnchorTitleList certificationList;
    private CertificationAdapter.OnCertificationClickListener clickListener;

    public CertificationAdapter(Context context, AnchorTitleList anchorTitleList) {
        this.context = context;
        this.certificationList = anchorTitleList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_certification, parent, false);
        CertificationAdapter.CertificationViewHolder viewHolder = new CertificationAdapter.CertificationViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof CertificationAdapter.CertificationViewHolder) {
            // The title is final so the click listener built below can capture this row's title.
            final AnchorTitle title = (AnchorTitle) certificationList.getTitles().get(position);
            CertificationAdapter.CertificationViewHolder viewHolder = (CertificationAdapter.CertificationViewHolder) holder;
            viewHolder.nameText.setText(title.getName());
            // Holders are recycled, so the label is cleared first. Otherwise a row reused from an
            // approved title would keep showing the approval text.
            viewHolder.stateText.setText("");
            // Only the exact status "REVIEW_SUCCESS" shows the label. equals is called on the
            // literal, so a null status just leaves the label empty.
            if("REVIEW_SUCCESS".equals(title.getStatus())) {
                viewHolder.stateText.setText(context.getString(R.string.certification_suc));
            }

            // A new listener is attached on every bind so that a tap reports the title now bound
            // to this holder, not one bound earlier.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickListener != null) {
                        clickListener.onCertificationClick(title);
                    }
                }
            });

            ImageLoader.loadPlaceholderCroppedImage(context, title.getApplyPic(), R.drawable.certificition_default, viewHolder.baseImage);
        }
    }

    @Override
    public int getItemCount() {
        // Requires getTitles() to return a non-null list.
        return certificationList.getTitles().size();
    }


    /**
     * Looks up the item_certification views once per holder so that binding only sets their
     * content.
     */
    class CertificationViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        private TextView nameText;
        private TextView stateText;
        private ImageView baseImage;

        public CertificationViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.nameText = (TextView) itemView.findViewById(R.id.centification_name);
            this.stateText = (TextView) itemView.findViewById(R.id.centification_state);
            this.baseImage = (ImageView) itemView.findViewById(R.id.base_map);
        }
    }

    public void setOnCertificationClickListener(CertificationAdapter.OnCertificationClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnCertificationClickListener {
        public void onCertificationClick(AnchorTitle title);
    }
}
