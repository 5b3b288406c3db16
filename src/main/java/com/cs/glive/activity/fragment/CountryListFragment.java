/*
 * Shows a scrollable list of countries read from a string-array resource and reports the tapped
 * one to a registered listener before closing itself. onCreateView builds the list, the
 * RecyclerView adapter and the letter index in that order, and all of them share the countries
 * list. showCode picks both the resource array and the row layout, so it must be set before the
 * view is created. A tap waits 250 ms, calls the listener, then pops the back stack and removes
 * this fragment.
 */
package com.cs.glive.activity.fragment;

import android.os.Build;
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
import com.cs.glive.view.LetterListView;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.effect.RippleLinearLayout;
import com.gau.go.gostaticsdk.util.DisplayUtil;

import java.util.ArrayList;

public class CountryListFragment extends Fragment {

  /**
   * Read when countries are loaded, when rows are built and when a row is clicked; changing it
   * after the view exists leaves existing holders without a code column while the click handler
   * still reads one.
   */
  public boolean showCode = true;

  public void setShowCode(boolean showCode) {
    this.showCode = showCode;
  }

  /**
   * One list entry: label is what the row shows, code is filled only when showCode is true, and
   * tag only when it is false.
   */
  public class Country {

    String code;
    String tag;

    public String label;
  }

  public interface OnCountrySelectedListener {

    void onCountrySelected(String name, String code);
  }

  /**
   * May stay null, in which case a tap only closes the fragment.
   */
  private OnCountrySelectedListener listener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_country_list, container, false);

    // Must run before setupAdapter and the letter index, because both read countries and it is
    // null before the first load.
    loadCountries();

    NormalHeadLayout normalHeadLayout = view.findViewById(R.id.head_layout);
    // The header click closes the list without reporting a selection, using the same
    // pop-and-remove steps as a row tap.
    normalHeadLayout.setNormalHeadOnClickListener(new NormalHeadLayout.OnNormalHeadClickListener() {
      @Override
      public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        getActivity().getSupportFragmentManager().popBackStack();
        getFragmentManager().beginTransaction().remove(CountryListFragment.this).commit();
      }
    });

    RecyclerView recyclerView = view.findViewById(R.id.recycleview);

    final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(container.getContext());
    recyclerView.setLayoutManager(linearLayoutManager);

    setupAdapter(recyclerView);

    LetterListView letter_list = view.findViewById(R.id.letter_list);
    // The letter index gets this very list instance, which is the one the adapter also reads.
    letter_list.setData(recyclerView, countries);

    return view;
  }

  private void setupAdapter(RecyclerView recyclerView) {
    recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LinearLayout root = new RippleLinearLayout(parent.getContext());
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        // Both the absolute and the relative start padding are set to 16 dp, so the inset holds in
        // left-to-right and right-to-left layouts.
        root.setPadding(DisplayUtil.dpToPx(16F), 0, 0, 0);
        RtlHelper.setPaddingRelativeCompat(root, DisplayUtil.dpToPx(16F), 0, 0, 0);
        root.setLayoutParams(
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(56F)));

        TextView name = new TextView(parent.getContext());
        name.setId(R.id.name);
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F);
        name.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
        root.addView(name);

        // The separator and code column exist only in code mode; the holder finds the column by
        // R.id.column, so this branch and the holder's lookup must agree.
        if (showCode) {
          TextView splitTextView = new TextView(parent.getContext());
          splitTextView.setText("/");
          LinearLayout.LayoutParams linearLayouerLayoutParm = new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          linearLayouerLayoutParm
              .setMargins(DisplayUtil.dpToPx(4F), 0, DisplayUtil.dpToPx(4F), 0);
          RtlHelper.setMarginStartCompat(linearLayouerLayoutParm, DisplayUtil.dpToPx(4F));
          RtlHelper.setMarginEndCompat(linearLayouerLayoutParm, DisplayUtil.dpToPx(4F));
          splitTextView.setLayoutParams(linearLayouerLayoutParm);
          root.addView(splitTextView);

          TextView column = new TextView(parent.getContext());
          column.setId(R.id.column);
          column.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F);
          column.setTextColor(ContextCompat.getColor(getContext(), R.color.colorHighlight));
          if (Build.VERSION.SDK_INT >= 17) {
            column.setTextDirection(3);
          }
          root.addView(column);
        }

        return new CountryViewHolder(root);
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Country country = countries.get(position);

        ((CountryViewHolder) holder).bind(country);
      }

      @Override
      public int getItemCount() {
        return countries.size();
      }
    });
  }

  private class CountryViewHolder extends RecyclerView.ViewHolder {

    private TextView columnView;

    private TextView titleView;

    /**
     * Every row gets one click listener here; the text views are looked up after it is set, and
     * the click reads whatever bind last put into them.
     */
    CountryViewHolder(View itemView) {
      super(itemView);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          // The selection is reported 250 ms after the tap, not straight away.
          v.postDelayed(new Runnable() {
            @Override
            public void run() {
              if (listener != null) {
                // In code mode the listener gets the shown name and code; otherwise it gets the
                // shown label and the tag stored on the title view by bind.
                if (showCode) {
                  listener.onCountrySelected(titleView.getText().toString(),
                      columnView.getText().toString());
                } else {
                  listener.onCountrySelected(titleView.getText().toString(),
                      titleView.getTag(R.id.tag).toString());
                }
              }

              // The delayed task can run after the fragment has left its activity, so it stops
              // here instead of touching a missing fragment manager.
              if (getActivity() == null) {
                return;
              }

              getActivity().getSupportFragmentManager().popBackStack();
              getFragmentManager().beginTransaction().remove(CountryListFragment.this).commit();
            }
          }, 250L);
        }
      });

      titleView = itemView.findViewById(R.id.name);
      if (showCode) {
        columnView = itemView.findViewById(R.id.column);
      }
    }


    public void bind(Country country) {
      titleView.setText(country.label);
      // columnView is null when the row was built without a code column.
      if (columnView != null) {
        columnView.setText(country.code);
      }
      // The tag is set on the title view so the click handler can read the country's first field
      // back.
      if (!showCode) {
        titleView.setTag(R.id.tag, country.tag);
      }
    }
  }

  private ArrayList<Country> countries;

  private void loadCountries() {
    // Reuses the list on a second onCreateView, so the adapter and letter index keep sharing one
    // instance.
    if (countries == null) {
      countries = new ArrayList<>();
    } else {
      countries.clear();
    }
    if (showCode) {
      String[] countryList = getResources().getStringArray(R.array.country_code_list_en);
      for (String item : countryList) {
        // Each entry is split on '*': with code shown, "A*B" gives label A and code B; otherwise
        // label B and tag A. An entry without '*' makes info[1] throw
        // ArrayIndexOutOfBoundsException.
        String[] info = item.split("\\*");
        String name = info[0];
        String code = info[1];

        Country country = new Country();
        country.label = name;
        country.code = code;
        countries.add(country);
      }
    } else {
      String[] countryList = getResources().getStringArray(R.array.countryList_en);
      for (String item : countryList) {
        String[] info = item.split("\\*");
        String name = info[0];
        String code = info[1];

        Country country = new Country();
        country.label = code;
        country.tag = name;
        countries.add(country);
      }
    }
  }

  public void setCountrySelectedListener(OnCountrySelectedListener listener) {
    this.listener = listener;
  }
}
