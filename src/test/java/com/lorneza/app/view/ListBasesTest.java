/*
 * Drives the list and recycler adapter bases as their screens do, through small text adapters
 * built on BaseAdapter and BaseRecyclerAdapter. LoadMoreAdapter and LoadMoreRecyclerAdapter wrap
 * an inner adapter, add a footer row while more pages remain, and call their listener once per
 * page until data arrives. HeaderAndFooterWrapper places header rows before the inner rows, and
 * BaseAdapter keeps a per-row selection. Each test builds its own adapters and views.
 */
package com.lorneza.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneza.app.view.listview.BaseAdapter;
import com.lorneza.app.view.listview.LoadMoreAdapter;
import com.lorneza.app.view.listview.OnLoadMoreListener;
import com.lorneza.app.view.recyleview.BaseRecyclerAdapter;
import com.lorneza.app.view.recyleview.BaseViewHolder;
import com.lorneza.app.view.recyleview.HeaderAndFooterWrapper;
import com.lorneza.app.view.recyleview.LoadMoreRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Paging, header rows and selection of the list bases, driven as the list screens drive them. */
@RunWith(RobolectricTestRunner.class)
public class ListBasesTest {

    /**
     * Robolectric's application is the context for every adapter and view here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A list adapter of texts, like the message adapters. */
    private static class TextAdapter extends BaseAdapter<String> {
        TextAdapter(Application app) {
            super(app);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a passed-in TextView and creates one only when none is given.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            view.setText(getItem(position));
            return view;
        }
    }

    /** A recycler adapter of texts, like the news adapters. */
    private static class TextRecyclerAdapter extends BaseRecyclerAdapter<String> {
        TextRecyclerAdapter(Application app) {
            super(app);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are bare TextViews, so binding can cast itemView and set the item's text.
            return new BaseViewHolder(new TextView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(getItem(position));
        }
    }

    /**
     * Names rows from the given start upward, so page(10, 3) gives row 10 to row 12 and pages can
     * be told apart after appending.
     */
    private static List<String> page(int from, int count) {
        List<String> items = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            items.add("row " + i);
        }
        return items;
    }

