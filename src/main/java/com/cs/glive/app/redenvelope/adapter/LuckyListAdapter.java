/*
 * Lists red envelope winners in a RecyclerView, one row per RedEnvelopeWinner with avatar, name,
 * gained coins and a best badge. The adapter keeps the caller's list reference, and setItems swaps
 * that reference and redraws every row.
 */
package com.cs.glive.app.redenvelope.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.redenvelope.model.RedEnvelopeWinner;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.CircleImageView;

import java.util.List;

public class LuckyListAdapter extends RecyclerView.Adapter<LuckyListAdapter.LuckyViewHolder> {
    private Context context;
    private List<RedEnvelopeWinner> items;

    public LuckyListAdapter(Context context, List<RedEnvelopeWinner> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<RedEnvelopeWinner> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public LuckyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the parent for layout params but not attached, because
        // RecyclerView attaches them itself.
        return new LuckyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_red_envelope_lucky_list, parent, false));
    }

    @Override
    public void onBindViewHolder(LuckyViewHolder holder, int position) {
        RedEnvelopeWinner winner = items.get(position);
        // A null entry leaves the recycled row's views as they were.
        if (winner != null) {
            ImageLoader.loadCroppedImage(context, winner.getHeadPic(), R.drawable.avatar_default, holder.avatarView);
            holder.nameView.setText(winner.getName() == null ? "" : winner.getName());
            // The coin count is turned into its decimal text, so 20 becomes "20"; this keeps
            // setText from treating the int as a string resource id.
            holder.coinsView.setText("" + winner.getGainsGoldCoin());
            // GONE is set explicitly so that a recycled row that showed the badge drops it for a
            // winner who is not the top one.
            holder.bestView.setVisibility(winner.isTopWinner() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    class LuckyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        TextView nameView;
        TextView coinsView;
        ImageView bestView;

        public LuckyViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.user_avatar);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            coinsView = (TextView) itemView.findViewById(R.id.gain_coins);
            bestView = (ImageView) itemView.findViewById(R.id.best_img);
        }
    }
}
