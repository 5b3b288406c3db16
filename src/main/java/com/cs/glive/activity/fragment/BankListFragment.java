/*
 * Shows a full-screen list of bank names and reports the one the user taps. onCreateView fills
 * bankNames from the string-array resource unless setBankNames supplied a list first. It then
 * builds each row in code inside a RecyclerView. A tap waits 250 ms, passes the row's text to the
 * optional OnBankSelectedListener, and removes this fragment. Tapping the header also removes the
 * fragment, without reporting anything.
 */
package com.cs.glive.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.effect.RippleLinearLayout;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Bank List.
 */
public class BankListFragment extends Fragment {

    /**
     * May stay null; a tap then only closes the list.
     */
    private OnBankSelectedListener listener;
    /**
     * The adapter reads this field directly, so it must be non-null before the RecyclerView asks
     * for its item count.
     */
    private ArrayList<String> bankNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bank_list, container, false);

        // Runs before the adapter is attached, because getItemCount dereferences bankNames.
        loadBankNames();

        NormalHeadLayout headLayout = view.findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(new NormalHeadLayout.OnNormalHeadClickListener() {
            @Override
            public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
                // Every header click index closes the list the same way; clickIndex is not
                // checked.
                getFragmentManager().beginTransaction().remove(BankListFragment.this).commit();
            }
        });

        RecyclerView listView = view.findViewById(R.id.recycleview);
        listView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        listView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RippleLinearLayout itemView = new RippleLinearLayout(parent.getContext());
                itemView.setOrientation(LinearLayout.HORIZONTAL);
                itemView.setGravity(Gravity.CENTER_VERTICAL);
                itemView.setPadding(ScreenUtil.dpToPx(16), 0, 0, 0);
                // Reapplies the same 16dp start padding through RtlHelper's relative-padding call.
                RtlHelper.setPaddingRelativeCompat(itemView, ScreenUtil.dpToPx(16),0,0,0);
                itemView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtil.dpToPx(56)));
                TextView nameView = new TextView(parent.getContext());
                // BankViewHolder finds the label by this id, so the two must stay in step.
                nameView.setId(R.id.name);
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                nameView.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorPrimary));
                itemView.addView(nameView);
                return new BankViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((BankViewHolder) holder).bind(bankNames.get(position));
            }

            @Override
            public int getItemCount() {
                return bankNames.size();
            }
        });

        return view;
    }

    private void loadBankNames() {
        // A list already given through setBankNames, or loaded on an earlier view creation, is
        // kept and not reloaded.
        if (bankNames != null) {
            return;
        }
        bankNames = new ArrayList<>();
        String[] banks = getResources().getStringArray(R.array.bank_name_arr);
        bankNames.addAll(Arrays.asList(banks));
    }

    /**
     * Only takes effect if called before onCreateView. The reference is stored as given, and later
     * changes to that list show up in the adapter.
     */
    public void setBankNames(ArrayList<String> bankNames) {
        this.bankNames = bankNames;
    }

    private class BankViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        BankViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The name is read when the delayed task runs, so it is whatever text the row
                    // shows 250 ms after the tap.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onBankSelected(nameView.getText().toString());
                            }
                            getFragmentManager().beginTransaction().remove(BankListFragment.this).commit();
                        }
                    }, 250);
                }
            });
            // Looked up after the click listener is set; this is fine because the listener only
            // reads nameView later, when the tap happens.
            nameView = itemView.findViewById(R.id.name);
        }

        public void bind(String name) {
            nameView.setText(name);
        }
    }

    public void setOnBankSelectedListener(OnBankSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnBankSelectedListener {
        void onBankSelected(String bankName);
    }
}
