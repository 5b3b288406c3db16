/*
 * Turns a ConditionResult into a checklist of certification conditions, each shown as text with a
 * status icon. The constructor does all the work. It loads three icons once, then fills the list
 * in order: two base conditions built here from the head-picture and telephone flags, then the
 * server's other conditions, then its custom conditions. The list is not rebuilt later, so new
 * results need a new adapter. Binding picks the icon from each condition's type and matched flag.
 */
package com.cs.glive.app.live.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.ConditionResult;

import java.util.ArrayList;
import java.util.List;

public class CertificationConditionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private ConditionResult certificationInfo;

    /**
     * Holds the rows in display order. It is filled only by the constructor.
     */
    private List<ConditionResult.MatchResult.MatchCondition> conditions;

    /**
     * Each icon is fetched once and the same Drawable instance is shared by every row that shows
     * it.
     */
    private final Drawable satisfiedIcon;
    private final Drawable unsatisfiedIcon;
    private final Drawable tobeCertifiedIcon;

    public CertificationConditionsAdapter(Context context,
                                          ConditionResult certificationInfo) {
        this.context = context;
        this.certificationInfo = certificationInfo;
        this.conditions = new ArrayList<>();
        this.satisfiedIcon = ContextCompat.getDrawable(context, R.drawable.ic_satisfied);
        this.unsatisfiedIcon = ContextCompat.getDrawable(context, R.drawable.ic_notsatisfied);
        this.tobeCertifiedIcon = ContextCompat.getDrawable(context, R.drawable.ic_self_broadcastlevel_tobecertified);
        // The base conditions end up at positions 0 and 1, ahead of the conditions supplied by the
        // server.
        this.addBaseConditions();
        this.addLevelConditions();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_certification_conditions, parent, false);
        ConditionViewHolder viewHolder = new ConditionViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ConditionViewHolder) {
            ConditionViewHolder viewHolder = (ConditionViewHolder) holder;
            ConditionResult.MatchResult.MatchCondition condition = conditions.get(position);
            viewHolder.contentText.setText(condition.getName());
            // type 1: checked condition, type 2: waits for certification
            if(condition.getType() == 1) {
                // A type-1 condition shows the satisfied icon only when isMatched() is true.
                // Otherwise it shows the unsatisfied icon.
                viewHolder.stateIcon.setImageDrawable(condition.isMatched() ? satisfiedIcon : unsatisfiedIcon);
            } else if(condition.getType() == 2) {
                viewHolder.stateIcon.setImageDrawable(tobeCertifiedIcon);
            }
        }
    }

    @Override
    public int getItemCount() {
        return conditions.size();
    }


    class ConditionViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        private ImageView stateIcon;

        private TextView contentText;

        public ConditionViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.stateIcon = (ImageView) itemView.findViewById(R.id.conditions_state);
            this.contentText = (TextView) itemView.findViewById(R.id.conditions_content);
        }
    }


    private void addBaseConditions() {
        ConditionResult.MatchResult.MatchCondition condition;
        // Two passes: i = 0 builds the head-picture condition and i = 1 builds the telephone-bound
        // condition.
        for(int i = 0; i < 2; i++) {
            condition = new ConditionResult.MatchResult.MatchCondition();
            if(i == 0) {
                condition.setName(context.getResources().getString(R.string.certification_conditions_one));
                condition.setMatched(certificationInfo.getMatchResult().isHeadpicExists());
            } else if(i == 1) {
                condition.setName(context.getResources().getString(R.string.certification_conditions_two));
                condition.setMatched(certificationInfo.getMatchResult().isTelephoneBound());
            }

            // Base conditions are always checked conditions, so each one gets a satisfied or
            // unsatisfied icon.
            condition.setType(1);
            // Inserting at index i puts the head-picture condition first and the telephone
            // condition second.
            this.conditions.add(i, condition);
        }
    }

    private void addLevelConditions() {
        // setType changes the MatchCondition objects from the server in place. Other conditions
        // are marked as checked (type 1) and custom conditions as waiting for certification (type
        // 2). Both getters must return non-null lists for the for-each loops.
        for(ConditionResult.MatchResult.MatchCondition condition : certificationInfo.getMatchResult().getOtherConditions()) {
            condition.setType(1);
            conditions.add(condition);
        }

        for(ConditionResult.MatchResult.MatchCondition condition : certificationInfo.getMatchResult().getCustomConditions()) {
            condition.setType(2);
            conditions.add(condition);
        }
    }
}
