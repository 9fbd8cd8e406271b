/*
 * Shows a ranked list of up to 20 stocks for the plate passed in the "stock" argument, sorted by
 * price change, with a header toggle that flips the sort direction. loadRankData asks the
 * QuoteSubscriber for the ranked codes, builds Stock rows, shows them through showRankList, then
 * fetches names through loadStockInfos over HTTP. showRankList then calls subscribeQuotes, which
 * opens live quote subscriptions whose callbacks refresh single rows. The lifecycle methods start
 * and stop those subscriptions from visibility, hidden state and connection events. Rows and the
 * "check more" footer open detail screens through the parent content fragment.
 */
package com.lorneza.app.fragment.quote;

import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.AbstractResult;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.StockListAdapter2;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.ConnectionListener;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.quote2.QuoteSubscriber;
import com.lorneza.app.stock.quote2.ReceiveListener;
import com.lorneza.app.util.QuoteSorter;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.PromptView;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title 板块Rank-涨跌幅排序
 */
public class StockPlateRankFragment extends BaseContentFragment implements ConnectionListener {
    /**
     * Switches between the list and an empty-result prompt in showRankList.
     */
    private PromptView promptView;
    private ListView listView;
    /**
     * Header label whose right-hand compound drawable is a LevelListDrawable that shows the sort
     * direction.
     */
    private TextView sortRateView;
    private StockListAdapter2 stockAdapter;
    /**
     * Holds every quote subscription for this fragment; onStart registers it with QuoteBridge and
     * onStop releases and removes it.
     */
    private QuoteSubscriber quoteRequester;
    /**
     * The plate being ranked, read from the "stock" argument; loadRankData dereferences it, so the
     * argument must be present before onStart.
     */
    private Stock stock;

    private AccountManager userSession;
    /**
     * Issues the stock-info HTTP requests; onDestroyView cancels whatever is still pending.
     */
    private RxApiRequest apiRequest;
    private int sortOrder = 1;  //sort indicator level, 1 or 2

