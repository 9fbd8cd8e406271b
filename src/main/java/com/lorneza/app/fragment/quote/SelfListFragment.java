/*
 * Shows the signed-in user's watchlist as a stock list whose columns scroll sideways together,
 * filtered by a market tab and sortable by header column. loadStocks reads the list from
 * StockService through taskQueue, shows it, then calls fetchOptionalList; a server result is
 * written back by saveStocksToDb and read again, and each read goes through filterByExchange into
 * updateViews. updateViews refreshes the adapter and the sort, then subscribeQuotes registers live
 * quote requests whose callbacks redraw single rows. The full list lives in stocks and the adapter
 * shows the filtered list; pin, unpin and delete change both and send the change to the server.
 * Quote subscriptions follow the lifecycle: added to QuoteBridge in onStart, started and stopped
 * on resume, pause and hidden changes, released in onStop.
 */
package com.lorneza.app.fragment.quote;

import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.cache.StockService;
import com.lorneza.app.core.RxTaskManager;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.MarketsFragment;
import com.lorneza.app.fragment.adapter.MarketListAdapter;
import com.lorneza.app.fragment.adapter.SelfListAdapter;
import com.lorneza.app.model.quote.Market;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.ConnectionListener;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.quote2.QuoteSubscriber;
import com.lorneza.app.stock.quote2.ReceiveListener;
import com.lorneza.app.util.AssetsUtils;
import com.lorneza.app.util.QuoteSorter;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.util.ViewUtils;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.CommonPopupWindow;
import com.lorneza.app.view.MyHorizontalScrollView;
import com.lorneza.app.view.PromptView;
import com.lorneza.app.view.highlight.HighLight;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.BaseNavigationFragmentActivity;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.service.event.ObserverManager;
import mobi.brisatia.mobile.service.event.Subscribe;

public class SelfListFragment extends BaseContentFragment implements ConnectionListener {

    /**
     * Sort keys handed to QuoteSorter. sortKey holds one of these, or "" before any header is
     * clicked, and updateSortArrows uses it to pick the header whose arrow is set.
     */
    private static final String KEY_CHANGE = "change";
    private static final String KEY_RATE = "rate";
    private static final String KEY_VOLUME = "volume";
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_VALUE = "value";
    /**
     * Switches between the loading state and the content; loadStocks shows loading, and
     * updateViews and the network callbacks show the content.
     */
    private PromptView promptView;
    private MarketListAdapter marketTabAdapter;
    /**
     * The whole watchlist for the current user, before filtering. It is null until the first
     * database read finishes. Pin, unpin and delete edit it in place, and updateEditMenu hides the
     * edit menu while it is null or empty.
     */
    private List<Stock> stocks;
    /**
     * Exchange from the "destTab" argument. initViews prefers it over the saved "self_tab" value
     * when choosing the first market tab.
     */
    private String initialTab;
    private View noticeView;

    private ListView listView;

    private MyHorizontalScrollView horizontalScrollView;
    private TextView stockNameView, rateView, changeView, volumeView, amountView, valueView;
    private ImageView rateArrowView;
    private SmartRefreshLayout refreshLayout;

    private View footerView, emptyView;
    private ImageView emptyAddView;
    private AutofitTextView recommendTextView;
    private SelfListAdapter stockAdapter;

    /**
     * 0 means no column sort, 1 and 2 the two directions. A click on the selected header steps it
     * 0 to 1 to 2 and back to 0 through "% 3", and the same value is used as the level of that
     * header's arrow drawable.
     */
    private int sortMode = 0;
    private String sortKey = "";
    /**
     * Last touch-down x, written by the list touch listener and by the adapter's row callback.
     * showLongPressMenu reads it to place the popup and then overwrites it with the popup offset.
     */
    private int touchX;
    /**
     * At most one long-press popup is kept; dismissLongPressMenu closes the old one before a new
     * one is built.
     */
    private PopupWindow longPressPopup;
    private AccountManager userSession;
    private RxApiRequest apiRequest;
    /**
     * Runs the database reads and writes through loader and consumer callbacks; its subscriptions
     * are cleared in onDestroyView.
     */
    private RxTaskManager taskQueue;
    private StockService stockDao;
    /**
     * Holds every quote request for the rows shown. subscribeQuotes clears and refills it, and the
     * lifecycle methods start, stop and release it.
     */
    private QuoteSubscriber quoteSubscriber;
    /**
     * The guide overlay. Once it is built it is not built again by this fragment instance, even
     * after it is removed.
     */
    private HighLight guideHighLight;

