/*
 * Shows a paged list of a trade account's past orders for a date range and category, loaded from
 * the history endpoint and shown with pull-to-refresh and load-more. onCreate reads the filter
 * from the arguments. onCreateView inflates the layout through the FragmentAspectj analytics
 * aspect. onActivityCreated then finds the views, wires the adapters and requests page 1. The page
 * field is shared by refresh, load-more, reloadOrders and the request callbacks: refresh and
 * reload reset it to 1, load-more increments it, a failed later page rolls it back, and responses
 * for a page that is no longer current are dropped. Pending requests on apiRequest are ended in
 * onDestroyView.
 */
package com.lorneza.app.fragment.trade;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.OrderHistoryAdapter;
import com.lorneza.app.fragment.quote.StockDetailsFragment;
import com.lorneza.app.model.trade.Order;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.PromptView;
import com.lorneza.app.view.listview.LoadMoreAdapter;
import com.lorneza.app.view.listview.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

public class OrderHistoryListFragment extends BaseContentFragment {
    /**
     * Sent as the page size and compared in showOrders: a response of exactly 10 orders turns
     * load-more on, and 9 turns it off, so a final page of exactly 10 still allows one more load.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Picks the history empty text and analytics label; any other category, null included, gets
     * the deal variants, while findViews and the detail label test for "1" instead.
     */
    private static final String CATEGORY_HISTORY = "0";

    private ViewStub viewStubHeader;
    private PromptView promptView;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private LoadMoreAdapter<Order> loadMoreAdapter;

    private RxApiRequest apiRequest;
    private AccountManager userManager;

    private OrderHistoryAdapter adapter;
    private BaseTheme theme;