    @Test
    public void listLoadsTheNextPageWhenItsFooterComesIntoView() {
        final TextAdapter adapter = new TextAdapter(app);
        final LoadMoreAdapter<String> loadMoreAdapter = new LoadMoreAdapter<>(adapter);
        ListView listView = new ListView(app);
        loadMoreAdapter.setAbsListView(listView);
        loadMoreAdapter.setIsPullMode(true);
        listView.setAdapter(loadMoreAdapter);
        // A one-element array lets the anonymous listener count calls, since it can only capture
        // effectively final locals.
        final int[] calls = {0};
        loadMoreAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                calls[0]++;
            }
        });

        // First page, full: a footer row follows the ten rows.
        adapter.clear();
        loadMoreAdapter.addMoreData(page(0, 10));
        loadMoreAdapter.setHasMore(true);
        // Ten data rows plus the footer. The footer position has no item, so getItemAtPosition(10)
        // is null.
        assertEquals(11, listView.getAdapter().getCount());
        assertEquals("row 3", listView.getItemAtPosition(3));
        assertNull(listView.getItemAtPosition(10));

        // Scrolling to the last row asks once, however often the scroll repeats while loading.
        loadMoreAdapter.onScroll(listView, 5, 6, 11);
        loadMoreAdapter.onScroll(listView, 5, 6, 11);
        assertEquals(1, calls[0]);
        assertTrue(loadMoreAdapter.isLoading());

        // A short second page ends paging: no footer, no more requests.
        loadMoreAdapter.addMoreData(page(10, 3));
        loadMoreAdapter.setHasMore(false);
        // Ten rows plus three appended, with the footer gone. Reaching the end again (7 + 6 = 13)
        // no longer calls the listener.
        assertEquals(13, listView.getAdapter().getCount());
        loadMoreAdapter.onScroll(listView, 7, 6, 13);
        assertEquals(1, calls[0]);
    }

    @Test
    public void recyclerAddDataReplacesAndLoadMoreIsGuarded() {
        TextRecyclerAdapter adapter = new TextRecyclerAdapter(app);
        LoadMoreRecyclerAdapter<String> loadMoreAdapter = new LoadMoreRecyclerAdapter<>(adapter);
        RecyclerView recyclerView = new RecyclerView(app);
        recyclerView.setLayoutManager(new LinearLayoutManager(app));
        loadMoreAdapter.setIsPullMode(true);
        loadMoreAdapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(loadMoreAdapter);
        final int[] calls = {0};
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                calls[0]++;
            }
        });

        // addData fills the inner adapter, and setHasMore(true) adds the footer, giving 11.
        loadMoreAdapter.addData(page(0, 10));
        loadMoreAdapter.setHasMore(true);
        assertEquals(11, loadMoreAdapter.getItemCount());

        // As StockNewsFragment.loadMoreNews: only in pull mode, with more pages, when idle.
        loadMoreAdapter.loadMore();
        loadMoreAdapter.loadMore();
        assertEquals(1, calls[0]);

        // addMoreData appends to the inner adapter and ends the loading state.
        loadMoreAdapter.addMoreData(page(10, 10));
        assertFalse(loadMoreAdapter.isLoading());
        assertEquals(20, adapter.getItemCount());

        // A refreshed first page replaces the rows.
        loadMoreAdapter.addData(page(100, 2));
        loadMoreAdapter.setHasMore(false);
        assertEquals(2, loadMoreAdapter.getItemCount());
        assertEquals("row 100", adapter.getItem(0));
        // With hasMore false, loadMore does not call the listener, so the count stays at 1.
        loadMoreAdapter.loadMore();
        assertEquals(1, calls[0]);
    }

    @Test
    public void wrapperPutsTheHeaderFirstAndBindsRowsAtTheirOwnPositions() {
        TextRecyclerAdapter adapter = new TextRecyclerAdapter(app);
        adapter.clearAddAll(Arrays.asList("a", "b", "c"));
        HeaderAndFooterWrapper<String> wrapper = new HeaderAndFooterWrapper<>(adapter);
        View header = new View(app);
        wrapper.addHeaderView(header);
        // The header shifts every inner row down one: 1 header plus 3 rows gives 4.
        assertEquals(1, wrapper.getHeadersCount());
        assertEquals(4, wrapper.getItemCount());

        FrameLayout parent = new FrameLayout(app);
        // The view type at position 0 is the header's, and the holder created for it holds the
        // very header view that was added.
        RecyclerView.ViewHolder headerHolder = wrapper.onCreateViewHolder(parent, wrapper.getItemViewType(0));
        assertSame(header, headerHolder.itemView);
        RecyclerView.ViewHolder rowHolder = wrapper.onCreateViewHolder(parent, wrapper.getItemViewType(2));
        // Wrapper position 2 is inner position 1 once the header is taken off, so the row shows b.
        wrapper.onBindViewHolder(rowHolder, 2);
        assertEquals("b", ((TextView) rowHolder.itemView).getText().toString());

        // Change notices of the wrapped adapter reach the wrapper's observers as given.
        final int[] changed = {-1};
        wrapper.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changed[0] = positionStart;
            }
        });
        // The inner position 2 reaches the observer as 2, without the header count added.
        adapter.notifyItemChanged(2);
        assertEquals(2, changed[0]);
    }

    @Test
    public void selectionTogglesOneRowAndSingleSelectedKeepsOne() {
        TextAdapter adapter = new TextAdapter(app);
        adapter.addAll(Arrays.asList("a", "b", "c"));

        // A tap toggles its row and keeps the others (MultiChoiceView, the order lists' rows).
        adapter.invertSelected(0);
        // Each invertSelected flips only its own index. getSelected then returns a and b, and
        // getItemViewSelectType gives 1 for a selected row.
        adapter.invertSelected(1);
        assertEquals(Arrays.asList("a", "b"), adapter.getSelected());
        assertEquals(1, adapter.getItemViewSelectType(1));
        adapter.invertSelected(1);
        assertEquals(Arrays.asList("a"), adapter.getSelected());

        // singleSelected keeps only its row, in selected mode too (TradeFragment's broker list).
        adapter.setSelectedMode(true);
        // singleSelected leaves only index 2 selected, even after setSelectedMode(true).
        adapter.singleSelected(2);
        assertEquals(Arrays.asList("c"), adapter.getSelected());
        adapter.selectAll();
        assertTrue(adapter.isSelectAll());
        // From all selected, invertAll turns every row off.
        adapter.invertAll();
        assertTrue(adapter.getSelected().isEmpty());

        // Moving a row: removal drops its selection, and it is reapplied at the new index.
        adapter.selected(2);
        // Removing c drops its selection, so the flag is read before the move in order to reapply
        // it at index 0.
        boolean wasSelected = adapter.getItemSelected(2);
        adapter.remove("c");
        adapter.add(0, "c");
        assertFalse(adapter.getItemSelected(0));
        if (wasSelected) {
            adapter.selected(0);
        }
        assertTrue(adapter.getItemSelected(0));
    }
}