    private ObserverManager observerManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helpers created here are used by initViews and the lifecycle methods, so this must
        // run before onActivityCreated.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A destination exchange passed in by the caller; it wins over the saved tab in
            // initViews.
            initialTab = getArguments().getString("destTab");
            Log.e(TAG,"mCurTab:"+ initialTab);
        }
        apiRequest = new RxApiRequest();
        userSession = AccountManager.getInstance(getContext());
        stockDao = new StockService(getContext());
        observerManager = (ObserverManager) getAppService("ObserverManager");
        stockAdapter = new SelfListAdapter(getContext());
        quoteSubscriber = new QuoteSubscriber(TAG);
        taskQueue = new RxTaskManager();
    }

    /**
     * Join-point descriptor for onCreateView, built once by initStaticParts when the class loads
     * and reused on each onCreateView call.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("SelfListFragment.java", SelfListFragment.class);
        // The argument type list and the argument name list must match onCreateView's parameters
        // in order, because the aspect reports the call with them.
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.SelfListFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 138);
    }

    /**
     * The real view creation, which the closure runs when the aspect lets the call proceed. The
     * superclass onCreateView runs for its side effects and its result is discarded.
     */
    static final View onCreateViewBody(SelfListFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_list_self, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into onCreateViewBody with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // The closure, linked to the join point, goes to FragmentAspectj, which runs its
            // advice around onCreateViewBody and returns the inflated view, cast back to View
            // here.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new SelfListFragmentCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Gives the static onCreateViewBody access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews must run before initViews, because initViews uses every view field that
        // findViews sets.
        findViews(getView());
        initViews(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Drops rows left from an earlier view. The next updateViews then sees a size mismatch and
        // fills the adapter again; with an empty new list both sizes are zero and nothing changes.
        if (stockAdapter != null) {
            stockAdapter.clear();
        }
    }

    @Override
    protected void findViews(View view) {
        // Inflates two ViewStubs, the header row and the empty state. A ViewStub leaves the layout
        // once inflated, so this can run only once per fragment view; a second call would get null
        // for the stubs.
        promptView = (PromptView) view.findViewById(R.id.promptView);
        listView = (ListView) view.findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        ViewStub viewStub = (ViewStub) view.findViewById(R.id.viewStub);
        viewStub.setLayoutResource(R.layout.layout_self_list_header_stock);
        viewStub.inflate();
        noticeView = view.findViewById(R.id.layout_notice_view);
        // The footer has no parent yet; initViews adds it to the list and updateViews shows or
        // hides it.
        footerView = ViewGroup.inflate(getContext(), R.layout.layout_footer_self, null);
        horizontalScrollView = (MyHorizontalScrollView) view.findViewById(R.id.layout_scroll);
        stockNameView = (TextView) view.findViewById(R.id.text_header_stock_name);
        rateView = (TextView) view.findViewById(R.id.text_header_stock_rate);
        rateArrowView = (ImageView) view.findViewById(R.id.image_rate_arrow);
        changeView = (TextView) view.findViewById(R.id.text_header_stock_change);
        volumeView = (TextView) view.findViewById(R.id.text_header_stock_volume);
        amountView = (TextView) view.findViewById(R.id.text_header_stock_amount);
        valueView = (TextView) view.findViewById(R.id.text_header_stock_value);
        ViewStub emptyStub = (ViewStub) view.findViewById(R.id.viewStub_listViewEmpty);
        emptyStub.setLayoutResource(R.layout.layout_listview_empty);
        emptyView = emptyStub.inflate();
        // The empty state stays hidden until updateViews receives an empty list.
        emptyView.setVisibility(View.GONE);
        emptyAddView = (ImageView) view.findViewById(R.id.image_listview_empty_add);
        recommendTextView = (AutofitTextView) view.findViewById(R.id.text_see_recoment_tab);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Chooses the starting tab: destTab if given, else the exchange saved under "self_tab",
        // else index 0. For example, with no destTab and a saved "HKEX" that matches no tab,
        // getSelectedMarket() is null and index 0 is chosen. Later code calls
        // getSelectedMarket().getExchange() with no null check, so a selection must exist after
        // this block.
        marketTabAdapter = new MarketListAdapter(getContext(), AssetsUtils.loadSelfTabs(getContext()));
        marketTabAdapter.setSelectedMode(true);
        if (!TextUtils.isEmpty(initialTab)) {
            marketTabAdapter.selectByExchange(initialTab);
        } else {
            marketTabAdapter.selectByExchange(getSession().getString("self_tab", ""));
        }
        if (marketTabAdapter.getSelectedMarket() == null) {
            marketTabAdapter.singleSelected(0);
        }

        stockAdapter.applyItemWidth(findViewById(R.id.text_header_stock_price));
        stockAdapter.applyItemWidth(findViewById(R.id.layout_header_stock_rate));
        horizontalScrollView.setTag("title");
        // The adapter keeps a set of scroll views and moves them together in scrollAllTo.
        // updateViews clears that set and registers the header again, so the header must be
        // re-added after each clearScrollViews.
        stockAdapter.registerScrollView(horizontalScrollView);
        // Row views report touches, clicks and long clicks here as well as through the ListView
        // listeners below, and both paths end in the same methods.
        stockAdapter.setListener(new SelfListAdapter.OnStockActionListener() {
            @Override
            public void onTouchDown(int x) {
                touchX = x;
            }

            @Override
            public void onItemClick(View v, int position) {
                openStockDetails(position);
            }

            @Override
            public void onItemLongClick(View v, int position) {
                // The footer sits at index items.size() in the ListView, so this check keeps a
                // long press on it from reaching getItem. With three stocks, position 3 is the
                // footer and is skipped.
                if(position < stockAdapter.getItems().size()){
                    showLongPressMenu(v, stockAdapter.getItem(position));
                }
            }
        });
        // Posted so the scroll offset is read after layout; the arrow beside the rate header is
        // visible only when the header is scrolled fully left.
        rateArrowView.post(new Runnable() {
            @Override
            public void run() {
                rateArrowView.setVisibility(horizontalScrollView.getScrollX() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        horizontalScrollView.setOnScrollChangedLinstener(new MyHorizontalScrollView.OnScrollChangedLinstener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
                // The header's scroll position drives every registered row, and the arrow hides as
                // soon as scrollX is not 0.
                rateArrowView.setVisibility(scrollX == 0 ? View.VISIBLE : View.GONE);
                stockAdapter.scrollAllTo(scrollX, scrollY);
            }
        });

        // addFooterView is called before setAdapter, which older Android versions require for a
        // footer to be shown.
        listView.addFooterView(footerView);
        listView.setAdapter(stockAdapter);
        listView.setFooterDividersEnabled(false);
        // Returns false so the touch still reaches click and long-click handling; it only records
        // where the finger went down.
        listView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = (int) event.getX();
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStockDetails(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(i < stockAdapter.getItems().size()){
                    showLongPressMenu(view, stockAdapter.getItem(i));
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Edit mode is on while the list scrolls. The dyna quote callback in
                // subscribeQuotes does not re-sort while it is on, so rows keep their order under
                // a moving finger.
                stockAdapter.setEditMode(scrollState != SCROLL_STATE_IDLE);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer, the empty-state add button and the prompt view all open
                // SearchFragment in the parent.
                replaceParentFragment(SearchFragment.class, "SearchFragment", null);
            }
        });
        emptyAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceParentFragment(SearchFragment.class, "SearchFragment", null);
            }
        });
        recommendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent is cast to MarketsFragment, so this fragment must be hosted there for
                // the recommend link to work.
                if (isEnable() && getParentFragment() != null) {
                    Bundle args = new Bundle();
                    args.putString("curTab", "RecommendTabFragment");
                    ((MarketsFragment) (getParentFragment())).selectTab("RecommendTabFragment");
                }
            }
        });
        // Sets the arrows from the current sortKey and sortMode, which at first are "" and 0.
        updateSortArrows();

        rateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other headers, rate also steps the cycle when no column has been
                // chosen. First click: 0 to 1 with an event; second: 1 to 2 with an event; third:
                // 2 to 0 with no event. A click coming from another column starts at 1.
                if (TextUtils.isEmpty(sortKey) || TextUtils.equals(sortKey, KEY_RATE)) {
                    sortMode = ++sortMode % 3;
                    if (sortMode == 1) {
                        AnalyticsProvider.getInstance().track2("quotes_feature_change",
                                EventConstants.changeListType("涨幅", "自选列表"));
                    } else if (sortMode == 2) {
                        AnalyticsProvider.getInstance().track2("quotes_feature_change",
                                EventConstants.changeListType("跌幅", "自选列表"));
                    }
                } else {
                    sortMode = 1;
                }

                sortKey = KEY_RATE;
                // All arrows go back to level 0 before this header's arrow is set, so only one
                // header shows a direction.
                resetSortArrows();
                LevelListDrawable drawable = (LevelListDrawable) rateView.getCompoundDrawables()[2];
                drawable.setLevel(sortMode);
                // Sorts the adapter's rows, then setSelection(0) scrolls the list back to the top.
                sortItems(sortKey, sortMode);
                listView.setSelected(true);
                listView.setSelection(0);
            }
        });

        changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts at 1 when switching from another column; clicks on the same column step
                // through 1, 2 and 0. The volume, amount and value headers below follow the same
                // rule with their own keys.
                if (TextUtils.equals(sortKey, KEY_CHANGE)) {
                    sortMode = ++sortMode % 3;
                } else {
                    sortMode = 1;
                }
                sortKey = KEY_CHANGE;
                resetSortArrows();
                LevelListDrawable drawable = (LevelListDrawable) changeView.getCompoundDrawables()[2];
                drawable.setLevel(sortMode);
                sortItems(sortKey, sortMode);
                listView.setSelected(true);
                listView.setSelection(0);
            }
        });
        volumeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.equals(sortKey, KEY_VOLUME)) {
                    sortMode = ++sortMode % 3;
                } else {
                    sortMode = 1;
                }
                sortKey = KEY_VOLUME;
                resetSortArrows();
                LevelListDrawable drawable = (LevelListDrawable) volumeView.getCompoundDrawables()[2];
                drawable.setLevel(sortMode);
                sortItems(sortKey, sortMode);
                listView.setSelected(true);
                listView.setSelection(0);
            }
        });
        amountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.equals(sortKey, KEY_AMOUNT)) {
                    sortMode = ++sortMode % 3;
                } else {
                    sortMode = 1;
                }
                sortKey = KEY_AMOUNT;
                resetSortArrows();
                LevelListDrawable drawable = (LevelListDrawable) amountView.getCompoundDrawables()[2];
                drawable.setLevel(sortMode);
                sortItems(sortKey, sortMode);
                listView.setSelected(true);
                listView.setSelection(0);
            }
        });
        valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.equals(sortKey, KEY_VALUE)) {
                    sortMode = ++sortMode % 3;
                } else {
                    sortMode = 1;
                }
                sortKey = KEY_VALUE;
                resetSortArrows();
                LevelListDrawable drawable = (LevelListDrawable) valueView.getCompoundDrawables()[2];
                drawable.setLevel(sortMode);
                sortItems(sortKey, sortMode);
                listView.setSelected(true);
                listView.setSelection(0);
            }
        });
        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onClick(View view) {
                replaceParentFragment(SearchFragment.class, "SearchFragment", null);
            }
        });
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                AnalyticsProvider.getInstance().track2("quotes_drop_refresh", EventConstants.listType(String.format(getString(R.string.quote_tab_portfolio_option), stockNameView.getText())));
                // When logged in, fetchOptionalList's callbacks finish the refresh. Without a
                // login nothing is fetched, so the refresh is finished here to stop the spinner.
                if (userSession.isLoggedIn()) {
                    fetchOptionalList();
                } else {
                    SelfListFragment.this.refreshLayout.finishRefresh(true);
                }
            }
        });
        // Relies on the selection made at the top of this method.
        stockNameView.setText(marketTabAdapter.getSelectedMarket().getName());
        stockNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonPopupWindow.build(getContext(),
                        getAttrTypedValue(R.attr.popupSelfDrawable).resourceId,
                        dpToPx(80), marketTabAdapter, new CommonPopupWindow.OnActionListener() {
                            @Override
                            public void onClick(int position) {
                                Market market = marketTabAdapter.getItem(position);
                                // Choosing the exchange already selected does nothing.
                                // singleSelected runs before filterByExchange, so the filter uses
                                // the new tab; if stocks is still null, the rows are filled later
                                // by the first load.
                                if (!TextUtils.equals(marketTabAdapter.getSelectedMarket().getExchange(), market.getExchange())) {
                                    if (listView != null) {
                                        stockNameView.setText(market.getName());
                                        listView.setSelected(true);
                                        listView.setSelection(0);
                                        marketTabAdapter.singleSelected(position);
                                        if (stocks != null) {
                                            updateViews(filterByExchange(stocks));
                                        }
                                        AnalyticsProvider.getInstance().track2("quotes_optional_kind",
                                                EventConstants.displayName(market.getName()));
                                    }
                                }
                            }
                        })
                        .showAsDropDown(stockNameView, dpToPx(12), 0);
            }
        });

        // Registers the @Subscribe handlers "selfRefresh" and "selfUpdate"; onDestroyView
        // unregisters them.
        observerManager.register(this);

        getCustomActionBar().setLeftMenu(R.id.menu_edit_id,
                R.string.stock_self_edit, getAttrTypedValue(R.attr.commonEditDrawable).resourceId, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsProvider.getInstance().track2("quotes_optional_edit", EventConstants.quotesOptionalEdit());
                        replaceParentFragment(SelfEditFragment.class, "SelfEditFragment", null);
                    }
                });
        // Hides the edit menu until data arrives; updateViews shows it once stocks holds at least
        // one stock.
        updateEditMenu(true);
    }

    private void openStockDetails(int position) {
        // Passes the adapter's filtered and sorted list with the index, so the details screen
        // opens on the tapped stock among the same rows. The cast needs the adapter list to be an
        // ArrayList.
        List<Stock> ws = stockAdapter.getItems();
        Bundle args = new Bundle();
        args.putParcelableArrayList("stocks", (ArrayList) ws);
        args.putInt("position", position);
        replaceParentFragment(StockDetailsTabFragment.class, "StockDetailsTabFragment", args);
        AnalyticsProvider.getInstance().track2("check_stock",
                EventConstants.entrancePage(String.format(getString(R.string.quote_tab_portfolio_option), stockNameView.getText())));
    }

    private void updateSortArrows() {
        // Clears every arrow, then sets the current column's arrow to sortMode. With sortKey "" or
        // an unknown key, the switch keeps the default and rateView's arrow gets the level.
        resetSortArrows();

        TextView textView = rateView;
        switch (sortKey) {
            case KEY_RATE:
                textView = rateView;
                break;
            case KEY_CHANGE:
                textView = changeView;
                break;
            case KEY_VOLUME:
                textView = volumeView;
                break;
            case KEY_AMOUNT:
                textView = amountView;
                break;
            case KEY_VALUE:
                textView = valueView;
                break;
        }

        // Index 2 of getCompoundDrawables() is the right-hand drawable; each header keeps its sort
        // arrow there.
        LevelListDrawable drawable = (LevelListDrawable) textView.getCompoundDrawables()[2];
        if (drawable != null) {
            drawable.setLevel(sortMode);
        }
    }

    private void resetSortArrows() {
        // Each of the five headers must carry a LevelListDrawable on its right side, or these
        // casts and calls fail.
        LevelListDrawable rateDrawable = (LevelListDrawable) rateView.getCompoundDrawables()[2];
        LevelListDrawable changeDrawable = (LevelListDrawable) changeView.getCompoundDrawables()[2];
        LevelListDrawable volumeDrawable = (LevelListDrawable) volumeView.getCompoundDrawables()[2];
        LevelListDrawable amountDrawable = (LevelListDrawable) amountView.getCompoundDrawables()[2];
        LevelListDrawable valueDrawable = (LevelListDrawable) valueView.getCompoundDrawables()[2];
        rateDrawable.setLevel(0);
        changeDrawable.setLevel(0);
        volumeDrawable.setLevel(0);
        amountDrawable.setLevel(0);
        valueDrawable.setLevel(0);
    }

    private void showLongPressMenu(final View convertView, final Stock stock) {
        Log.d(TAG, "showLongPressPopupWindow");
        // Without an activity there is nothing to inflate the popup with, so nothing is shown.
        if (getActivity() == null) {
            return;
        }
        // dismiss others
        dismissLongPressMenu();
        try {
            LayoutInflater lay = LayoutInflater.from(getActivity());
            View v = lay.inflate(R.layout.view_pop_stock_long, null);
            TextView deleteView = (TextView) v.findViewById(R.id.tv_pop_delete);
            TextView topView = (TextView) v.findViewById(R.id.tv_pop_top);
            TextView editView = (TextView) v.findViewById(R.id.tv_pop_edit);
            // "1" in is_top marks a pinned stock, and the middle item reads as unpin or pin to
            // match.
            if (TextUtils.equals("1", stock.getIs_top())) {
                topView.setText(getString(R.string.list_item_stock_cancle_top));
            } else {
                topView.setText(getString(R.string.list_item_stock_top));
            }

            // set listener
            deleteView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The popup-showing check ignores a click that arrives after the popup has
                    // closed. The confirm dialog opens before the popup is dismissed.
                    if (longPressPopup != null && longPressPopup.isShowing()) {
                        showDeleteConfirm(stock);
                        longPressPopup.dismiss();
                        AnalyticsProvider.getInstance().track2("long_press_stock",
                                EventConstants.listTypeClick(String.format(getString(R.string.quote_tab_portfolio_option),
                                        stockNameView.getText()), "删除"));
                    }
                }
            });
            topView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (longPressPopup != null && longPressPopup.isShowing()) {
                        // pos is the index in the full stocks list, not in the filtered adapter
                        // list. is_top is flipped before the call; each edit method's failure path
                        // sets it back.
                        int pos = stocks.indexOf(stock);
                        if (TextUtils.equals("1", stock.getIs_top())) {
                            stock.setIs_top("0");
                            unpinFromTop(stock, pos);
                        } else {
                            stock.setIs_top("1");
                            moveToTop(stock, pos);
                        }
                        longPressPopup.dismiss();
                        AnalyticsProvider.getInstance().track2("long_press_stock",
                                EventConstants.listTypeClick(String.format(getString(R.string.quote_tab_portfolio_option), stockNameView.getText()), "置顶"));
                    }
                }
            });
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (longPressPopup != null && longPressPopup.isShowing()) {
                        replaceParentFragment(SelfEditFragment.class, SelfEditFragment.class.getName(), null);
                        longPressPopup.dismiss();
                        AnalyticsProvider.getInstance().track2("long_press_stock",
                                EventConstants.listTypeClick(String.format(getString(R.string.quote_tab_portfolio_option), stockNameView.getText()), "批量编辑"));
                    }
                }
            });
            longPressPopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Measuring with 0, 0 (UNSPECIFIED) gives the popup's natural size before it is shown,
            // so it can be centred and lifted.
            longPressPopup.getContentView().measure(0, 0);
            int width = longPressPopup.getContentView().getMeasuredWidth();
            // Centres the popup on the touch and clamps it at the left edge. With touchX 300 and
            // width 200 the offset is 200; with touchX 60 it is 0.
            if (touchX < width / 2) {
                touchX = 0;
            } else {
                touchX = touchX - width / 2;
            }
            // The drop-down normally starts below the row. Lifting it by its own height plus half
            // the row height puts its bottom edge at the middle of the row.
            int height = longPressPopup.getContentView().getMeasuredHeight() + convertView.getHeight() / 2;
            longPressPopup.setContentView(v);
            longPressPopup.setOutsideTouchable(true);
            // A background drawable together with outside-touchable lets a touch outside the popup
            // close it.
            longPressPopup.setBackgroundDrawable(new ColorDrawable());
            longPressPopup.showAsDropDown(convertView, touchX, -height);
        } catch (Exception e) {
            Log.d(TAG, "showLongPressPopupWindow Exception", e);
        }
    }

    private void showDeleteConfirm(final Stock stock) {
        // Cancel only closes the dialog; only confirm calls deleteOptional.
        Log.d(TAG, "showDeleteOptionDialog");
        if (getActivity() == null) {
            return;
        }
        final CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
        dialog.setTitle(getString(R.string.common_dialog_delete_stock));
        dialog.setLeftButtonInfo(getString(R.string.common_dialog_cancel), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {}
        });
        dialog.setRightButtonInfo(getString(R.string.common_dialog_confirm), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                deleteOptional(stock);
            }
        });
        dialog.show();
    }

    private void dismissLongPressMenu() {
        if (getActivity() == null) {
            return;
        }
        if (longPressPopup != null && longPressPopup.isShowing()) {
            longPressPopup.dismiss();
        }

        // The reference is cleared even when the popup was already closed, so a later check sees
        // no popup.
        longPressPopup = null;
    }

    private void updateHkTipView() {
        Log.d(TAG, "updateShowHKQuoteTip");
        if (userSession != null) {
            // Hides the notice when the user is logged out or professional, or when the selected
            // tab has an exchange other than "HKEX". It never shows the notice again here. A
            // logged-in non-professional user on the "" tab or the "HKEX" tab keeps whatever
            // visibility the notice has.
            if ((!userSession.isLoggedIn() || userSession.isProfessional())
                    || (!TextUtils.isEmpty(marketTabAdapter.getSelectedMarket().getExchange())
                    && !TextUtils.equals(marketTabAdapter.getSelectedMarket().getExchange(), "HKEX"))) {
                if (noticeView != null) {
                    noticeView.setVisibility(View.GONE);
                }
            }
        }
    }

    private int dpToPx(float dp) {
        // Rounds to the nearest pixel: 12 dp at density 2.625 is 31.5, plus 0.5 is 32.0, so 32.
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    protected void initData(Bundle args) {
        // onStart calls this with null, so each start reads the database again and then asks the
        // server.
        loadStocks();
    }

    @Subscribe("selfRefresh")
    public void onSelfRefresh(boolean b) {
        Log.d(TAG, "onSelfRefresh");
        // Acts only for a true value while the fragment is shown to the user. fetchOptionalList's
        // callbacks stop the action-bar spinner; logged out, it is stopped here.
        if (b && isVisible() && getUserVisibleHint()) {
            getCustomActionBar().refreshing(true);
            if (userSession.isLoggedIn()) {
                fetchOptionalList();
            } else {
                getCustomActionBar().refreshing(false);
            }
        }
    }

    @Subscribe("selfUpdate")
    public void onSelfUpdate(boolean b) {
        Log.d(TAG, "onSelfUpdate");
        // Reads the list again from the database, which then triggers a network fetch through
        // loadStocks. Unlike selfRefresh, this does not check getUserVisibleHint.
        if (b && isVisible()) {
            loadStocks();
        }
    }

    private void sortItems(String key, int mode) {
        Log.d(key + " order by " + mode);
        try {
            // Sorts the adapter's own list in place, so the sort is lost once the adapter is
            // refilled; updateViews re-sorts after each refill. A sort failure is only logged.
            QuoteSorter.sortStocks(stockAdapter.getItems(), key, mode);
            stockAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.d(TAG, "list sort error", e);
        }
    }

    private void updateViews(List<Stock> list) {
        Log.d(TAG, "updateViews");
        // Rows rebuilt below start outside edit mode, and the scroll-view set is cleared and holds
        // only the header until new row views register.
        stockAdapter.setEditMode(false);
        stockAdapter.clearScrollViews();
        stockAdapter.registerScrollView(horizontalScrollView);

        boolean equInSize = false;
        // The adapter is refilled only when the new list differs. [A,B] against [A,B] keeps the
        // rows; [A,C] against [A,B] differs at index 1 and refills; a length change refills at
        // once and skips the loop.
        List<Stock> items = stockAdapter.getItems();
        if (list.size() == items.size()) {
            equInSize = true;
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).equals(items.get(i))) {
                    equInSize = false;
                    break;
                }
            }
        } else {
            stockAdapter.clearAddAll(list);
            equInSize = true;
        }
        if (!equInSize) {
            stockAdapter.clearAddAll(list);
        }

        // Re-applies the current column sort to the new rows; with sortMode 0 the call still runs
        // with mode 0.
        sortItems(sortKey, sortMode % 3);

        refreshLayout.finishRefresh(true);
        promptView.showContent();
        // Subscriptions follow the rows now in the adapter, so a change of tab also changes which
        // stocks receive quotes.
        subscribeQuotes(listView, stockAdapter.getItems());
        updateEditMenu(isHidden());
        updateHkTipView();

        // Posted so rows created in this layout pass take the header's current horizontal offset.
        horizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                stockAdapter.scrollAllTo(horizontalScrollView.getScrollX(), horizontalScrollView.getScrollY());
            }
        });

        if (list.isEmpty()) {
            footerView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // The arrows are reset for the empty state, but sortKey and sortMode keep their
            // values, so the next non-empty list is sorted the same way again.
            resetSortArrows();
            horizontalScrollView.scrollTo(0, 0);
        } else {
            // The guide is offered only while this fragment is shown and resumed.
            if (!isHidden() && isResumed()) {
                showGuideOverlay();
            }
            footerView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void updateEditMenu(boolean hidden) {
        Log.d(TAG, "updateEditMenuView");
        if (isEnable()) {
            View menu = getActivity().findViewById(R.id.menu_edit_id);
            if (menu != null) {
                // Uses the full stocks list, so the menu stays visible on a tab whose filter
                // leaves no rows, as long as the watchlist itself has stocks.
                if (hidden || stocks == null) {
                    menu.setVisibility(View.GONE);
                } else {
                    menu.setVisibility(stocks.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    private void showGuideOverlay() {
        // Shows the one-time guide only when there are rows, the user is logged in and "self_tip"
        // is still false.
        if (stockAdapter != null && stockAdapter.getItems().size() > 0
                && userSession.isLoggedIn() && !getSession().getBoolean("self_tip", false)) {
            if (guideHighLight == null && getActivity() != null) {
                FrameLayout mask = ((BaseNavigationFragmentActivity) getActivity()).getMaskView();
                ((BaseNavigationFragmentActivity) getActivity()).displayMaskView(true);
                guideHighLight = new HighLight(getActivity())
                        .anchor(mask)
                        .maskColor(0xb2000000)
                        .addHighLight(R.layout.view_self_tip,
                                new HighLight.OnPosCallback() {

                                    @Override
                                    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                        marginInfo.gravity = Gravity.RIGHT;
                                        // Places the tip against the right edge, 206 dp down and
                                        // 17 dp in from the right, converted to pixels for the
                                        // current screen.
                                        marginInfo.topMargin = (int) ViewUtils.dpToPx(getActivity(), 206.0F);
                                        marginInfo.rightMargin = (int) ViewUtils.dpToPx(getActivity(), 17.0F);
                                    }
                                });
                guideHighLight.setClickLisener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving "self_tip" first means the guide is not offered again, even from
                        // a new fragment instance.
                        getSession().saveBoolean("self_tip", true);
                        guideHighLight.remove();
                        if (getActivity() != null) {
                            ((BaseNavigationFragmentActivity) getActivity()).displayMaskView(false);
                        }
                    }
                });
                guideHighLight.show();
            }
        }
    }

    private List<Stock> filterByExchange(List<Stock> arr) {
        // An empty exchange means the all-stocks tab: the same list object is returned, not a
        // copy. Otherwise a new list holds stocks with exactly that exchange, and the "CN" tab
        // also takes any stock whose isHsExchange() is true.
        Log.d(TAG, "filterData " + marketTabAdapter.getSelectedMarket().getExchange());
        List<Stock> filter = arr;
        if (!TextUtils.isEmpty(marketTabAdapter.getSelectedMarket().getExchange())) {
            filter = new ArrayList<>();
            for (int i = 0; i < arr.size(); i++) {
                Stock s = arr.get(i);
                if (marketTabAdapter.getSelectedMarket().getExchange().equals(s.getExchange())
                        || ("CN".equals(marketTabAdapter.getSelectedMarket().getExchange()) && s.isHsExchange())) {
                    filter.add(s);
                }
            }
        }
        return filter;
    }

    private void loadStocks() {
        if (userSession.isLoggedIn()) {
            // The loading state is shown only when no rows are on screen, so a refresh of a filled
            // list does not blank it.
            if (stockAdapter.getItems().isEmpty()) {
                promptView.showLoading();
            }
            taskQueue.executeLoader(new RxTaskManager.ResultLoader() {
                public List<Stock> loadFromDb(String key) {
                    // Reads by suid; the key argument is not used.
                    return stockDao.findOptionalByUid(userSession.getSuid());
                }

                @Override
                public Object load(String key) {
                    return loadFromDb(key);
                }

                @Override
                public void accept(Object result) {
                    // The result is cast unchecked to a list of Stock, since the loader returns
                    // Object.
                    applyStocks((List<Stock>) result);
                }

                public void applyStocks(List<Stock> result) {
                    if (isEnable()) {
                        // An empty or null database result leaves the rows unchanged, and the
                        // server fetch below fills them.
                        stocks = result;
                        if (result != null && !result.isEmpty()) {
                            updateViews(filterByExchange(result));
                        }
                        // Runs after every database read, so the stored list is shown first and
                        // then replaced by the server's list.
                        fetchOptionalList();
                    }
                }
            });
        } else {
            // Logged out, an empty list goes to updateViews, which shows the empty state and hides
            // the footer.
            updateViews(new ArrayList<Stock>());
        }
    }

    private void fetchOptionalList() {
        Log.d(TAG, "doOptionalList");
        // Fetches the watchlist with the user's token. A success goes to saveStocksToDb, which
        // updates the rows after its write; a failure keeps the rows and shows the message.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class, false).optionalList(userSession.getToken(), ""), "list", true, new OnDataLoader<List<Stock>>() {

            @Override
            public void onSuccess(List<Stock> result) {
                applyOptionalList(result);
            }

            public void applyOptionalList(List<Stock> result) {
                Log.d("optionalList onSuccess");
                if (isEnable()) {
                    // A null result skips saving, but the spinners are still stopped and the
                    // content shown.
                    if (result != null) {
                        saveStocksToDb(result);
                    }
                    getCustomActionBar().refreshing(false);
                    refreshLayout.finishRefresh(true);
                    promptView.showContent();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                Log.d(TAG, "optionalList onFailure code:" + code + "," + msg);
                if (isEnable()) {
                    showToast(msg);
                    getCustomActionBar().refreshing(false);
                    // finishRefresh(false) ends the pull-to-refresh with a failed state instead of
                    // success.
                    refreshLayout.finishRefresh(false);
                    promptView.showContent();
                }
            }

            @Override
            public void onStart() {
                Log.d("optionalList onStart");
            }
        });
    }

    private void saveStocksToDb(final List<Stock> strings) {
        Log.d(TAG, "updateDbSelf");
        if (strings != null) {
            taskQueue.executeLoader(new RxTaskManager.ResultLoader() {

                public List<Stock> loadFromDb(String key) {
                    // The server's order becomes the stored order: for [X,Y,Z] the sno values are
                    // 0, 1 and 2. The stock objects passed in are changed in place.
                    for (int i = 0; i < strings.size(); i++) {
                        Stock s = strings.get(i);
                        s.setSno(i);
                        s.setSuid(userSession.getSuid());
                        s.setIsSelf(1);
                    }
                    // Writes by uid and reads back by suid, then accept shows the stored rows
                    // after filtering.
                    stockDao.updateOptionalList(userSession.getUid(), strings);
                    List<Stock> ws = stockDao.findOptionalByUid(userSession.getSuid());
                    return ws;
                }

                @Override
                public Object load(String key) {
                    return loadFromDb(key);
                }

                @Override
                public void accept(Object result) {
                    applyStocks((List<Stock>) result);
                }

                public void applyStocks(List<Stock> result) {
                    // A null read-back leaves stocks and the rows as they were.
                    if (isEnable() && result != null) {
                        stocks = result;
                        updateViews(filterByExchange(result));
                    }
                }
            });

        }
    }

    private void deleteOptional(final Stock s) {
        Log.d(TAG, "doOptionalDelete");
        AnalyticsProvider.getInstance().track2("delete_optional", null);
        // The server identifies the stock as symbol, a dot, then exchange, for example "ABC.US".
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).optionalDelete(userSession.getToken(), s.getSymbol() + "." + s.getExchange()), true, new OnDataLoader<String>() {
            CommonLoadingDialog loadingDialog;

            @Override
            public void onSuccess(String result) {
                handleDeleteSuccess(result);
            }

            public void handleDeleteSuccess(String result) {
                Log.d("optionalDelete onSuccess");
                if (isEnable()) {
                    // The dialog is opened in onStart; it is closed here only if it exists and is
                    // showing.
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (stocks != null) {
                        // Removal uses Stock.equals; the filtered rows are rebuilt from the
                        // shorter list right after.
                        stocks.remove(s);
                        updateViews(filterByExchange(stocks));
                    }
                    // The stock is marked as no longer in the watchlist before the database
                    // removal runs in the consumer.
                    s.setSuid(userSession.getSuid());
                    s.setIsSelf(0);
                    taskQueue.executeConsumer(new RxTaskManager.StringConsumer() {
                        @Override
                        public void consume(String value) {
                            stockDao.removeOptional(userSession.getUid(), s);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                Log.d(TAG, "optionalDelete onFailure code:" + code + "," + msg);
                if (isEnable()) {
                    loadingDialog.dismiss();
                    showToast(msg);
                }
            }

            @Override
            public void onStart() {
                Log.d("optionalDelete onStart");
                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getContext());
                }
            }
        });
    }

    private void moveToTop(final Stock s, int pos) {
        Log.d(TAG, "doOptionalEdit");
        AnalyticsProvider.getInstance().track2("sort_optional", "置顶");
        // The visible order changes only while no column sort is active; with a sort the adapter
        // list is only redrawn.
        if (sortMode % 3 == 0) {
            // reorder the visible list only while no column sort is active
            stockAdapter.getItems().remove(s);
            stockAdapter.getItems().add(0, s);
        }
        stockAdapter.notifyDataSetChanged();
        // Before the first load there is no full list, so nothing is sent to the server.
        if (stocks == null) {
            return;
        }
        // Moves the stock to the front and renumbers sno. From [A(pinned),B,C] pinning C at pos 2
        // gives [C,A,B], sent as "C.x,A.x,B.x" with pinned list "C.x,A.x".
        stocks.remove(pos);
        stocks.add(0, s);
        StringBuilder sb = new StringBuilder();
        StringBuilder sbTop = new StringBuilder();
        int size = stocks.size();
        for (int i = 0; i < size; i++) {
            Stock item = stocks.get(i);
            item.setSno(i);
            sb.append(item.getSymbol()).append(".").append(item.getExchange());
            if (TextUtils.equals("1", item.getIs_top())) {
                if (sbTop.length() > 0) {
                    sbTop.append(",");
                }
                sbTop.append(item.getSymbol()).append(".").append(item.getExchange());
            }
            if (i != size - 1) {
                sb.append(",");
            }
        }

        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).optionalEdit(userSession.getToken(), sb.toString(), sbTop.toString()), true, new OnDataLoader<String>() {

            CommonLoadingDialog loadingDialog;

            @Override
            public void onSuccess(String result) {
                handleEditSuccess(result);
            }

            public void handleEditSuccess(String result) {
                Log.d("optionalEdit onSuccess");
                if (isEnable()) {
                    // On success the new order is written to the database, which also refreshes
                    // the rows.
                    loadingDialog.dismiss();
                    if (!stocks.isEmpty()) {
                        // update
                        saveStocksToDb(stocks);
                    }
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                Log.d("optionalEdit onFailure code:" + code + "," + msg);
                if (isEnable()) {
                    loadingDialog.dismiss();
                    showToast(msg);
                    // On failure the pin flag goes back and the list is read again from the
                    // database, which this method did not write.
                    s.setIs_top("0");
                    loadStocks();
                }
            }

            @Override
            public void onStart() {
                Log.d("optionalEdit onStart");
                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getContext());
                }
            }
        });
    }

    private void unpinFromTop(final Stock s, int pos) {
        Log.d(TAG, "doOptionalEdit");
        // Without a column sort, the stock goes in before the first unpinned row, so it leads the
        // unpinned group.
        if (sortMode % 3 == 0) {
            // reorder the visible list only while no column sort is active
            stockAdapter.getItems().remove(s);

            boolean inserted = false;
            for (int i = 0; i < stockAdapter.getItems().size(); i++) {
                if (!TextUtils.equals("1", stockAdapter.getItems().get(i).getIs_top())) {
                    stockAdapter.getItems().add(i, s);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                stockAdapter.getItems().add(s);
            }
        }

        stockAdapter.notifyDataSetChanged();
        if (stocks == null) {
            return;
        }
        // From [A(pinned),B(pinned),C,D] unpinning A at pos 0 removes it, finds C at index 1 and
        // gives [B,A,C,D]. If every remaining stock is pinned, the stock is appended at the end.
        stocks.remove(pos);
        boolean inserted = false;
        for (int i = 0; i < stocks.size(); i++) {
            if (!TextUtils.equals("1", stocks.get(i).getIs_top())) {
                stocks.add(i, s);
                inserted = true;
                break;
            }
        }
        if (!inserted) {
            stocks.add(s);
        }
        StringBuilder sb = new StringBuilder();
        StringBuilder sbTop = new StringBuilder();
        int size = stocks.size();
        for (int i = 0; i < size; i++) {
            Stock item = stocks.get(i);
            item.setSno(i);
            sb.append(item.getSymbol()).append(".").append(item.getExchange());
            if (TextUtils.equals("1", item.getIs_top())) {
                if (sbTop.length() > 0) {
                    sbTop.append(",");
                }
                sbTop.append(item.getSymbol()).append(".").append(item.getExchange());
            }
            if (i != size - 1) {
                sb.append(",");
            }
        }

        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class)
                .optionalEdit(userSession.getToken(), sb.toString(), sbTop.toString()), true, new OnDataLoader<String>() {

            CommonLoadingDialog loadingDialog;

            @Override
            public void onSuccess(String result) {
                handleEditSuccess(result);
            }

            public void handleEditSuccess(String result) {
                Log.d("optionalEdit onSuccess");
                if (isEnable()) {
                    // Same success path as in moveToTop: the new order is saved and read back.
                    loadingDialog.dismiss();
                    if (!stocks.isEmpty()) {
                        // update
                        saveStocksToDb(stocks);
                    }
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                Log.d("optionalEdit onFailure code:" + code + "," + msg);
                if (isEnable()) {
                    loadingDialog.dismiss();
                    showToast(msg);
                    // On failure the stock is marked pinned again and the stored list is read
                    // back.
                    s.setIs_top("1");
                    loadStocks();
                }
            }

            @Override
            public void onStart() {
                Log.d("optionalEdit onStart");
                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getContext());
                }
            }
        });
    }

    private void subscribeQuotes(final AbsListView listView, final List<Stock> ss) {
        if (isEnable()) {
            Log.d(marketTabAdapter.getSelectedMarket().getExchange() + " subscriberData ");
            // Posted work reads ss as it stands when the runnable runs. Old requests are dropped
            // first, so only the current rows receive quotes.
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (isEnable()) {
                        quoteSubscriber.unsubscribeAndClear();
                        // Counts HK stocks seen so far, this one included, to find which come
                        // after the twentieth.
                        int hkCount = 0;
                        for (int i = 0; i < ss.size(); i++) {
                            Stock s = ss.get(i);
                            if (s != null) {
                                if (s.isHkExchange()) {
                                    hkCount++;
                                }
                                // US stocks are delayed when logged out. HK stocks after the
                                // twentieth are delayed unless the user is logged in and
                                // professional: with 25 HK rows and a non-professional user, the
                                // 21st to 25th are delayed.
                                s.setDelay((s.isUsExchange() && !userSession.isLoggedIn())
                                        || (s.isHkExchange() && hkCount > 20
                                        && (!userSession.isLoggedIn() || !userSession.isProfessional())));
                                // The boolean is true for US and HS stocks or for professional
                                // users; the same rule is used for requestDyna below.
                                quoteSubscriber.requestInstStatus(s,
                                        (s.isUsExchange() || s.isHsExchange() || userSession.isProfessional()),
                                        new ReceiveListener<Stock>() {
                                            @Override
                                            public void onReceive(int what, Stock code) {
                                                if (isEnable()) {
                                                    stockAdapter.refreshItem(SelfListFragment.this.listView, code);
                                                }
                                            }
                                        });
                                quoteSubscriber.requestStatistics(s,
                                        true,
                                        new ReceiveListener<Stock>() {
                                            @Override
                                            public void onReceive(int what, Stock code) {
                                                if (isEnable()) {
                                                    stockAdapter.refreshItem(SelfListFragment.this.listView, code);
                                                }
                                            }
                                        });
                                quoteSubscriber.requestDyna(s,
                                        (s.isUsExchange() || s.isHsExchange() || userSession.isProfessional()),
                                        new ReceiveListener<Stock>() {
                                            @Override
                                            public void onReceive(int what, Stock code) {
                                                if (isEnable()) {
                                                    // A live price can change the sort order, so an
                                                    // active column sort is re-applied before the row
                                                    // redraws, except while the list is scrolling.
                                                    if (!stockAdapter.isEditMode() && sortMode != 0){
                                                        sortItems(sortKey, (sortMode % 3));
                                                    }
                                                    stockAdapter.refreshItem(SelfListFragment.this.listView, code);
                                                }
                                            }
                                        });
                                // Only US stocks also get the pre-market and post-market feeds.
                                if (s.isUsExchange()) {
                                    quoteSubscriber.requestDynaPre(s,
                                            true,
                                            new ReceiveListener<Stock>() {
                                                @Override
                                                public void onReceive(int what, Stock code) {
                                                    if (isEnable()) {
                                                        stockAdapter.refreshItem(SelfListFragment.this.listView, code);
                                                    }
                                                }
                                            });
                                }
                                if (s.isUsExchange()) {
                                    quoteSubscriber.requestDynaPost(s,
                                            true,
                                            new ReceiveListener<Stock>() {
                                                @Override
                                                public void onReceive(int what, Stock code) {
                                                    if (isEnable()) {
                                                        stockAdapter.refreshItem(SelfListFragment.this.listView, code);
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                    }
                }
            });


        }

    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d("onHiddenChanged:" + hidden + ",isResumed:" + isResumed() + ",getUserVisibleHint:" + getUserVisibleHint() + ",QuoteSubscriber=" + quoteSubscriber);
        // Subscriptions are switched only when the fragment is user-visible and resumed; otherwise
        // onResume and onPause handle them.
        if (getUserVisibleHint() && isResumed()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quoteSubscriber != null) {
                        if (hidden) {
                            quoteSubscriber.stopSubscriptions();
                        } else {
                            quoteSubscriber.startSubscriptions();
                        }
                    }
                }
            });
        }
        updateEditMenu(hidden);

        // Showing the fragment again may offer the guide if it has not been seen.
        if (!hidden && isResumed()) {
            showGuideOverlay();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (quoteSubscriber != null) {
            // As state listener, this fragment receives onConnected from the subscriber; onStop
            // removes it.
            quoteSubscriber.setStateListener(this);
        }

        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                // Adds the subscriber to the shared QuoteBridge; onStop removes it in the same
                // posted order.
                QuoteBridge.getInstance().addSubscriber(quoteSubscriber);
            }
        });

        initData(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscriptions start only when the fragment is visible to the user and not hidden; the
        // event below names the selected tab's market.
        if (getUserVisibleHint() && !isHidden()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quoteSubscriber != null) {
                        quoteSubscriber.startSubscriptions();
                    }
                }
            });
            if (TextUtils.isEmpty(marketTabAdapter.getSelectedMarket().getExchange())) {
                AnalyticsProvider.getInstance().track2("view_contact_price", EventConstants.productMarket("自选", null));
            } else if (TextUtils.equals(marketTabAdapter.getSelectedMarket().getExchange(), "HKEX")) {
                AnalyticsProvider.getInstance().track2("view_contact_price", EventConstants.productMarket("自选港股", null));
            } else if (TextUtils.equals(marketTabAdapter.getSelectedMarket().getExchange(), "US")) {
                AnalyticsProvider.getInstance().track2("view_contact_price", EventConstants.productMarket("自选美股", null));
            } else {
                AnalyticsProvider.getInstance().track2("view_contact_price", EventConstants.productMarket("自选沪深", null));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so subscriptions stop only when they were started there.
        if (getUserVisibleHint() && !isHidden()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quoteSubscriber != null) {
                        quoteSubscriber.stopSubscriptions();
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selected exchange under "self_tab", which initViews reads when no destTab is
        // passed.
        getSession().put("self_tab", marketTabAdapter.getSelectedMarket().getExchange());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (quoteSubscriber != null) {
            // Listeners are removed at once so no quote callback reaches this fragment after stop;
            // the release runs in a posted task.
            quoteSubscriber.setStateListener(null);
        }
        if (quoteSubscriber != null) {
            quoteSubscriber.clearListeners();
        }
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                if (quoteSubscriber != null) {
                    quoteSubscriber.release();
                }
                QuoteBridge.getInstance()
                        .removeSubscriber(quoteSubscriber);
            }
        });
        taskQueue.executeConsumer(new RxTaskManager.StringConsumer() {
            @Override
            public void consume(String src) {
                // Quote data is stored only from the all-stocks tab, the one tab whose rows are
                // the whole watchlist.
                if (TextUtils.isEmpty(marketTabAdapter.getSelectedMarket().getExchange())
                        && stockAdapter != null && stockAdapter.getItems().size() > 0) {
                    stockDao.updateQuoteList(stockAdapter.getItems());
                }
            }
        });
        // Saves the tab again, because onSaveInstanceState does not run on every stop.
        getSession().put("self_tab", marketTabAdapter.getSelectedMarket().getExchange());
    }

    @Override
    public void onConnected() {
        Log.d(TAG, "onConnected");
        // After a reconnect, subscriptions restart only if the subscriber was running and the
        // fragment is on screen.
        if (getUserVisibleHint() && !isHidden()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quoteSubscriber != null && quoteSubscriber.isRunning()) {
                        quoteSubscriber.startSubscriptions();
                    }
                }
            });
        }
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onDestroyView() {
        // API and task subscriptions are cancelled before super.onDestroyView, so no callback
        // updates views after they are gone.
        getCustomActionBar().refreshing(false);
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        if (taskQueue != null) {
            taskQueue.clearSubscriptions();
        }
        // Pairs with the register call in initViews.
        observerManager.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

}
