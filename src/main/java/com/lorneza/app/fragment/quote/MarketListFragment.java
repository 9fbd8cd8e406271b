/*
 * Shows one exchange's market home screen: a sticky list of collapsible industry groups under a
 * header that holds an index grid and, depending on the exchange, an IPO entry, a hot-plate grid
 * or a top A/H premium list. onCreate reads the Market argument, onActivityCreated binds the views
 * and listeners, and onStart registers the fragment's QuoteSubscriber with QuoteBridge and calls
 * initData, which starts the REST loads. Each successful load fills an adapter and then subscribes
 * live quotes for its stocks, and those quote callbacks refresh single rows while isEnable()
 * holds. Visibility and lifecycle callbacks start and stop the subscriptions, and onStop releases
 * the subscriber and removes it from the bridge.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.AbstractResult;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.IndexStockAdapter;
import com.lorneza.app.fragment.adapter.MarketAHStockAdapter;
import com.lorneza.app.fragment.adapter.MarketHotPlateAdapter;
import com.lorneza.app.fragment.adapter.StockGroupAdapter;
import com.lorneza.app.fragment.ipo.IPOTabFragment;
import com.lorneza.app.fragment.user.UserLoginFragment;
import com.lorneza.app.model.ipo.IPONum;
import com.lorneza.app.model.quote.AhListInfo;
import com.lorneza.app.model.quote.HotPlate;
import com.lorneza.app.model.quote.Industry;
import com.lorneza.app.model.quote.Market;
import com.lorneza.app.model.quote.MarketInfo;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.ConnectionListener;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.quote2.QuoteSubscriber;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.quote2.ReceiveListener;
import com.lorneza.app.util.QuoteSorter;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.PromptView;
import com.lorneza.app.view.badgeview.BadgeTextView;
import com.lorneza.app.view.recyleview.RecyclerItemClickListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.service.event.ObserverManager;
import mobi.brisatia.mobile.service.event.Subscribe;
import mobi.brisatia.mobile.utils.DeviceInfo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

/**
 * The fragment is the ConnectionListener of its own QuoteSubscriber between onStart and onStop, so
 * onConnected can restart subscriptions.
 */
public class MarketListFragment extends BaseContentFragment implements ConnectionListener {
    private PromptView promptView;
    private ViewStub footerStub;
    private View noticeView;
    private View headerView;
    private ExpandableStickyListHeadersListView listView;
    private StockGroupAdapter stockListAdapter;
    private RecyclerView indexRecyclerView, hotPlateRecyclerView, ahRecyclerView;
    private IndexStockAdapter indexStockAdapter;
    private MarketHotPlateAdapter hotPlateAdapter;
    private MarketAHStockAdapter ahListAdapter;
    /**
     * Carries every REST call made here, and onDestroyView hands all of them to unAllSubscription
     * in one call.
     */
    private RxApiRequest apiRequest;
    /**
     * One subscriber carries every live quote request of the fragment: index tiles, group rows,
     * hot plates and A/H pairs. Its name is fixed in onCreate, and QuoteBridge holds it from
     * onStart to onStop. Each refresh calls unsubscribeAndClear on it before the new data
     * subscribes again.
     */
    private QuoteSubscriber quoteSubscriber;
    /**
     * Stocks built from the index list of the last MarketInfo. showMarketInfo replaces the list
     * rather than clearing it, and the list's order is the adapter's order, which the positions
     * captured in subscribeStockQuotes depend on.
     */
    private List<Stock> indexStocks;
    private Market market;
    /**
     * The last market home response. initData redraws from it instead of calling the server, and
     * the group "all" click searches its market list, so that click needs it set.
     */
    private MarketInfo marketInfo;
    private SmartRefreshLayout refreshLayout;
    private AccountManager userAccount;
    private ObserverManager observerManager;
    private LinearLayout hkBuyNewStockLayout, investmentCalendarLayout,hotPlateLayout,cnAhLayout,ahTitleLayout;
    private TextView hotPlateTitle,hotPlateAllView,cnAhTitleView,ahAllView;
    /**
     * Plate type of the last plate in the last non-empty hot-plate response, as sent by the
     * server. It is passed to the plate list screen and picks the analytics label.
     */
    private String plateType;
    /**
     * Rate string from the A/H response, parsed with parseGroupedDouble each time a premium is
     * computed.
     */
    private String ahRate;
    /**
     * Set once the top A/H rows have been sorted and shown for the current load. loadAhList clears
     * it in onStart, so a fresh load sorts again.
     */
    private boolean ahSorted;
    /**
     * Plates from the last non-empty hot-plate response, tagged or not. The "all" view passes them
     * on as a parcelable list, and the field stays null until such a response arrives.
     */
    private List<HotPlate> hotPlates;

    /**
     * Builds the helpers that the later lifecycle steps use and reads the Market argument, which
     * every load, label and rule below branches on. The subscriber name joins TAG with the
     * exchange, so fragments for different exchanges register subscribers under different names.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.apiRequest = new RxApiRequest();
        this.userAccount = AccountManager.getInstance(getContext());
        if (getArguments() != null) {
            this.market = ((Market) getArguments().getParcelable("market"));
            Log.i(this.TAG, "market name" + this.market.getName() + this.market.getExchange());
        }
        this.indexStocks = new ArrayList();
        this.observerManager = (ObserverManager) getAppService("ObserverManager");
        this.quoteSubscriber = new QuoteSubscriber(this.TAG + this.market.getExchange());
    }

    /**
     * Static join-point descriptor for onCreateView. initStaticParts fills it and every call
     * reuses it, so only the per-call JoinPoint is allocated.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("MarketListFragment.java", MarketListFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.MarketListFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 113);
    }

    /**
     * Body of onCreateView that runs inside the aspect. The base onCreateView still runs, but its
     * returned view is ignored, and the sticky-list layout is inflated instead without attaching
     * it to the container.
     */
    static final View createFragmentView(MarketListFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_list_sticky, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createFragmentView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new MarketListFragmentCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Static code cannot write super.onCreateView, so createFragmentView reaches the base
     * implementation through this instance method.
     */
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * findViews must run before initViews: initViews adds headerView to listView and sets
     * listeners on promptView, refreshLayout and footerStub, and findViews assigns all of these.
     * getView() is usable here because onCreateView has already returned.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews(getView());
        initViews(savedInstanceState);
    }