    /**
     * One-based page number; requestOrders copies it so callbacks can tell whether their response
     * is still the current page.
     */
    private int page = 1;
    private String category;
    private String fromDate;
    private String toDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        userManager = AccountManager.getInstance(getContext());
        theme = ThemeFactory.instance().getDefaultTheme();
        // Without arguments, category and both dates stay null and are passed to the request as
        // they are.
        if (getArguments() != null) {
            category = getArguments().getString("category");
            toDate = getArguments().getString("mToDate");
            fromDate = getArguments().getString("mFromDate");
        }
    }

    /**
     * The "= null" initializer runs before the static block below because it comes first in the
     * text; if the block were moved above it, this field would be reset to null after being set.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("OrderHistoryListFragment.java", OrderHistoryListFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.OrderHistoryListFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 76);
    }

    /**
     * Body that the aspect's closure runs: it calls the superclass onCreateView and ignores its
     * result, then inflates fragment_list_refresh with attachToRoot false, leaving the attaching
     * to the fragment framework.
     */
    static final View inflateFragmentView(OrderHistoryListFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_list_refresh, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into inflateFragmentView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new OrderHistoryListViewJoinPoint(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Gives the static inflateFragmentView access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews must come before initViews, which uses listView and refreshLayout, and
        // initViews before initData, whose response is shown through the adapters it creates.
        View rooView = getView();
        findViews(rooView);
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View rootView) {
        promptView = (PromptView) rootView.findViewById(R.id.promptView);
        listView = (ListView) rootView.findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        viewStubHeader = (ViewStub) rootView.findViewById(R.id.viewStub_header);

        // The header layout must be set before inflate, and a ViewStub inflates only once, so this
        // runs once per created view.
        if (TextUtils.equals(category, "1")) {
            viewStubHeader.setLayoutResource(R.layout.layout_header_order_deal);
        } else {
            viewStubHeader.setLayoutResource(R.layout.layout_header_order_history);
        }
        viewStubHeader.inflate();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        adapter = new OrderHistoryAdapter(getContext(), theme, true);
        adapter.setMode(category);
        adapter.setListener(new OrderHistoryAdapter.OrderActionListener() {
            @Override
            public void onItemClick(int positon) {
                // A plain row tap toggles that row's selection, while the detail and quote actions
                // navigate away.
                adapter.invertSelected(positon);
            }

            @Override
            public void onDetailClick(int positon) {
                // The item comes through the LoadMoreAdapter set on the list; the null check skips
                // positions that yield no order.
                Order order = (Order) listView.getItemAtPosition(positon);
                if (order != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderNo", order.getOrder_no());
                    // The entrance label uses the same "1" test as the header choice.
                    bundle.putString("OrderDetailEntrance", TextUtils.equals(category, "1") ?
                            getString(R.string.trade_order_history_tab_deal) :
                            getString(R.string.trade_order_history_tab));
                    replaceParentFragment(OrderDetailsFragment.class, "OrderDetailsFragment", bundle);
                }
            }

            @Override
            public void onQuoteClick(int positon) {
                Order order = (Order) listView.getItemAtPosition(positon);
                if (order != null) {
                    // Copies only the identifying fields of the order (name, market, exchange,
                    // symbol, ei) into a new Stock for the details screen.
                    Stock stock = new Stock();
                    stock.setName(order.getName());
                    stock.setMarket(order.getMarket());
                    stock.setExchange(order.getExchange());
                    stock.setSymbol(order.getSymbol());
                    stock.setEi(order.getEi());

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("stock", stock);
                    replaceParentFragment(StockDetailsFragment.class, "StockDetailsFragment", bundle);
                }
            }
        });
        // The list shows the wrapper, so rows are added through loadMoreAdapter.addMoreData and
        // reset through adapter.clear.
        loadMoreAdapter = new LoadMoreAdapter<>(adapter);
        loadMoreAdapter.setAbsListView(listView);
        loadMoreAdapter.setIsPullMode(true);
        listView.setAdapter(loadMoreAdapter);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // Starting again at page 1 makes showOrders replace the rows instead of appending
                // to them.
                page = 1;
                requestOrders(fromDate, toDate, category);
            }
        });
        loadMoreAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The increment happens before the request; onFailure undoes it if that page is
                // still current.
                page++;
                requestOrders(fromDate, toDate, category);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        page = 1;
        requestOrders(fromDate, toDate, category);
    }

    private void showOrders(List<Order> orders) {
        if (page == 1) {
            // An empty or null first page shows the empty prompt without clearing the adapter.
            if (orders == null || orders.isEmpty()) {
                int emptyText = CATEGORY_HISTORY.equals(category) ?
                        R.string.trade_order_empty_history :
                        R.string.trade_order_empty_history_deal;
                promptView.showPrompt(emptyText, getAttrTypedValue(R.attr.emptyOrderDrawable).resourceId);
            } else {
                // Clearing first makes a refresh or reload replace the old rows.
                adapter.clear();
                loadMoreAdapter.addMoreData(orders);
                promptView.showContent();
            }
        } else {
            loadMoreAdapter.addMoreData(orders);
            promptView.showContent();
        }
        // Called on every successful result, whether or not a pull-to-refresh started it.
        refreshLayout.finishRefresh(true);
        // For example, a page of 10 orders sets hasMore to true, while 7 orders or a null list set
        // it to false.
        if (orders != null && orders.size() == PAGE_SIZE) {
            loadMoreAdapter.setHasMore(true);
        } else {
            loadMoreAdapter.setHasMore(false);
        }
    }

    /**
     * Replaces the filter and restarts at page 1; the rows already shown stay until the new first
     * page arrives.
     */
    public void reloadOrders(String mFromDate, String mToDate, String category) {
        this.fromDate = mFromDate;
        this.toDate = mToDate;
        this.category = category;
        this.page = 1;

        requestOrders(fromDate, toDate, category);
    }

    private void requestOrders(String from, String rumor_end, String category) {
        // Example: page 2 is loading, then a pull-to-refresh sets page to 1; when page 2 answers,
        // 2 differs from 1, so its orders are ignored.
        final int requestedPage = page;
        apiRequest.subscriber(apiRequest.api(UrlConfig.getServerUrl(userManager.getBrokerType()),
                ApiService.class, false).historyOrder(userManager.getToken(), userManager.getTradeToken(),
                from, rumor_end, category, page, PAGE_SIZE), "list", true, new OnDataLoader<List<Order>>() {
            @Override
            public void onStart() {
                Log.d("historyOrder onStart");
                // The full loading prompt is shown only for a first page, judged by the page field
                // at the time the request starts.
                if (isEnable() && page == 1) {
                    promptView.showLoading();
                }
            }

            @Override
            public void onSuccess(List<Order> orders) {
                Log.d("historyOrder onSuccess");
                // Results are applied only when isEnable() is true and page still equals the page
                // this request asked for.
                if (isEnable() && requestedPage == page) {
                    showOrders(orders);
                }
            }

            @Override
            public void onFailure(String code, String arg) {
                Log.d(TAG, "historyOrder onFailure code:" + code + "," + arg);
                // Example: if loading page 3 fails while page is still 3, page goes back to 2, so
                // the next load-more asks for 3 again; page 1 is never lowered.
                if (requestedPage == page && page > 1) {
                    page--;
                }
                if (isEnable()) {
                    refreshLayout.finishRefresh(false);
                    promptView.showPrompt(arg);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Ends the subscriptions made on apiRequest before the superclass tears down the view.
        apiRequest.unAllSubscription();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a return to the screen while this tab is already visible; setUserVisibleHint
        // covers switching to the tab.
        if (getUserVisibleHint()) {
            trackHistoryView();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Read before the super call, which stores the new value.
        boolean wasVisibleToUser = getUserVisibleHint();

        super.setUserVisibleHint(isVisibleToUser);

        // Tracks only on a change from hidden to visible, so repeated true hints log a single
        // view.
        if (wasVisibleToUser != isVisibleToUser && isVisibleToUser) {
            trackHistoryView();
        }
    }

    private void trackHistoryView() {
        if (isEnable()) {
            // The label follows the same CATEGORY_HISTORY test as the empty text in showOrders.
            AnalyticsProvider.getInstance().track2("see_history",
                    EventConstants.tradeAccountClickDetail(userManager.getTradeAccount(), getString(CATEGORY_HISTORY.equals(category) ?
                            R.string.trade_order_history_tab : R.string.trade_order_history_tab_deal)));
        }
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    /**
     * No fragment is given as the up-navigation target.
     */
    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }
}