    /**
     * After inflate() this stub stays referenced so its visibility can still be set later; on an
     * inflated ViewStub that call is applied to the inflated footer.
     */
    private ViewStub footerStub;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onStart, so initData has the plate when it first loads.
        Bundle bundle = getArguments();
        if (bundle != null) {
            stock = bundle.getParcelable("stock");
        }
        apiRequest = new RxApiRequest();
        userSession = AccountManager.getInstance(getContext());
        // The subscriber is keyed by the fragment tag, or by TAG when the fragment was added
        // without one.
        quoteRequester = new QuoteSubscriber((getTag() == null ? TAG : getTag()));
    }

    /**
     * Set by initStaticParts from the static block, so it exists before any onCreateView builds a
     * join point from it.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("StockPlateRankFragment.java", StockPlateRankFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.StockPlateRankFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 73);
    }

    /**
     * Target of the aspect closure: it runs the superclass onCreateView, drops that result, and
     * inflates fragment_list without attaching it, because the returned view is attached by the
     * fragment framework.
     */
    static final View inflateListView(StockPlateRankFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into inflateListView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new StockPlateRankViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Gives the static inflateListView access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // findViews must run before initViews, which uses the listView, footerStub and
        // sortRateView fields that findViews sets.
        findViews(getView());
        initViews(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        promptView = (PromptView) view.findViewById(R.id.promptView);
        listView = (ListView) view.findViewById(R.id.listView);

        // The header is inflated first because text_header_stock_rate only joins the hierarchy
        // once this stub is replaced by layout_header_stock.
        ViewStub headerStub = (ViewStub) view.findViewById(R.id.viewStub_header);
        headerStub.setLayoutResource(R.layout.layout_header_stock);
        headerStub.inflate();

        sortRateView = ((TextView) view.findViewById(R.id.text_header_stock_rate));

        footerStub = (ViewStub) view.findViewById(R.id.viewStub_footer);
        footerStub.setLayoutResource(R.layout.layout_footer_checkmore);
        footerStub.inflate();

        // The "check more" button lives in the inflated footer, so it can only be found after the
        // footer stub is inflated.
        view.findViewById(R.id.text_check_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("stock", stock);
                // When the parent content fragment is itself nested, the parent's container is
                // replaced; otherwise the parent's own content is replaced. Either way the plate
                // is passed on as "stock".
                if (getParentContentFragment().getParentFragment() != null) {
                    getParentContentFragment().replaceParentFragment(PlateStockListFragment.class, "PlateStockListFragment", bundle);
                } else {
                    getParentContentFragment().replaceFragment(PlateStockListFragment.class, "PlateStockListFragment", bundle);
                }
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        stockAdapter = new StockListAdapter2(getContext());
        listView.setAdapter(stockAdapter);
        // The footer is added after setAdapter; positions passed to the item listener still start
        // at 0 for the first stock row.
        listView.addFooterView(footerStub);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Rows are opened in the same nested-or-not way as the footer, with the clicked
                // Stock passed as the "stock" argument.
                bundle.putParcelable("stock", (Parcelable) stockAdapter.getItem(position));
                if (getParentContentFragment().getParentFragment() != null) {
                    getParentContentFragment().replaceParentFragment(StockDetailsFragment.class, "StockDetailsFragment", bundle);
                } else {
                    getParentContentFragment().replaceFragment(StockDetailsFragment.class, "StockDetailsFragment", bundle);
                }
            }
        });

        // Index 2 of getCompoundDrawables is the right-hand drawable; the level is synced to
        // sortOrder so the indicator matches the direction the first load uses.
        LevelListDrawable drawable = (LevelListDrawable) sortRateView.getCompoundDrawables()[2];
        if (drawable.getLevel() != sortOrder) {
            drawable.setLevel(sortOrder);
        }
        sortRateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click reads the current level and flips it: level 2 becomes 1, and level 1
                // (or any other level) becomes 2.
                LevelListDrawable drawable = (LevelListDrawable) ((TextView) view).getCompoundDrawables()[2];
                if (drawable.getLevel() == 2) {
                    sortOrder = 1;
                } else {
                    sortOrder = 2;
                }
                drawable.setLevel(sortOrder);

                // Indicator levels map to request orders: level 1 sends order 1 and level 2 sends
                // order 0. For example, a first click moves the level from 1 to 2 and reloads with
                // order 0.
                loadRankData(stock, sortOrder == 1 ? 1 : 0);
                // Scrolls to the top so the new ranking is seen from its first row.
                listView.setSelected(true);
                listView.setSelection(0);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Called from onStart, so every start reloads the ranking with order 1.
        loadRankData(stock, 1);
    }

    /**
     * Re-sorts the rows already in the adapter without any new request: the indicator is set to
     * the given order, QuoteSorter reorders the adapter's item list in place, and the list is
     * redrawn.
     */
    private void sortStocks(String market, int order) {
        Log.d(market + " order by " + order);

        if (sortRateView != null) {
            LevelListDrawable drawable = (LevelListDrawable) sortRateView.getCompoundDrawables()[2];
            if (order != drawable.getLevel()) {
                drawable.setLevel(order);
            }
        }

        List<Stock> stocks = stockAdapter.getItems();
        QuoteSorter.sortStocks(stocks, market, order);
        stockAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces all rows, updates footer and prompt, restores the indicator level and then opens
     * live quotes for the new rows.
     */
    private void showRankList(List<Stock> stocks) {
        stockAdapter.setPaused(false);
        stockAdapter.clearAddAll(stocks);

        // A result of 1 to 19 rows means the 20-row page was not filled, so "check more" is
        // hidden. An empty result leaves the footer alone and shows the empty prompt instead.
        if (!stocks.isEmpty() && stocks.size() < 20) {
            footerStub.setVisibility(View.GONE);
        }

        if (stockAdapter.getItems().isEmpty()) {
            promptView.showPrompt(R.string.common_empty);
        } else {
            promptView.showContent();
        }

        // The level is set again because the indicator may have been changed by sortStocks or the
        // click handler.
        sortRateView.getCompoundDrawables()[2].setLevel(sortOrder);
        subscribeQuotes(listView, stocks);
    }

    /**
     * 涨跌幅排行 20
     */
    private void loadRankData(final Stock stock, final int order) {
        // Precondition: stock is non-null here and in the posted task, or this line throws.
        Log.d("market=" + stock.getSymbol() + ",order=" + order);

        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                // Drops the previous ranking request and quote subscriptions first, so callbacks
                // from an earlier order cannot overwrite the new list.
                quoteRequester.unsubscribeAndClear();
                String category = null;
                // HK and US plates are requested by the plate symbol, SZ and SH plates by the
                // fixed category "GT"; any other market leaves the category null.
                if (stock.getMarket().startsWith("HK")
                        || stock.getMarket().startsWith("US")) {
                    category = stock.getSymbol();
                } else if (stock.getMarket().startsWith("SZ")
                        || stock.getMarket().startsWith("SH")) {
                    category = "GT";
                }

                //try get delay quote.
                String market = stock.getMarket();
                // Signed-out users on the US exchange are sent to the "DELAY_"-prefixed market, so
                // "US" becomes "DELAY_US".
                if (!userSession.isLoggedIn() && TextUtils.equals(stock.getExchange(), "US")) {
                    market = "DELAY_" + stock.getMarket();
                }

                // Rows 0 to 19 inclusive give the 20-row page that showRankList checks against.
                quoteRequester.requestInstrumentList(market, category, 0, 19, order, new ReceiveListener<List<String>>() {
                    @Override
                    public void onReceive(int reqId, List<String> data) {
                        // The ranking is a one-shot reply, so its subscription is removed as soon
                        // as it arrives.
                        quoteRequester.removeSubscription(reqId);

                        // Replies that arrive after the fragment is no longer enabled are dropped
                        // before they touch any view.
                        if (!isEnable()) {
                            return;
                        }

                        stockAdapter.clear();
                        StringBuilder sb = new StringBuilder();
                        List<Stock> rankStocks = new ArrayList<>();
                        for (int i = 0; i < data.size(); i++) {
                            Log.d("strList " + data.get(i));
                            // Each entry is split on dots and only the first two parts are used,
                            // so "A.B" and "A.B.C" both give parts "A" and "B". An entry with no
                            // dot is skipped.
                            String stockStr[] = data.get(i).split("\\.");
                            if (stockStr.length > 1) {
                                Stock stockItem = new Stock("", stockStr[0], stockStr[1]);
                                // New rows take the plate's exchange and the current user id, and
                                // their symbol is reset to the display code.
                                stockItem.setExchange(stock.getExchange());
                                stockItem.setSymbol(stockItem.getDisplayCode());
                                stockItem.setSuid(userSession.getSuid());
                                rankStocks.add(stockItem);
                                // Collects getSymbolExchange values as one comma-separated string,
                                // for example "X,Y,Z", for the stock-info request.
                                if (sb.length() > 0) {
                                    sb.append(",");
                                }
                                sb.append(stockItem.getSymbolExchange());
                            }
                        }
                        showRankList(rankStocks);
                        // No info request is sent when nothing could be parsed.
                        if (!rankStocks.isEmpty()) {
                            loadStockInfos(rankStocks, sb.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches names and other fields for the given rows in one request, then fills them into the
     * same Stock objects.
     */
    private void loadStockInfos(final List<Stock> stocks, String symbols) {
        apiRequest.subscriber(
                apiRequest.api(UrlConfig.getStockApiUrl(), ApiService.class)
                        .stockInfos(userSession.getToken(), symbols),
                null, true, new OnDataLoader<Object>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(Object data) {
                        if (!isEnable()) {
                            return;
                        }
                        // The raw response text is parsed from the request's parser result; the
                        // data argument is not used.
                        AbstractResult apiResult = getParserResult();
                        try {
                            JSONObject jData = new JSONObject(apiResult.getSource()).getJSONObject("data");
                            // The response's data.list object is keyed by symbol-exchange strings.
                            // Stocks with no entry there keep their current fields.
                            if (jData != null && jData.has("list")) {
                                JSONObject list = jData.getJSONObject("list");
                                Stock stock;
                                for (int i = 0; i < stocks.size(); i++) {
                                    stock = stocks.get(i);
                                    if (list.has(stock.getSymbolExchange())) {
                                        JSONObject item = list.getJSONObject(stock.getSymbolExchange());
                                        stock.setName(item.getString("name"));
                                        stock.setEi(item.getString("ei"));
                                        stock.setLevel(item.getString("level"));
                                    }
                                }
                            }
                            // Runs only if parsing succeeded; after a JSONException the error is
                            // only logged and the list is not redrawn.
                            stockAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            Log.e(TAG, "getThumbnail", e);
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        if (!isEnable()) {
                            return;
                        }
                        // The failure message is shown only while the fragment is still enabled.
                        showToast(message);
                    }
                });
    }

    /**
     * Opens live data for each row; its callbacks refresh the matching row in place, not the whole
     * list.
     */
    private void subscribeQuotes(final AbsListView listView, final List<Stock> stocks) {
        if (!isEnable()) {
            return;
        }
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                // Clears existing subscriptions before resubscribing, so reloading the list does
                // not stack duplicate feeds.
                quoteRequester.unsubscribeAndClear();
                for (int i = 0; i < stocks.size(); i++) {
                    final Stock stock = stocks.get(i);
                    // The second argument is true for US or HS stocks, or for professional users.
                    quoteRequester.requestInstStatus(stock, stock.isUsExchange() || stock.isHsExchange() || userSession.isProfessional(), new ReceiveListener<Stock>() {
                        @Override
                        public void onReceive(int reqId, Stock stock) {
                            if (!isEnable()) {
                                return;
                            }
                            stockAdapter.refreshItem(StockPlateRankFragment.this.listView, stock);
                        }
                    });
                    quoteRequester.requestStatistics(stock, true, new ReceiveListener<Stock>() {
                        @Override
                        public void onReceive(int reqId, Stock stock) {
                            if (!isEnable()) {
                                return;
                            }
                            stockAdapter.refreshItem(StockPlateRankFragment.this.listView, stock);
                        }
                    });
                    quoteRequester.requestDyna(stock, stock.isUsExchange() || stock.isHsExchange() || userSession.isProfessional(), new ReceiveListener<Stock>() {
                        @Override
                        public void onReceive(int reqId, Stock stock) {
                            // Unlike the other feeds, this one also skips updates while the
                            // fragment is not visible to the user.
                            if (!isEnable() || !getUserVisibleHint()) {
                                return;
                            }
                            stockAdapter.refreshItem(StockPlateRankFragment.this.listView, stock);
                        }
                    });
                    // Only US stocks get the pre-market and post-market feeds.
                    if (stock.isUsExchange()) {
                        quoteRequester.requestDynaPre(stock, true, new ReceiveListener<Stock>() {
                            @Override
                            public void onReceive(int reqId, Stock stock) {
                                if (!isEnable()) {
                                    return;
                                }
                                stockAdapter.refreshItem(StockPlateRankFragment.this.listView, stock);
                            }
                        });
                    }
                    if (stock.isUsExchange()) {
                        quoteRequester.requestDynaPost(stock, true, new ReceiveListener<Stock>() {
                            @Override
                            public void onReceive(int reqId, Stock stock) {
                                if (!isEnable()) {
                                    return;
                                }
                                stockAdapter.refreshItem(StockPlateRankFragment.this.listView, stock);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes this fragment is nested: getParentFragment() must be non-null. Subscriptions
        // restart only when this page is visible and its parent is shown.
        if (getUserVisibleHint() && !getParentFragment().isHidden()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quoteRequester != null) {
                        quoteRequester.startSubscriptions();
                    }
                }
            });
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops subscriptions under the same conditions that onResume uses to start them.
        if (getUserVisibleHint() && !getParentFragment().isHidden()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quoteRequester != null) {
                        quoteRequester.stopSubscriptions();
                    }
                }
            });
        }
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reacts to hide and show only while visible and resumed; the other cases are handled by
        // onResume, onPause and setUserVisibleHint.
        if (getUserVisibleHint() && isResumed()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quoteRequester != null) {
                        if (hidden) {
                            quoteRequester.stopSubscriptions();
                        } else {
                            quoteRequester.startSubscriptions();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The old hint is read before super changes it, so work is done only on a real change and
        // only while resumed.
        boolean isVisibleBefore = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed() && quoteRequester != null && isVisibleToUser != isVisibleBefore) {
            if (isVisibleToUser) {
                postRunnable(new StaticInnerRunnable() {
                    @Override
                    public void run() {
                        if (quoteRequester != null) {
                            quoteRequester.startSubscriptions();
                        }
                    }
                });
            } else {
                postRunnable(new StaticInnerRunnable() {
                    @Override
                    public void run() {
                        if (quoteRequester != null) {
                            quoteRequester.stopSubscriptions();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers this fragment for connection events before the subscriber joins QuoteBridge,
        // so onConnected can restart feeds.
        if (quoteRequester != null) {
            quoteRequester.setStateListener(this);
        }
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                QuoteBridge.getInstance().addSubscriber(quoteRequester);
            }
        });
        // Loads data on every start, pairing with onStop, which releases the subscriber.
        initData(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The listener and callbacks are detached at once, before the posted release, so no event
        // reaches the stopped fragment while release is pending.
        if (quoteRequester != null) {
            quoteRequester.setStateListener((ConnectionListener) null);
        }
        if (quoteRequester != null) {
            quoteRequester.clearListeners();
        }
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                if (quoteRequester != null) {
                    quoteRequester.release();
                }
                QuoteBridge.getInstance().removeSubscriber(quoteRequester);
            }
        });
    }

    @Override
    public void onConnected() {
        if (getUserVisibleHint() && !getParentFragment().isHidden()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    // On reconnect, feeds are restarted only for a subscriber that is still
                    // running and only when this page is visible.
                    if (quoteRequester != null && quoteRequester.isRunning()) {
                        quoteRequester.startSubscriptions();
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
        // Pending HTTP calls are cancelled before super tears down the views their callbacks
        // update.
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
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
        return false;
    }

    /**
     * Returns null, so this fragment names no up-navigation target.
     */
    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }
}
