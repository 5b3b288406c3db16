/*
 * Exercises two list adapters through their public create, bind and type calls, with no
 * RecyclerView attached. Each test creates holders for chosen positions with onCreateViewHolder on
 * a bare FrameLayout, binds them, and then reads back view types, counts and side effects. The
 * first test drives a BaseLiveAdapter subclass whose own item hooks do nothing, so only the
 * built-in title and loading rows come into play. The second drives a FooterListAdapter and
 * records which data items reach bindItem.
 */
package com.cs.glive.app.live.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cs.glive.app.live.holder.TitleHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseLiveAdapterTest {

    /**
     * Shared parent handed to onCreateViewHolder; it supplies the context for the new views and is
     * never laid out.
     */
    private final ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());

    @Test
    public void aBoundLoadingRowAsksForTheNextPageAndATitleRowShowsItsText() {
        // Both hooks return stub values because the list holds only the built-in title and loading
        // rows.
        BaseLiveAdapter adapter = new BaseLiveAdapter() {
            @Override
            public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int type) {
                return null;
            }

            @Override
            public boolean bindItem(RecyclerView.ViewHolder holder, ListItem item, int position) {
                return false;
            }
        };
        List<BaseLiveAdapter.ListItem> items = new ArrayList<>();
        items.add(BaseLiveAdapter.createTitleItem("Popular"));
        items.add(BaseLiveAdapter.createLoadingItem());
        adapter.setItems(items);
        final int[] pagesAsked = {0};
        // The count lives in a one-element array because a lambda can capture only effectively
        // final locals.
        adapter.setLoadListener(position -> pagesAsked[0]++);

        RecyclerView.ViewHolder title = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(title, 0);
        RecyclerView.ViewHolder loading = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        // Binding the loading row at position 1 is expected to ask the load listener for the next
        // page exactly once.
        adapter.onBindViewHolder(loading, 1);

        assertEquals("Popular", ((TitleHolder) title).titleView.getText().toString());
        assertEquals(1, pagesAsked[0]);
        assertTrue(adapter.isLoadingItem(1));
        // Position 2 is past the two items, and the adapter is expected to answer -1 for it rather
        // than throw.
        assertEquals(-1, adapter.getItemViewType(2));
    }

    @Test
    public void aFooterListEndsInALoadingRowWhileMoreCanComeAndInANoMoreRowAfterTheLastPage() {
        final List<String> bound = new ArrayList<>();
        FooterListAdapter<String, RecyclerView.ViewHolder> adapter = new FooterListAdapter<String, RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }

            @Override
            public void bindItem(RecyclerView.ViewHolder holder, String item, int position) {
                bound.add(item);
            }
        };

        // true means more pages can come, so the two items are followed by a loading row, giving a
        // count of 3.
        adapter.setItems(Arrays.asList("first", "second"), true);
        assertEquals(3, adapter.getItemCount());
        // Position 1 is still a data row here; -100 is the type the test expects for data rows.
        assertEquals(-100, adapter.getItemViewType(1));
        assertTrue(adapter.isLoadingItem(2));

        // false marks the last page: "third" replaces the earlier items (count 2, not 4), and the
        // footer becomes the no-more row of type 1003.
        adapter.setItems(Arrays.asList("third"), false);
        assertEquals(2, adapter.getItemCount());
        assertEquals(1003, adapter.getItemViewType(1));
        adapter.onBindViewHolder(adapter.onCreateViewHolder(parent, adapter.getItemViewType(0)), 0);
        // Only position 0 was bound, so bound holds just "third"; the items of the earlier call
        // were never bound.
        assertEquals(Arrays.asList("third"), bound);
    }
}
