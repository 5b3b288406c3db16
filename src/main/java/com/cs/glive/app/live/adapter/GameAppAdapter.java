/*
 * Shows game apps as a list with one selectable row. A tap that the shared throttle allows stores
 * the row's adapter position as selectedPosition. It then rebinds every row so the highlight
 * moves, and passes the matching GameInfo to the listener if one is set. bindHolder picks the
 * selected or unselected background by comparing each position with selectedPosition. That value
 * starts at -1, so no row is highlighted until the first tap.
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
import com.cs.glive.app.live.bean.GameInfo;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.ImageLoader;
import com.gau.go.gostaticsdk.util.ScreenUtil;

import java.util.List;

public class GameAppAdapter extends RecyclerView.Adapter<GameAppAdapter.GameAppHolder> {

    private List<GameInfo> apps;
    private Context context;
    private int selectedPosition = -1;
    private OnAppClickListener listener;

    public GameAppAdapter(Context context, List<GameInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public GameAppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public GameAppHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_game_app, parent, false);
        final GameAppHolder holder = new GameAppHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ActionThrottle.getInstance().tryAcquire()) {
                    return;
                }

                // getAdapterPosition returns -1 when the holder has no current position. The range
                // check below keeps such a tap from reaching the listener, though selectedPosition
                // is still overwritten.
                int index = holder.getAdapterPosition();
                selectedPosition = index;
                // A full refresh is needed because the previously selected row must lose its
                // highlight too.
                notifyDataSetChanged();
                if (listener != null) {
                    if (index >= 0 && index < apps.size()) {
                        listener.onAppClick(apps.get(index));
                    }
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(GameAppHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(GameAppHolder holder, int position) {
        // apps is read directly here; for a null list getItemCount reports 0, so no bind is
        // requested.
        GameInfo app = apps.get(position);
        if (app == null) {
            return;
        }
        ImageLoader.loadRoundedObjectImage(context, app.getIcon(), R.drawable.circle_avatar_default, holder.icon, ScreenUtil.dip2px(32.0F));
        holder.name.setText(app.getName());
        if (selectedPosition == position) {
            holder.rootView.setBackgroundResource(R.drawable.bg_game_app_selected);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.bg_game_app_unselected);
        }
    }

    @Override
    public int getItemCount() {
        if (apps != null) {
            return apps.size();
        }
        return 0;
    }

    public void setOnAppClickListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    public interface OnAppClickListener {
        public void onAppClick(GameInfo app);
    }

    class GameAppHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        View rootView;

        public GameAppHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            icon = (ImageView) itemView.findViewById(R.id.game_icon);
            name = (TextView) itemView.findViewById(R.id.game_name);
        }
    }


}
