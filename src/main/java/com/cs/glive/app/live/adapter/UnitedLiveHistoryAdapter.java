/*
 * Shows the history of joint live battles. Each row pairs the current user's avatar with the
 * opponent's avatar and name, a ratio bar, both coin counts and a result label for each side. The
 * result code is written from the current user's side as "WIN", "LOSE" or "TIE"; the opponent's
 * label and colour come from the mirrored code. After setShowLoading(true), one extra row past the
 * last result shows a loading footer.
 */
package com.cs.glive.app.live.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.bean.UnionLiveResult;
import com.cs.glive.app.live.holder.LoadingHolder;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.MediumTextView;
import com.cs.glive.view.UnitedLiveResultBar;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.List;

public class UnitedLiveHistoryAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<UnionLiveResult> historyList;
    private boolean showLoading;

    public UnitedLiveHistoryAdapter(Activity activity, List<UnionLiveResult> historyList) {
        this.activity = activity;
        this.historyList = historyList;
    }

    @Override
    public int getItemViewType(int position) {
        // This index is reachable only when getItemCount has added the footer slot.
        if (position == historyList.size()) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        if (showLoading) {
            return historyList.size() + 1;
        } else {
            return historyList.size();
        }
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            // LoadingHolder
            View loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            // Unlike the ranking adapters, the footer colour here comes from the activity and uses
            // colorBackgroundFloating.
            loadingView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorBackgroundFloating));
            return new LoadingHolder(loadingView);
        }
        View rankView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_united_live_history, parent, false);
        return new UnitedLiveHistoryViewHolder(rankView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UnitedLiveHistoryViewHolder) {
            UnionLiveResult result = historyList.get(position);
            ((UnitedLiveHistoryViewHolder) holder).bind(result, position);
        }
    }

    /**
     * Any value other than the three codes, including null, gives an empty label, because equals
     * is called on the literal.
     */
    private String getResultText(String unionLiveResult) {
        String result = "";
        if ("TIE".equals(unionLiveResult)) {
            result = LiveApplication.getInstance().getResources().getString(R.string.united_live_history_deuce);
        } else if ("WIN".equals(unionLiveResult)) {
            result = LiveApplication.getInstance().getResources().getString(R.string.united_live_history_win);
        } else if ("LOSE".equals(unionLiveResult)) {
            result = LiveApplication.getInstance().getResources().getString(R.string.united_live_history_lose);
        }
        return result;
    }

    /**
     * This gives the opponent's view of the same code: WIN shows the lose string, LOSE shows the
     * win string, and TIE stays a draw.
     */
    private String getOpponentResultText(String unionLiveResult) {
        String result = "";
        if ("TIE".equals(unionLiveResult)) {
            result = LiveApplication.getInstance().getResources().getString(R.string.united_live_history_deuce);
        } else if ("WIN".equals(unionLiveResult)) {
            result = LiveApplication.getInstance().getResources().getString(R.string.united_live_history_lose);
        } else if ("LOSE".equals(unionLiveResult)) {
            result = LiveApplication.getInstance().getResources().getString(R.string.united_live_history_win);
        }
        return result;
    }

    /**
     * The code is mirrored so that getResultColor can colour the opponent's label; an unknown code
     * becomes "", which in turn gets colour 0.
     */
    private String invertResult(String unionLiveResult) {
        String result = "";
        if ("TIE".equals(unionLiveResult)) {
            result = "TIE";
        } else if ("WIN".equals(unionLiveResult)) {
            result = "LOSE";
        } else if ("LOSE".equals(unionLiveResult)) {
            result = "WIN";
        }
        return result;
    }

    /**
     * Colour 0 is fully transparent, so a label with an unknown code is drawn invisibly.
     */
    private int getResultColor(String result) {
        int resultColor = 0;

        if ("TIE".equals(result)) {
            resultColor = Color.parseColor("#ffb350");
        } else if ("WIN".equals(result)) {
            resultColor = Color.parseColor("#ffff637e");
        } else if ("LOSE".equals(result)) {
            resultColor = Color.parseColor("#999999");
        }

        return resultColor;
    }

    public class UnitedLiveHistoryViewHolder extends RecyclerView.ViewHolder {

        ImageView mineHeadIcon;
        TextView mineName;
        ImageView otherHeadIcon;
        TextView otherName;
        UnitedLiveResultBar resultBar;
        MediumTextView mineResult;
        MediumTextView otherResult;
        MediumTextView mineDiamond;
        MediumTextView otherDiamond;

        public UnitedLiveHistoryViewHolder(View itemView) {
            super(itemView);
            mineHeadIcon = (ImageView) itemView.findViewById(R.id.iv_mine_head_icon);
            mineName = (TextView) itemView.findViewById(R.id.tv_mine_name);
            otherHeadIcon = (ImageView) itemView.findViewById(R.id.iv_other_head_icon);
            otherName = (TextView) itemView.findViewById(R.id.tv_other_name);
            resultBar = (UnitedLiveResultBar) itemView.findViewById(R.id.united_live_result_bar);
            mineResult = (MediumTextView) itemView.findViewById(R.id.tv_mine_result);
            otherResult = (MediumTextView) itemView.findViewById(R.id.tv_other_result);
            mineDiamond = (MediumTextView) itemView.findViewById(R.id.tv_mine_history_diamond);
            otherDiamond = (MediumTextView) itemView.findViewById(R.id.tv_other_history_diamond);
        }

        public void bind(UnionLiveResult result, int position) {
            // The left avatar always comes from the logged-in user's UserProfile singleton, not
            // from the result, so every row shows the same picture there.
            ImageLoader.loadRoundedObjectImage(activity, com.cs.glive.common.level.UserProfile.getInstance().getAvatarUrl(),
                    R.drawable.circle_avatar_default, mineHeadIcon, ScreenUtil.dpToPx(32.0F));
            ImageLoader.loadRoundedObjectImage(activity, result.getCompetitorHeadPic(),
                    R.drawable.circle_avatar_default, otherHeadIcon, ScreenUtil.dpToPx(32.0F));
            // The bar is sized from the two coin counts, which are also shown as numbers below.
            resultBar.setRatio(result.getReceiveGoldCoinNum(), result.getCompetitorReceiveGoldCoinNum());
            otherName.setText(result.getCompetitorUserName());
            mineDiamond.setText(String.valueOf(result.getReceiveGoldCoinNum()));
            otherDiamond.setText(String.valueOf(result.getCompetitorReceiveGoldCoinNum()));
            // Example: for "WIN", this side shows the win string in the WIN colour, and the
            // opponent shows the lose string coloured through getResultColor("LOSE").
            mineResult.setText(getResultText(result.getUnionLiveResult()));
            mineResult.setTextColor(getResultColor(result.getUnionLiveResult()));
            otherResult.setText(getOpponentResultText(result.getUnionLiveResult()));
            otherResult.setTextColor(getResultColor(invertResult(result.getUnionLiveResult())));
        }
    }
}