    /**
     * Binds the list and inflates the market header with no parent; initViews later adds it as the
     * list header. Section visibility depends on the exchange. US shows hot plates, CN shows the
     * A/H block, and HKEX shows the IPO entry and hot plates. The calendar row is hidden in all
     * three cases, and a missing market hides every section. Any other exchange value keeps the
     * layout's own visibility.
     */
    @Override
    protected void findViews(View view) {

        this.promptView = (PromptView) view.findViewById(R.id.promptView);
        this.listView = (ExpandableStickyListHeadersListView) view.findViewById(R.id.listView);
        this.listView.setDividerHeight(0);
        this.refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        this.headerView = ViewGroup.inflate(getContext(), R.layout.layout_header_market, null);

        this.indexRecyclerView = (RecyclerView) this.headerView.findViewById(R.id.recyclerView);
        this.hkBuyNewStockLayout = (LinearLayout) this.headerView.findViewById(R.id.hk_buy_new_stock);
        this.investmentCalendarLayout = (LinearLayout) this.headerView.findViewById(R.id.hk_investment_calendar);
        this.hotPlateLayout = (LinearLayout) this.headerView.findViewById(R.id.layout_hot_plate);
        this.cnAhLayout = (LinearLayout) this.headerView.findViewById(R.id.layout_cn_ah);
        this.ahTitleLayout = (LinearLayout) this.headerView.findViewById(R.id.layout_ah_title);
        this.hotPlateAllView = (TextView) this.headerView.findViewById(R.id.hot_plate_all);
        this.cnAhTitleView = (TextView) this.headerView.findViewById(R.id.cn_ah_title);
        this.ahAllView = (TextView) this.headerView.findViewById(R.id.ah_all);
        this.hotPlateTitle = (TextView) this.headerView.findViewById(R.id.hot_plate_title);
        this.hotPlateRecyclerView = (RecyclerView) this.headerView.findViewById(R.id.recyclerView_hot_plate);
        this.ahRecyclerView = (RecyclerView) this.headerView.findViewById(R.id.recyclerView_ah);

        if (this.market != null) {
            if (TextUtils.equals(this.market.getExchange(), "US")) {
                this.hkBuyNewStockLayout.setVisibility(View.GONE);
                this.investmentCalendarLayout.setVisibility(View.GONE);
                this.hotPlateLayout.setVisibility(View.VISIBLE);
                this.cnAhLayout.setVisibility(View.GONE);
            } else if (TextUtils.equals(this.market.getExchange(), "CN")) {
                this.hkBuyNewStockLayout.setVisibility(View.GONE);
                this.investmentCalendarLayout.setVisibility(View.GONE);
                this.hotPlateLayout.setVisibility(View.GONE);
                this.cnAhLayout.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(this.market.getExchange(), "HKEX")) {
                this.hkBuyNewStockLayout.setVisibility(View.VISIBLE);
                this.investmentCalendarLayout.setVisibility(View.GONE);
                this.hotPlateLayout.setVisibility(View.VISIBLE);
                this.cnAhLayout.setVisibility(View.GONE);
            }
        } else {
            this.hkBuyNewStockLayout.setVisibility(View.GONE);
            this.investmentCalendarLayout.setVisibility(View.GONE);
            this.hotPlateLayout.setVisibility(View.GONE);
            this.cnAhLayout.setVisibility(View.GONE);
        }

        // Index tiles sit three to a row. The divider decoration with HORIZONTAL orientation draws
        // the vertical line between neighbouring tiles.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false);
        this.indexRecyclerView.setLayoutManager(manager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.common_layout_line_vertical, getActivity().getTheme()));
        this.indexRecyclerView.addItemDecoration(itemDecoration);
        this.footerStub = (ViewStub) view.findViewById(R.id.viewStub_footer);

        hkBuyNewStockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Bundle args = new Bundle();
                // Opens the IPO tabs with the IPO list tab preselected through the curTab
                // argument.
                args.putString("curTab", "IPOListFragment");
                ((MainActivity) MarketListFragment.this.getActivity()).setContentFragment(IPOTabFragment.class, "IPOTabFragment", args);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        this.investmentCalendarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Bundle args = new Bundle();
                ((MainActivity) MarketListFragment.this.getActivity()).setContentFragment(InvestmentCalendarFragment.class, "IPOTabFragment", args);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Selected means expanded. The title starts selected with its grid shown, and each tap
        // while isEnable() holds flips the flag and the grid's visibility together.
        this.hotPlateTitle.setSelected(true);
        this.hotPlateTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (MarketListFragment.this.isEnable()) {
                    boolean isSelected = MarketListFragment.this.hotPlateTitle.isSelected();
                    MarketListFragment.this.hotPlateTitle.setSelected(!isSelected);
                    if (!isSelected) {
                        MarketListFragment.this.hotPlateRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        MarketListFragment.this.hotPlateRecyclerView.setVisibility(View.GONE);
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        this.hotPlateAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Bundle args = new Bundle();
                // hotPlates is null until showHotPlates has kept a non-empty response. plateType
                // and the exchange travel with it.
                args.putParcelableArrayList("hotPlates", (ArrayList) MarketListFragment.this.hotPlates);
                args.putString("type",MarketListFragment.this.plateType);
                args.putString("exchange", MarketListFragment.this.market.getExchange());
                ((MainActivity) MarketListFragment.this.getActivity()).setContentFragment(PlateListFragment.class, "PlateListFragment", args);

                // The analytics label follows plateType: "4" picks the US string, "2" picks the HK
                // string, and anything else sends an empty label. The plate name is empty because
                // this tap is for the whole board.
                String marketName="";
                if(TextUtils.equals(plateType,"4")){
                    marketName=getString(R.string.quote_tab_market_hot_all_US);
                }else if(TextUtils.equals(plateType,"2")){
                    marketName=getString(R.string.quote_tab_market_hot_all_HK);
                }

                trackHotBlock(marketName,"");
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Same selected-means-expanded toggle as the hot plates, but it hides the A/H column
        // titles together with the rows.
        this.cnAhTitleView.setSelected(true);
        this.cnAhTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (MarketListFragment.this.isEnable()) {
                    boolean isSelected = MarketListFragment.this.cnAhTitleView.isSelected();
                    MarketListFragment.this.cnAhTitleView.setSelected(!isSelected);
                    if (!isSelected) {
                        MarketListFragment.this.ahRecyclerView.setVisibility(View.VISIBLE);
                        MarketListFragment.this.ahTitleLayout.setVisibility(View.VISIBLE);
                    } else {
                        MarketListFragment.this.ahRecyclerView.setVisibility(View.GONE);
                        MarketListFragment.this.ahTitleLayout.setVisibility(View.GONE);
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        this.ahAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Bundle args = new Bundle();
                // Only the exchange travels with the A/H list screen.
                args.putString("exchange", MarketListFragment.this.market.getExchange());
                ((MainActivity) MarketListFragment.this.getActivity()).setContentFragment(AHListFragment.class, "PlateListFragment", args);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Handles the marketRefresh event, which reaches the fragment after initViews registers it
     * with observerManager. Only a true flag, while the fragment is visible and shown to the user,
     * triggers a reload. The reload is the same sequence as the retry prompt and pull-to-refresh:
     * queue clearing of every quote subscription, then start the market home, hot plate and A/H
     * loads, which subscribe again when they succeed.
     */
    @Subscribe("marketRefresh")
    public void onMarketRefresh(boolean flag) {
        if (flag && isVisible() && getUserVisibleHint()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (MarketListFragment.this.quoteSubscriber != null) {
                        MarketListFragment.this.quoteSubscriber.unsubscribeAndClear();
                    }
                }
            });
            loadMarketHome(this.market.getExchange());
            loadHotPlates(this.market.getExchange());
            loadAhList(this.market.getExchange());

        }
    }

    /**
     * Builds the adapters, adds headerView to the list, and wires the click, refresh and scroll
     * handlers. Registration with observerManager comes last, so a marketRefresh event can only
     * reach a fragment whose views and adapters are already set.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.indexStockAdapter = new IndexStockAdapter(getActivity());
        this.indexStockAdapter.setOnItemClickListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                Stock stock = (Stock) MarketListFragment.this.indexStockAdapter.getItem(position);
                // Only HS-exchange index tiles open the detail screen, with the stock marked as an
                // index first. Taps on other tiles do nothing.
                if (stock.isHsExchange()) {
                    stock.setIsIndex(1);
                    Bundle args = new Bundle();
                    args.putParcelable("stock", stock);
                    ((MainActivity) MarketListFragment.this.getActivity()).setContentFragment(StockDetailsFragment.class, "StockDetailsFragment", args);
                }
            }
        });
        this.indexRecyclerView.setAdapter(this.indexStockAdapter);
        ((SimpleItemAnimator) this.indexRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        this.stockListAdapter = new StockGroupAdapter(getContext());
        this.listView.addHeaderView(this.headerView);
        this.listView.setAdapter(this.stockListAdapter);
        // The retry prompt runs the full clear-and-reload sequence, not only the market home
        // request.
        this.promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                MarketListFragment.this.postRunnable(new StaticInnerRunnable() {
                    @Override
                    public void run() {
                        if (MarketListFragment.this.quoteSubscriber != null) {
                            MarketListFragment.this.quoteSubscriber.unsubscribeAndClear();
                        }
                    }
                });
                MarketListFragment.this.loadMarketHome(MarketListFragment.this.market.getExchange());
                MarketListFragment.this.loadHotPlates(MarketListFragment.this.market.getExchange());
                MarketListFragment.this.loadAhList(MarketListFragment.this.market.getExchange());
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Pull-to-refresh runs the same clear-then-reload sequence. loadMarketHome's callbacks end
        // the refresh animation through finishRefresh, and its onStart skips the loading prompt
        // while the pull is animating, so the list stays on screen.
        this.refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout swipeRefreshLayout) {
                MarketListFragment.this.postRunnable(new StaticInnerRunnable() {
                    @Override
                    public void run() {
                        if (MarketListFragment.this.quoteSubscriber != null) {
                            MarketListFragment.this.quoteSubscriber.unsubscribeAndClear();
                        }
                    }
                });
                MarketListFragment.this.loadMarketHome(MarketListFragment.this.market.getExchange());
                MarketListFragment.this.loadHotPlates(MarketListFragment.this.market.getExchange());
                MarketListFragment.this.loadAhList(MarketListFragment.this.market.getExchange());
                AnalyticsProvider.getInstance().track2("quotes_drop_refresh", EventConstants.listType(String.format(MarketListFragment.this.getString(R.string.quote_tab_market_option),MarketListFragment.this.market.getName())));

            }
        });


        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                List<Stock> stocks = MarketListFragment.this.stockListAdapter.getItems();
                Stock stock = (Stock) parent.getItemAtPosition(position);
                // The click-trace exit call also runs before the early return, so every enter call
                // is paired with an exit. A null item ends the click without navigating.
                if (stock == null) {
                    NBSEventTraceEngine.onItemClickExit();
                    return;
                }
                // The detail pager gets only the stocks of the tapped row's group, matched by
                // marketName, which subscribeIndustryQuotes sets to the industry name. Example:
                // with groups A (4 rows) and B (4 rows), tapping B's second row passes B's four
                // stocks and position 1.
                List<Stock> stockSorteds = new ArrayList();
                for (Stock temp : stocks) {
                    if (TextUtils.equals(stock.getMarketName(), temp.getMarketName()))
                        stockSorteds.add(temp);
                }
                Bundle args = new Bundle();
                args.putParcelableArrayList("stocks", (ArrayList) stockSorteds);
                args.putInt("position", stockSorteds.indexOf(stock));
                ((MainActivity) MarketListFragment.this.getActivity()).setContentFragment(StockDetailsTabFragment.class, "StockDetailsTabFragment", args);

                AnalyticsProvider.getInstance().track2("check_stock", EventConstants.entrancePage(String.format(MarketListFragment.this.getString(R.string.quote_tab_market_option),MarketListFragment.this.market.getName())));
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll state 0 is AbsListView.SCROLL_STATE_IDLE. The adapter is paused during
                // any drag or fling and unpaused when the list comes to rest.
                MarketListFragment.this.stockListAdapter.setPaused(scrollState != 0);
                Log.d(" onScrollStateChanged " + (scrollState != 0 ? true : false));
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // onAllClick finds the industry whose name's hashCode equals the group id. The loop has no
        // break, so if two names share a hash the later industry wins. It reads marketInfo, so it
        // depends on showMarketInfo having run, and showMarketInfo is also what fills the groups.
        this.stockListAdapter.setGroupClickListener(new StockGroupAdapter.GroupClickListener() {
            @Override
            public void onAllClick(int groupId) {
                Industry newIndustry = null;
                for (int i = 0; i < MarketListFragment.this.marketInfo.getMarket_list().size(); i++) {
                    if (groupId == ((Industry) MarketListFragment.this.marketInfo.getMarket_list().get(i)).getName().hashCode()) {
                        newIndustry = (Industry) MarketListFragment.this.marketInfo.getMarket_list().get(i);
                    }
                }
                Industry industry = newIndustry;
                if (industry != null) {
                    Bundle args = new Bundle();
                    args.putParcelable("industry", industry);
                    ((MainActivity) MarketListFragment.this.getActivity()).setContentFragment(StockListFragment.class, "StockListFragment" + industry.getCodeMarket(), args);
                    AnalyticsProvider.getInstance().track2("view_contact_price", EventConstants.productMarket(null, industry.getMarket()));
                }
            }

            @Override
            public void onTitleClick(int id) {
                // The header id goes straight to the list, which expands or collapses the group
                // depending on its current collapsed state.
                if (MarketListFragment.this.listView.isHeaderCollapsed(id)) {
                    MarketListFragment.this.listView.expand(id);
                } else {
                    MarketListFragment.this.listView.collapse(id);
                }
            }
        });
        if (!(this.market == null || TextUtils.isEmpty(this.market.getExchange()) || !this.market.getExchange().startsWith("HK"))) {
            if (!this.userAccount.isProfessional()) {
            }
        } else if (this.market != null && !TextUtils.isEmpty(this.market.getExchange()) && this.market.getExchange().startsWith("US") && !this.userAccount.isLoggedIn() && getSession().getBoolean("notice_delay", true)) {
            // The delay notice footer is inflated only when the exchange starts with US, the user
            // is logged out, and the session's notice_delay flag is still true; the flag defaults
            // to true. The stub comes from the view bound in findViews, and ViewStub.inflate can
            // be called once per stub.
            this.footerStub.setLayoutResource(R.layout.layout_notice_delay);
            this.noticeView = this.footerStub.inflate();
            this.noticeView.findViewById(R.id.text_notice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Tapping the notice text replaces the parent fragment with the login screen.
                    MarketListFragment.this.getParentContentFragment().replaceParentFragment(UserLoginFragment.class, UserLoginFragment.class.getName(), null);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            this.noticeView.findViewById(R.id.button_close_notice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Closing stores false under notice_delay, so later initViews calls skip the
                    // footer while the session keeps that value.
                    MarketListFragment.this.getSession().put("notice_delay", false);
                    MarketListFragment.this.noticeView.setVisibility(View.GONE);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
        // Paired with the unregister in onDestroyView.
        this.observerManager.register(this);
    }

    /**
     * Called from onStart, so it runs on every start and not only the first. A cached marketInfo
     * is redrawn and resubscribed without a request. Hot plates, the A/H list and the IPO counts
     * are fetched again each time, and each of those loads checks the exchange itself, so only the
     * loads that match this market send a request.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        if (this.marketInfo == null) {
            loadMarketHome(this.market.getExchange());
        } else {
            showMarketInfo(this.marketInfo);
        }
        loadHotPlates(this.market.getExchange());
        loadAhList(this.market.getExchange());
        loadIpoNum();
    }

    /**
     * Fetches the industries and indexes for the exchange. While pull-to-refresh is animating, the
     * loading prompt is skipped so the list stays on screen. When isEnable() holds, both outcomes
     * stop the action bar spinner and end the refresh, passing true on success and false on
     * failure. A failure also shows the message in the prompt and as a toast.
     */
    private void loadMarketHome(String exchange) {
        this.apiRequest.subscriber(this.apiRequest.api(UrlConfig.getStockApiUrl(), ApiService.class).marketHome(this.userAccount.getToken(), exchange), null, true, new OnDataLoader<MarketInfo>() {
            @Override
            public void onStart() {
                Log.d(MarketListFragment.this.market.getExchange() + " marketList onStart");
                if (MarketListFragment.this.isEnable()) {
                    if (!MarketListFragment.this.refreshLayout.isRefreshing()) {
                        MarketListFragment.this.promptView.showLoading();
                    }
                    MarketListFragment.this.getCustomActionBar().refreshing(true);
                }
            }

            @Override
            public void onSuccess(MarketInfo marketInfo) {
                Log.d(MarketListFragment.this.market.getExchange() + " marketList onSuccess");
                if (MarketListFragment.this.isEnable()) {
                    MarketListFragment.this.promptView.showContent();
                    MarketListFragment.this.refreshLayout.finishRefresh(true);
                    MarketListFragment.this.getCustomActionBar().refreshing(false);
                    MarketListFragment.this.showMarketInfo(marketInfo);
                }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                Log.d(MarketListFragment.this.TAG, MarketListFragment.this.market.getExchange() + " marketList onFailure code:" + errorCode + "," + message);
                if (MarketListFragment.this.isEnable()) {
                    MarketListFragment.this.promptView.showPrompt(message);
                    MarketListFragment.this.refreshLayout.finishRefresh(false);
                    MarketListFragment.this.getCustomActionBar().refreshing(false);
                    MarketListFragment.this.showToast(message);
                }
            }
        });
    }

    /**
     * Runs only for HKEX and calls the trade API. Each count in the reply controls one header
     * label: getMarket() drives text_ipo_num and getApply() drives text_num. A count above zero
     * shows its label with a badge in the commonTextError theme colour holding that number, so "3"
     * gives a badge of 3. A count of zero hides the label. A failure changes nothing.
     */
    private void loadIpoNum() {
        if (TextUtils.equals(this.market.getExchange(), "HKEX")) {
            this.apiRequest.subscriber(this.apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).fetchIpoNum(this.userAccount.getToken()), null, true, new OnDataLoader<IPONum>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(IPONum ipoNum) {
                    Log.d("FetchIpoNum", "" + ipoNum);
                    if (MarketListFragment.this.isEnable()) {
                        TextView textView = (TextView) MarketListFragment.this.headerView.findViewById(R.id.text_num);
                        TextView textViewIpo = (TextView) MarketListFragment.this.headerView.findViewById(R.id.text_ipo_num);
                        String successWaitNum = ipoNum.getMarket();
                        if (QuoteUtils.toInt(successWaitNum) > 0) {
                            textViewIpo.setText(R.string.IPO_avail_mkt);
                            textViewIpo.setVisibility(View.VISIBLE);

                            BadgeTextView badge = new BadgeTextView(MarketListFragment.this.getActivity());
                            badge.setBadgeCount(Integer.parseInt(successWaitNum));
                            badge.setBadgeShown(true);
                            badge.setTargetView(textViewIpo);
                            badge.setBadgeColor(MarketListFragment.this.getThemeAttrColor(R.attr.commonTextError));
                            badge.setmDefaultTopPadding(5);

                        } else {
                            textViewIpo.setVisibility(View.GONE);
                        }


                        String canSubmitNum = ipoNum.getApply();
                        if (QuoteUtils.toInt(canSubmitNum) > 0) {
                            textView.setText(R.string.IPO_avail_apply);
                            textView.setVisibility(View.VISIBLE);

                            BadgeTextView badge = new BadgeTextView(MarketListFragment.this.getActivity());
                            badge.setBadgeCount(Integer.parseInt(canSubmitNum));
                            badge.setBadgeShown(true);
                            badge.setTargetView(textView);
                            badge.setBadgeColor(MarketListFragment.this.getThemeAttrColor(R.attr.commonTextError));
                            badge.setmDefaultTopPadding(5);

                        } else {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(String errorCode, String message) {
                }
            });
        }
    }

    /**
     * Requests hot plates for every non-empty exchange except CN. The board type is "4" for US and
     * "2" for HKEX, and other exchanges send an empty type. A failure calls showHotPlates(null),
     * which hides the section.
     */
    private void loadHotPlates(String exchange) {
        if (!TextUtils.isEmpty(exchange) && !TextUtils.equals(exchange, "CN")) {
            String type = "";
            if (TextUtils.equals(exchange, "US")) {
                type = "4";
            } else if (TextUtils.equals(exchange, "HKEX")) {
                type = "2";
            }

            this.apiRequest.subscriber(this.apiRequest.api(UrlConfig.getStockApiUrl(), ApiService.class, false).marketHomeBoardList(this.userAccount.getToken(), type), "list", true, new OnDataLoader<List<HotPlate>>() {
                @Override
                public void onStart() {
                    Log.d(MarketListFragment.this.market.getExchange() + " HotPlateList onStart");
                }

                @Override
                public void onSuccess(List<HotPlate> list) {
                    Log.d(MarketListFragment.this.market.getExchange() + " HotPlateList onSuccess");
                    if (MarketListFragment.this.isEnable()) {
                        MarketListFragment.this.showHotPlates(list);
                    }
                }

                @Override
                public void onFailure(String errorCode, String message) {
                    Log.d(MarketListFragment.this.TAG, MarketListFragment.this.market.getExchange() + " HotPlateList onFailure code:" + errorCode + "," + message);
                    if (MarketListFragment.this.isEnable()) {
                        MarketListFragment.this.showHotPlates(null);
                    }
                }
            });

        }
    }

    /**
     * Only CN loads the A/H list. onStart clears ahSorted, so this load's quotes can trigger one
     * new sort. A failure calls showAhList(null), which returns without touching the section, so
     * it keeps its current visibility.
     */
    private void loadAhList(String exchange) {
        if (!TextUtils.isEmpty(exchange) && TextUtils.equals(exchange, "CN")) {
            this.apiRequest.subscriber(this.apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class, false).marketAHList(this.userAccount.getToken()), null, true, new OnDataLoader<AhListInfo>() {
                @Override
                public void onStart() {
                    Log.d(MarketListFragment.this.market.getExchange() + " getAhlist onStart");
                    if (MarketListFragment.this.isEnable()) {
                        MarketListFragment.this.ahSorted = false;
                    }
                }

                @Override
                public void onSuccess(AhListInfo ahListInfo) {
                    Log.d(MarketListFragment.this.market.getExchange() + " getAhlist onSuccess");
                    if (MarketListFragment.this.isEnable()) {
                        MarketListFragment.this.showAhList(ahListInfo);
                    }
                }

                @Override
                public void onFailure(String errorCode, String message) {
                    Log.d(MarketListFragment.this.TAG, MarketListFragment.this.market.getExchange() + " getAhlist onFailure code:" + errorCode + "," + message);
                    if (MarketListFragment.this.isEnable()) {
                        MarketListFragment.this.showAhList(null);
                    }
                }
            });

        }
    }

    /**
     * For a non-empty list, builds a fresh adapter, fixes the row area at 280dp (840px at density
     * 3), and creates the HK and A-share Stock of each pair before subscribing. The adapter starts
     * empty; rows appear only when subscribeAhQuotes sorts the pairs and calls showTopAhStocks. An
     * empty list hides the CN A/H section.
     */
    private void showAhList(AhListInfo ahListInfo) {
        if (isEnable() && ahListInfo != null) {
            List<AhListInfo.AhInfo> list = ahListInfo.getList();
            if (list != null && !list.isEmpty()) {
                this.ahListAdapter = new MarketAHStockAdapter(getContext());
                this.ahListAdapter.setListener(new MarketAHStockAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(AhListInfo.AhInfo ahInfo, int pos) {
                        if (isEnable()) {
                            List<AhListInfo.AhInfo> ahInfoList = MarketListFragment.this.ahListAdapter.getItems();
                            List<Stock> stocks = new ArrayList<>();
                            for (int i = 0; i < ahInfoList.size(); i++) {
                                stocks.add(((AhListInfo.AhInfo) ahInfoList.get(i)).getHk_stock());
                            }
                            Bundle args = new Bundle();
                            args.putParcelableArrayList("stocks", (ArrayList) stocks);
                            args.putInt("position", pos);
                            ((MainActivity) MarketListFragment.this.getActivity()).setContentFragment(StockDetailsTabFragment.class, "StockDetailsTabFragment", args);
                        }
                    }
                });
                this.ahRecyclerView.setAdapter(this.ahListAdapter);
                this.ahRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                final ViewGroup.LayoutParams layoutParams = this.ahRecyclerView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = (int) (280F * DeviceInfo.getDensity(getContext()));
                    this.ahRecyclerView.setLayoutParams(layoutParams);
                }
                // The rate is stored before the subscriptions start, so every premium computed for
                // this load uses it.
                this.ahRate = ahListInfo.getRate();

                for (AhListInfo.AhInfo ahInfo : list) {
                    Stock hkStock = new Stock();
                    hkStock.setMarket(ahInfo.getMarket());
                    hkStock.setName(ahInfo.getName());
                    hkStock.setExchange(ahInfo.getExchange());
                    hkStock.setSymbol(ahInfo.getSymbol());
                    // The HK side is delayed when it is an HK-exchange stock and the user is
                    // logged out or not professional. setDelay is never called for the A side,
                    // which carries its ei instead.
                    hkStock.setDelay(hkStock.isHkExchange() && (!userAccount.isLoggedIn() || !userAccount.isProfessional()));
                    ahInfo.setHk_stock(hkStock);

                    Stock aStock = new Stock();
                    aStock.setMarket(ahInfo.getA_market());
                    aStock.setName(ahInfo.getA_name());
                    aStock.setExchange(ahInfo.getA_exchange());
                    aStock.setSymbol(ahInfo.getA_symbol());
                    aStock.setEi(ahInfo.getA_ei());
                    ahInfo.setHs_stock(aStock);
                }

                // Subscriptions start only after both stocks of every pair exist, because
                // subscribeAhQuotes reads getHk_stock and getHs_stock.
                subscribeAhQuotes(list);
                this.cnAhLayout.setVisibility(View.VISIBLE);

            } else {
                this.cnAhLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Shows the plates tagged "1" in a three-column grid that cannot scroll vertically; its height
     * is set here instead. Null or empty input, or a list with no tagged plate, hides the section.
     * A non-empty response is kept in hotPlates for the "all" view even when none of its plates is
     * tagged.
     */
    private void showHotPlates(List<HotPlate> list) {
        if (list != null && !list.isEmpty()) {
            this.hotPlates=list;
            this.hotPlateAdapter = new MarketHotPlateAdapter(getContext());
            this.hotPlateRecyclerView.setAdapter(this.hotPlateAdapter);
            this.hotPlateAdapter.setListener(new MarketHotPlateAdapter.OnHotPlateClickListener() {
                @Override
                public void onPlateClick(HotPlate hotPlate) {
                    // Builds the pager list from the stocks of the adapter's plates and starts at
                    // the tapped plate's stock. The analytics label comes from that plate's type,
                    // "4" or "2", together with the plate name.
                    if (isEnable()) {
                        List<HotPlate> hotPlateList = MarketListFragment.this.hotPlateAdapter.getItems();
                        Stock stock = hotPlate.getStock();
                        List<Stock> stocks = new ArrayList<>();
                        for (int i = 0; i < hotPlateList.size(); i++) {
                            stocks.add(((HotPlate) hotPlateList.get(i)).getStock());
                        }

                        Bundle args = new Bundle();
                        args.putParcelableArrayList("stocks", (ArrayList) stocks);
                        args.putInt("position", stocks.indexOf(stock));
                        ((MainActivity) MarketListFragment.this.getActivity()).setContentFragment(StockDetailsTabFragment.class, "StockDetailsTabFragment", args);

                        String type="";
                        if(TextUtils.equals(hotPlate.getType(),"4")){
                            type=getString(R.string.quote_tab_market_hot_US);
                        }else if(TextUtils.equals(hotPlate.getType(),"2")){
                            type=getString(R.string.quote_tab_market_hot_HK);
                        }

                        trackHotBlock(type,hotPlate.getName());

                    }
                }
            });
            this.hotPlateRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            List<HotPlate> temp = new ArrayList<>();
            for (HotPlate hotPlate : list) {
                // plateType is overwritten for every plate, tagged or not, so it ends as the type
                // of the list's last element.
                plateType=hotPlate.getType();
                if (TextUtils.equals(hotPlate.getTag(), "1")) {
                    temp.add(hotPlate);
                    // Only tagged plates get a Stock. subscribeHotPlateQuotes and the click
                    // handler read hotPlate.getStock(), and untagged plates never reach either of
                    // them.
                    Stock stock = new Stock(hotPlate.getName(), hotPlate.getCode(), hotPlate.getMarket());
                    stock.setExchange(hotPlate.getExchange());
                    stock.setPlateType(hotPlate.getType());
                    hotPlate.setStock(stock);
                    stock.setDelay(stock.isUsExchange() && !userAccount.isLoggedIn());
                }
            }
            if (temp.isEmpty()) {
                this.hotPlateLayout.setVisibility(View.GONE);
            } else {
                this.hotPlateLayout.setVisibility(View.VISIBLE);
            }

            final ViewGroup.LayoutParams layoutParams = this.hotPlateRecyclerView.getLayoutParams();
            if (layoutParams != null) {
                // More than three tagged plates need a second grid row, 218dp high; otherwise one
                // 109dp row is used. Example: five plates at density 2 give 436px, and two plates
                // give 218px.
                if (temp.size() > 3) {
                    layoutParams.height = (int) (218F * DeviceInfo.getDensity(getContext()));
                } else {
                    layoutParams.height = (int) (109F * DeviceInfo.getDensity(getContext()));
                }
                this.hotPlateRecyclerView.setLayoutParams(layoutParams);
            }

            // The adapter receives temp itself, so the positions that indexOfPlate finds in temp
            // are adapter positions.
            this.hotPlateAdapter.clearAddAll(temp);
            subscribeHotPlateQuotes(temp);

        } else {
            this.hotPlateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends check_hotblock with the board label and the plate name. The whole-board link passes an
     * empty name.
     */
    private void trackHotBlock(String type,String name){

        AnalyticsProvider.getInstance().track2("check_hotblock", EventConstants.checkHotblock(type,name));

    }

    /**
     * Caches the response and rebuilds both the header and the body. The grouped list is cleared
     * and then refilled asynchronously, one group per industry reply. The index grid is replaced
     * at once with Stocks marked as indexes, and then those are subscribed. Both quote steps are
     * only queued through postRunnable.
     */
    private void showMarketInfo(MarketInfo marketInfo) {
        this.marketInfo = marketInfo;
        this.stockListAdapter.clear();
        subscribeIndustryQuotes(this.marketInfo.getMarket_list());
        this.indexStocks = new ArrayList();
        for (int i = 0; i < this.marketInfo.getIndex_list().size(); i++) {
            Industry industry = (Industry) this.marketInfo.getIndex_list().get(i);
            Stock stock = new Stock(industry.getName(), industry.getSymbol(), industry.getMarket());
            stock.setExchange(industry.getExchange());
            stock.setEi(industry.getEi());
            stock.setIsIndex(1);
            this.indexStocks.add(stock);
        }
        this.indexStockAdapter.clearAddAll(this.indexStocks);
        subscribeStockQuotes(this.indexStocks);
    }

    /**
     * Acts only while the fragment is resumed and visible to the user. Hiding stops the
     * subscriber's subscriptions and showing starts them again, queued through postRunnable like
     * the other subscriber calls here.
     */
    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d("onHiddenChanged:" + hidden + ",isResumed:" + isResumed() + ",getUserVisibleHint:" + getUserVisibleHint() + ",QuoteSubscriber=" + this.quoteSubscriber);
        if (getUserVisibleHint() && isResumed()) {
            postRunnable(new StaticInnerRunnable() {

                @Override
                public void run() {
                    if (MarketListFragment.this.quoteSubscriber != null) {
                        if (hidden) {
                            MarketListFragment.this.quoteSubscriber.stopSubscriptions();
                        } else {
                            MarketListFragment.this.quoteSubscriber.startSubscriptions();
                        }
                    }
                }
            });
        }
    }

    /**
     * The previous hint is read before super changes it, so the runnable acts only on a real
     * change. Becoming visible starts the subscriptions and sends view_contact_price with one of
     * two fixed labels, chosen by whether the exchange starts with HK; becoming invisible stops
     * them. Before the fragment is resumed nothing happens here, and onResume does the start
     * instead.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        final boolean wasVisiable = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (MarketListFragment.this.quoteSubscriber != null && isVisibleToUser != wasVisiable) {
                        if (isVisibleToUser) {
                            if (MarketListFragment.this.quoteSubscriber != null) {
                                MarketListFragment.this.quoteSubscriber.startSubscriptions();
                            }
                            if (MarketListFragment.this.market.getExchange().startsWith("HK")) {
                                AnalyticsProvider.getInstance().track2("view_contact_price", EventConstants.productMarket("\u5e02\u573a\u6e2f\u80a1", null));
                            } else {
                                AnalyticsProvider.getInstance().track2("view_contact_price", EventConstants.productMarket("\u5e02\u573a\u7f8e\u80a1", null));
                            }
                        } else if (MarketListFragment.this.quoteSubscriber != null) {
                            MarketListFragment.this.quoteSubscriber.stopSubscriptions();
                        }
                    }
                }
            });
        }
    }

    /**
     * Makes this fragment the subscriber's connection listener, queues adding the subscriber to
     * QuoteBridge, then loads the data. onStop undoes these steps in reverse order.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (this.quoteSubscriber != null) {
            this.quoteSubscriber.setStateListener(this);
        }
        postRunnable(new StaticInnerRunnable() {

            @Override
            public void run() {
                QuoteBridge.getInstance().addSubscriber(MarketListFragment.this.quoteSubscriber);
            }
        });
        initData(null);
    }

    /**
     * Starts the subscriptions only when this page is shown to the user and its parent fragment is
     * not hidden, so getParentFragment() must be non-null here. The same condition guards onPause
     * and onConnected.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("getUserVisibleHint=" + getUserVisibleHint() + ",isHidden=" + getParentFragment().isHidden() + ",isResumed=" + isResumed());
        if (getUserVisibleHint() && !getParentFragment().isHidden()) {
            postRunnable(new StaticInnerRunnable() {

                @Override
                public void run() {
                    if (MarketListFragment.this.quoteSubscriber != null) {
                        MarketListFragment.this.quoteSubscriber.startSubscriptions();
                    }
                    if (MarketListFragment.this.market.getExchange().startsWith("HK")) {
                        AnalyticsProvider.getInstance().track2("view_contact_price", EventConstants.productMarket("\u5e02\u573a\u6e2f\u80a1", null));
                    } else {
                        AnalyticsProvider.getInstance().track2("view_contact_price", EventConstants.productMarket("\u5e02\u573a\u7f8e\u80a1", null));
                    }
                }
            });
        }
    }

    /**
     * Mirrors onResume: stops the subscriptions under the same visibility condition.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint() && !getParentFragment().isHidden()) {
            postRunnable(new StaticInnerRunnable() {

                @Override
                public void run() {
                    if (MarketListFragment.this.quoteSubscriber != null) {
                        MarketListFragment.this.quoteSubscriber.stopSubscriptions();
                    }
                }
            });
        }
    }

    /**
     * Detaches the connection listener and clears the subscriber's listeners at once, then queues
     * the release and the removal from QuoteBridge. The field keeps the same subscriber, so the
     * next onStart adds that same instance back.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.quoteSubscriber != null) {
            this.quoteSubscriber.setStateListener(null);
        }
        if (this.quoteSubscriber != null) {
            this.quoteSubscriber.clearListeners();
        }
        postRunnable(new StaticInnerRunnable() {

            @Override
            public void run() {
                if (MarketListFragment.this.quoteSubscriber != null) {
                    MarketListFragment.this.quoteSubscriber.release();
                }
                QuoteBridge.getInstance().removeSubscriber(MarketListFragment.this.quoteSubscriber);
            }
        });
    }

    /**
     * Connection callback from the subscriber. It restarts subscriptions only for a visible page
     * whose subscriber reports isRunning().
     */
    @Override
    public void onConnected() {
        if (getUserVisibleHint() && !getParentFragment().isHidden()) {
            postRunnable(new StaticInnerRunnable() {

                @Override
                public void run() {
                    if (MarketListFragment.this.quoteSubscriber != null && MarketListFragment.this.quoteSubscriber.isRunning()) {
                        MarketListFragment.this.quoteSubscriber.startSubscriptions();
                    }
                }
            });
        }
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * Stops the action bar spinner that a pending load may have left on, cancels every request
     * through apiRequest, and unregisters from marketRefresh events before the base view teardown.
     */
    @Override
    public void onDestroyView() {
        getCustomActionBar().refreshing(false);
        this.apiRequest.unAllSubscription();
        this.observerManager.unregister(this);
        super.onDestroyView();
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        return false;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    /**
     * Subscribes live data for the index tiles. Non-HS tiles use a single requestStockInfo stream,
     * and HS tiles use status, statistics and dyna streams. Each callback refreshes the tile at
     * the index captured when the request was made and passes the Stock as the payload, so the
     * list passed in must keep the adapter's order.
     */
    private void subscribeStockQuotes(final List<Stock> list) {
        if (list != null && !list.isEmpty()) {
            postRunnable(new StaticInnerRunnable() {

                @Override
                public void run() {
                    for (int i = 0; i < list.size(); i++) {
                        final Stock stock = (Stock) list.get(i);
                        if (!stock.isHsExchange()) {
                            final int j = i;
                            MarketListFragment.this.quoteSubscriber.requestStockInfo(stock, true, new ReceiveListener<Stock>() {
                                @Override
                                public void onReceive(int stamp, Stock entry) {
                                    if (MarketListFragment.this.isEnable()) {
                                        MarketListFragment.this.indexStockAdapter.notifyItemChanged(j, entry);
                                    }
                                }
                            });
                        } else {
                            QuoteSubscriber statusSubscriber = MarketListFragment.this.quoteSubscriber;
                            // Inside this branch isHsExchange() is true, so both flags are always
                            // true here and the user's professional status has no effect.
                            boolean isProfessional = stock.isUsExchange() || stock.isHsExchange() || MarketListFragment.this.userAccount.isProfessional();
                            final int j2 = i;
                            statusSubscriber.requestInstStatus(stock, isProfessional, new ReceiveListener<Stock>() {
                                @Override
                                public void onReceive(int stamp, Stock entry) {
                                    if (MarketListFragment.this.isEnable()) {
                                        MarketListFragment.this.indexStockAdapter.notifyItemChanged(j2, entry);
                                    }
                                }
                            });
                            MarketListFragment.this.quoteSubscriber.requestStatistics(stock, true, new ReceiveListener<Stock>() {
                                @Override
                                public void onReceive(int stamp, Stock entry) {
                                    if (MarketListFragment.this.isEnable()) {
                                        MarketListFragment.this.indexStockAdapter.notifyItemChanged(j2, entry);
                                    }
                                }
                            });
                            QuoteSubscriber dynaSubscriber = MarketListFragment.this.quoteSubscriber;
                            boolean isProfessional2 = stock.isUsExchange() || stock.isHsExchange() || MarketListFragment.this.userAccount.isProfessional();
                            final int j3 = i;
                            dynaSubscriber.requestDyna(stock, isProfessional2, new ReceiveListener<Stock>() {
                                @Override
                                public void onReceive(int stamp, Stock entry) {
                                    if (MarketListFragment.this.isEnable()) {
                                        MarketListFragment.this.indexStockAdapter.notifyItemChanged(j3, entry);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * For each industry, requests a list of instrument codes and, when they arrive, turns them
     * into one group of rows. subMarket is the industry symbol for HK markets, "GT" for SZ and SH,
     * and null otherwise. Logged-out users on US get the DELAY_ prefix, so a market X is requested
     * as DELAY_X. The last numeric argument is getUpDown parsed as an integer.
     */
    private void subscribeIndustryQuotes(final List<Industry> list) {
        postRunnable(new StaticInnerRunnable() {

            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    final Industry industry = (Industry) list.get(i);
                    String subMarket = null;
                    if (industry.getMarket().startsWith("HK")) {
                        subMarket = industry.getSymbol();
                    } else if (industry.getMarket().startsWith("SZ") || industry.getMarket().startsWith("SH")) {
                        subMarket = "GT";
                    }
                    MarketListFragment.this.quoteSubscriber.requestInstrumentList((!MarketListFragment.this.userAccount.isLoggedIn() && TextUtils.equals(MarketListFragment.this.market.getExchange(), "US")) ? "DELAY_" + industry.getMarket() : industry.getMarket(), subMarket, 0, 4, Integer.valueOf(industry.getUpDown()).intValue(), new ReceiveListener<List<String>>() {
                        @Override
                        public void onReceive(int requestId, final List<String> list) {
                            // The subscription is removed by its request id on the first reply, so
                            // each request feeds exactly one group.
                            MarketListFragment.this.quoteSubscriber.removeSubscription(requestId);
                            if (MarketListFragment.this.isEnable()) {
                                StringBuilder sb = new StringBuilder();
                                List<Stock> stocks = new ArrayList();
                                for (int i = 0; i < list.size(); i++) {
                                    // Codes arrive without names, so each Stock starts with an
                                    // empty name that loadStockNames fills later. marketName is
                                    // the industry name; it groups the rows and drives the
                                    // detail-click filter. The comma-joined symbolExchange values,
                                    // for example "a,b,c" for three codes, form the name query.
                                    Stock stock = new Stock("", (String) list.get(i), industry.getMarket());
                                    stock.setExchange(industry.getExchange());
                                    stock.setMarketName(industry.getName());
                                    stock.setSymbol(stock.getDisplayCode());
                                    stock.setSuid(MarketListFragment.this.userAccount.getSuid());
                                    stocks.add(stock);
                                    sb.append(stock.getSymbolExchange());
                                    if (i != list.size() - 1) {
                                        sb.append(",");
                                    }
                                }
                                // Groups are appended in the order the replies arrive, which need
                                // not match the industry order.
                                MarketListFragment.this.stockListAdapter.addAll(stocks);
                                MarketListFragment.this.subscribeListQuotes(MarketListFragment.this.listView, stocks);
                                if (!stocks.isEmpty()) {
                                    MarketListFragment.this.loadStockNames(stocks, sb.toString());
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Subscribes status, statistics and dyna for each group row, plus pre- and post-market streams
     * for US stocks, and each callback refreshes the row through the adapter. The delay flag is
     * set first. US rows are delayed for logged-out users, and HK rows from index 20 on are
     * delayed for users who are logged out or not professional. Example: for a logged-in
     * non-professional user, HK rows 0 to 19 are live and rows from 20 onward are delayed.
     */
    private void subscribeListQuotes(final ExpandableStickyListHeadersListView view, final List<Stock> list) {
        if (isEnable()) {
            postRunnable(new StaticInnerRunnable() {

                @Override
                public void run() {
                    for (int i = 0; i < list.size(); i++) {
                        Stock stock = (Stock) list.get(i);
                        stock.setDelay((stock.isUsExchange() && !MarketListFragment.this.userAccount.isLoggedIn()) || (stock.isHkExchange() && i >= 20 && (!MarketListFragment.this.userAccount.isLoggedIn() || !MarketListFragment.this.userAccount.isProfessional())));
                        MarketListFragment.this.quoteSubscriber.requestInstStatus(stock, stock.isUsExchange() || MarketListFragment.this.userAccount.isProfessional(), new ReceiveListener<Stock>() {
                            @Override
                            public void onReceive(int stamp, Stock entry) {
                                if (MarketListFragment.this.isEnable()) {
                                    MarketListFragment.this.stockListAdapter.refreshStockItem(view, entry);
                                }
                            }
                        });
                        MarketListFragment.this.quoteSubscriber.requestStatistics(stock, true, new ReceiveListener<Stock>() {
                            @Override
                            public void onReceive(int stamp, Stock entry) {
                                if (MarketListFragment.this.isEnable()) {
                                    MarketListFragment.this.stockListAdapter.refreshStockItem(view, entry);
                                }
                            }
                        });
                        MarketListFragment.this.quoteSubscriber.requestDyna(stock, stock.isUsExchange() || MarketListFragment.this.userAccount.isProfessional(), new ReceiveListener<Stock>() {
                            @Override
                            public void onReceive(int stamp, Stock entry) {
                                if (MarketListFragment.this.isEnable()) {
                                    MarketListFragment.this.stockListAdapter.refreshStockItem(view, entry);
                                }
                            }
                        });
                        // Pre- and post-market streams are requested only for US stocks. Their
                        // callbacks refresh through listView, the list that subscribeListQuotes is
                        // always given as view.
                        if (stock.isUsExchange()) {
                            MarketListFragment.this.quoteSubscriber.requestDynaPre(stock, true, new ReceiveListener<Stock>() {
                                @Override
                                public void onReceive(int stamp, Stock entry) {
                                    if (MarketListFragment.this.isEnable()) {
                                        MarketListFragment.this.stockListAdapter.refreshStockItem(MarketListFragment.this.listView, entry);
                                    }
                                }
                            });
                        }
                        if (stock.isUsExchange()) {
                            MarketListFragment.this.quoteSubscriber.requestDynaPost(stock, true, new ReceiveListener<Stock>() {
                                @Override
                                public void onReceive(int stamp, Stock entry) {
                                    if (MarketListFragment.this.isEnable()) {
                                        MarketListFragment.this.stockListAdapter.refreshStockItem(MarketListFragment.this.listView, entry);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Subscribes both sides of every A/H pair, but only the A-share dyna callback does any work;
     * the others only check isEnable(). When that callback fires with non-zero prices on both
     * sides, it stores the premium on the pair. The first such callback for the last pair while
     * ahSorted is false sets ahSorted and posts showTopAhStocks, so the list is sorted and shown
     * once per load, using the premiums known at that moment.
     */
    private void subscribeAhQuotes(final List<AhListInfo.AhInfo> ahInfos) {
        if (isEnable()) {
            postRunnable(new StaticInnerRunnable() {

                @Override
                public void run() {
                    for (int i = 0; i < ahInfos.size(); i++) {
                        final AhListInfo.AhInfo ahInfo = (AhListInfo.AhInfo) ahInfos.get(i);
                        final Stock hkStock = ahInfo.getHk_stock();
                        final Stock hsStock = ahInfo.getHs_stock();


                        MarketListFragment.this.quoteSubscriber.requestInstStatus(hkStock, hkStock.isUsExchange() || MarketListFragment.this.userAccount.isProfessional(), new ReceiveListener<Stock>() {
                            @Override
                            public void onReceive(int stamp, Stock entry) {
                                if (MarketListFragment.this.isEnable()) {
                                }
                            }
                        });
                        MarketListFragment.this.quoteSubscriber.requestStatistics(hkStock, true, new ReceiveListener<Stock>() {
                            @Override
                            public void onReceive(int stamp, Stock entry) {
                                if (MarketListFragment.this.isEnable()) {
                                }
                            }
                        });
                        MarketListFragment.this.quoteSubscriber.requestDyna(hkStock, hkStock.isUsExchange() || MarketListFragment.this.userAccount.isProfessional(), new ReceiveListener<Stock>() {
                            @Override
                            public void onReceive(int stamp, Stock entry) {
                                if (MarketListFragment.this.isEnable()) {
                                }
                            }
                        });

                        MarketListFragment.this.quoteSubscriber.requestInstStatus(hsStock, hsStock.isUsExchange() || MarketListFragment.this.userAccount.isProfessional(), new ReceiveListener<Stock>() {
                            @Override
                            public void onReceive(int stamp, Stock entry) {
                                if (MarketListFragment.this.isEnable()) {
                                }
                            }
                        });
                        MarketListFragment.this.quoteSubscriber.requestStatistics(hsStock, true, new ReceiveListener<Stock>() {
                            @Override
                            public void onReceive(int stamp, Stock entry) {
                                if (MarketListFragment.this.isEnable()) {
                                }
                            }
                        });
                        final int index = i;
                        MarketListFragment.this.quoteSubscriber.requestDyna(hsStock, hsStock.isUsExchange() || MarketListFragment.this.userAccount.isProfessional(), new ReceiveListener<Stock>() {
                            @Override
                            public void onReceive(int stamp, Stock entry) {
                                // A zero price on either side skips the pair, which also keeps the
                                // A price out of the divisor when it is zero.
                                if (MarketListFragment.this.isEnable() && !QuoteUtils.isZero(hkStock.getLastPrice()) && !QuoteUtils.isZero(hsStock.getLastPrice())) {
                                    // premium of the H share over the A share in percent, using the exchange rate
                                    double hk = QuoteUtils.roundDouble((hkStock.getLastPrice() /QuoteUtils.parseGroupedDouble(MarketListFragment.this.ahRate) - hsStock.getLastPrice()) / hsStock.getLastPrice() * 100D, hkStock.getDecimalBitNum());
                                    // Example: an H price of 11 with a rate of 1.1 gives 10;
                                    // against an A price of 8 that is (10 - 8) / 8 * 100 = 25,
                                    // rounded to the HK stock's decimal places.
                                    ahInfo.setPremium(hk);
                                    if (!ahSorted && index == (ahInfos.size() - 1)) {
                                        ahSorted = true;

                                        // post runs the sort and the adapter update on the UI
                                        // thread after the current callback returns.
                                        MarketListFragment.this.ahRecyclerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showTopAhStocks(ahInfos);
                                            }
                                        });

                                    }


                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Sorts the whole pair list in place through QuoteSorter.sortAhList with 0, then shows the
     * first five pairs, or all of them if there are fewer; three pairs show three. subList is a
     * view backed by ahInfos, not a copy. The rows stay hidden while the A/H title is collapsed.
     */
    private void showTopAhStocks(List<AhListInfo.AhInfo> ahInfos) {
        QuoteSorter.sortAhList(ahInfos, 0);
        List<AhListInfo.AhInfo> temp = ahInfos.subList(0, Math.min(5, ahInfos.size()));
        ahListAdapter.clearAddAll(temp);
        ahRecyclerView.setVisibility(cnAhTitleView.isSelected() ? View.VISIBLE : View.GONE);
    }

    /**
     * Subscribes status, statistics and dyna for the Stock of each tagged plate. Each callback
     * finds its row with indexOfPlate on the same list the adapter holds.
     */
    private void subscribeHotPlateQuotes(final List<HotPlate> plates) {
        if (isEnable()) {
            postRunnable(new StaticInnerRunnable() {

                @Override
                public void run() {
                    for (int i = 0; i < plates.size(); i++) {
                        Stock stock = ((HotPlate) plates.get(i)).getStock();

                        MarketListFragment.this.quoteSubscriber.requestInstStatus(stock, stock.isUsExchange() || MarketListFragment.this.userAccount.isProfessional(), new ReceiveListener<Stock>() {
                            @Override
                            public void onReceive(int stamp, Stock entry) {
                                if (MarketListFragment.this.isEnable()) {
                                    MarketListFragment.this.hotPlateAdapter.notifyItemChanged(MarketListFragment.this.indexOfPlate(plates, entry));
                                }
                            }
                        });
                        MarketListFragment.this.quoteSubscriber.requestStatistics(stock, true, new ReceiveListener<Stock>() {
                            @Override
                            public void onReceive(int stamp, Stock entry) {
                                if (MarketListFragment.this.isEnable()) {
                                    MarketListFragment.this.hotPlateAdapter.notifyItemChanged(MarketListFragment.this.indexOfPlate(plates, entry));
                                }
                            }
                        });
                        MarketListFragment.this.quoteSubscriber.requestDyna(stock, stock.isUsExchange() || MarketListFragment.this.userAccount.isProfessional(), new ReceiveListener<Stock>() {
                            @Override
                            public void onReceive(int stamp, Stock entry) {
                                if (MarketListFragment.this.isEnable()) {
                                    MarketListFragment.this.hotPlateAdapter.notifyItemChanged(MarketListFragment.this.indexOfPlate(plates, entry));
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Matches by reference, not by equals, so it finds a row only when the callback delivers the
     * very Stock stored on the plate. Returns -1 when no plate matches.
     */
    private int indexOfPlate(List<HotPlate> plates, Stock entry) {
        for (int i = 0; i < plates.size(); i++) {
            if (((HotPlate) plates.get(i)).getStock() == entry) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fetches the names for the codes in one comma-joined request. The typed bean is ignored; the
     * raw JSON from the parser result is read instead, and its data.list object maps each
     * symbolExchange key to name, ei and level. Stocks missing from that map keep their empty
     * name.
     */
    private void loadStockNames(final List<Stock> list, String code) {
        this.apiRequest.subscriber(this.apiRequest.api(UrlConfig.getStockApiUrl(), ApiService.class).stockInfos(this.userAccount.getToken(), code), null, true, new OnDataLoader<Object>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object bean) {
                if (MarketListFragment.this.isEnable()) {
                    AbstractResult result = (AbstractResult) getParserResult();
                    try {
                        JSONObject stockObject = NBSJSONObjectInstrumentation.init(result.getSource());
                        JSONObject json = stockObject.getJSONObject("data");
                        if (json != null && json.has("list")) {
                            JSONObject jsonObject = json.getJSONObject("list");
                            for (int i = 0; i < list.size(); i++) {
                                Stock stock = (Stock) list.get(i);
                                if (jsonObject.has(stock.getSymbolExchange())) {
                                    JSONObject jsonStock = jsonObject.getJSONObject(stock.getSymbolExchange());
                                    stock.setName(jsonStock.getString("name"));
                                    stock.setEi(jsonStock.getString("ei"));
                                    stock.setLevel(jsonStock.getString("level"));
                                }
                            }
                        }
                        // The adapter is refreshed once after all stocks are updated. A
                        // JSONException, for example from a missing data object, skips this
                        // refresh and is only logged.
                        MarketListFragment.this.stockListAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        Log.e(MarketListFragment.this.TAG, "getThumbnail", e);
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                if (MarketListFragment.this.isEnable()) {
                    MarketListFragment.this.showToast(message);
                }
            }
        });
    }
}
