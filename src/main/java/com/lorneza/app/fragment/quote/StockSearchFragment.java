/*
 * Shows one list that switches between the user's watchlist, the recent search history and keyword
 * search results, moving between StockListAdapter3 and SearchAdapter. Typing sends a remote search
 * and cancels the request before it, while focusing or clearing the search box shows the history,
 * and cancel reloads the watchlist. Watchlist rows get live quote subscriptions through
 * QuoteSubscriber. That subscriber is registered with QuoteBridge in onStart, started and stopped
 * by resume, pause and visibility changes, and released in onStop. Adding or removing a watchlist
 * entry calls the trade API, writes the local store, and posts "addSelf" so history entries pick
 * up the new flag.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.lorneza.app.fragment.adapter.SearchAdapter;
import com.lorneza.app.fragment.adapter.StockListAdapter3;
import com.lorneza.app.fragment.user.UserLoginFragment;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.ConnectionListener;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.quote2.QuoteSubscriber;
import com.lorneza.app.stock.quote2.ReceiveListener;
import com.lorneza.app.util.ToastUtils;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.PromptView;
import com.lorneza.app.view.SearchEditText;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.base.BaseFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.service.event.ObserverManager;
import mobi.brisatia.mobile.service.event.Subscribe;

@Deprecated
public class StockSearchFragment extends BaseFragment implements ConnectionListener {

//=============================================================================
// Fields
//=============================================================================
private List<Stock> historyStocks = new ArrayList<>();
/**
 * Set by the row click handler and read by openStockDetail 180 ms later; the single-stock branch
 * resets it to null after use.
 */
private Stock selectedStock;

private AccountManager userManager;
private StockListAdapter3 selfAdapter;
private SearchAdapter searchAdapter;
private StockService stockDao;
private RxApiRequest apiRequest;
private String searchKeyword;
/**
 * The search request in flight. Each new search, text deletion or cancel unsubscribes it, so only
 * the latest keyword's result reaches showSearchResult.
 */
private rx.Subscription searchSubscription;
private ObserverManager observerManager;
/**
 * Owns the push subscriptions for watchlist rows. It is created per fragment instance, attached to
 * QuoteBridge in onStart and detached in onStop.
 */
private QuoteSubscriber quotePusher;
/**
 * Runs local store reads and writes off the caller: load() does the work, accept() receives its
 * result. Everything pending is cleared in onDestroyView.
 */
private RxTaskManager taskQueue;
private PromptView promptView;
private SmartRefreshLayout refreshLayout;
private ListView listView;
private SearchEditText searchEdit;
private TextView cancelButton;
private TextView labelView;

//-----------------------------------
// Constructors
//-----------------------------------
public StockSearchFragment() {

}

//-----------------------------------
// Methods
//-----------------------------------


@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Helpers are built before any view exists, because onStart, onActivityCreated and the
    // listeners all use them without null checks (except quotePusher).
    apiRequest = new RxApiRequest();
    userManager = AccountManager.getInstance(getContext());
    stockDao = new StockService(getContext());
    searchAdapter = new SearchAdapter(getContext());
    selfAdapter = new StockListAdapter3(getContext());

    // Looked up from the app service registry by name; registered in initViews and unregistered in
    // onDestroyView.
    observerManager = (ObserverManager) getAppService("ObserverManager");
    quotePusher = new QuoteSubscriber(TAG);
    taskQueue = new RxTaskManager();
}

/**
 * Built once by the static initializer and shared by every join point that onCreateView creates.
 */
private static JoinPoint.StaticPart onCreateViewStaticPart = null;

static {
    initStaticParts();
}

// Runs once when the class loads. The signature strings describe onCreateView as the aspect
// reports it.
private static void initStaticParts() {
    Factory factory = new Factory("StockSearchFragment.java", StockSearchFragment.class);
    onCreateViewStaticPart = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.StockSearchFragment",
            "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
            "inflater:container:savedInstanceState", "", "android.view.View"), 99);
}

/**
 * The real body of onCreateView, reached through the closure. It runs the base onCreateView only
 * for its side effects and ignores its view, then inflates fragment_right_search without attaching
 * it, since the fragment manager attaches the returned view.
 */
static final View createFragmentView(StockSearchFragment fragment, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, JoinPoint joinPoint) {
    fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
    return inflater.inflate(R.layout.fragment_right_search, container, false);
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
        return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new StockSearchViewClosure(state).linkClosureAndJoinPoint(69648));
    } catch (Throwable throwable) {
        // Checked throwables from the aspect pass through unwrapped.
        throw sneakyThrow(throwable);
    }
}

// Rethrows any throwable without declaring it.
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so a checked throwable leaves here without a throws
    // clause. The RuntimeException return type lets callers write "throw sneakyThrow(...)" to
    // satisfy flow analysis.
    throw (T) thrown;
}

/**
 * Lets the static createFragmentView reach super.onCreateView, which only an instance method of
 * this class can call.
 */
private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
}

@Override
public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // getView() returns the view built by onCreateView. findViews must run before initViews
    // because every listener there uses the fields it sets.
    findViews(getView());
    initViews(savedInstanceState);
}

@Override
protected void findViews(View view) {
    promptView = view.findViewById(R.id.promptView);
    listView = view.findViewById(R.id.listView);
    refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
    ViewStub viewStub = view.findViewById(R.id.viewStub);
    viewStub.setLayoutResource(R.layout.layout_stock_search);
    // inflate() swaps the stub for layout_stock_search. The search box, cancel button and label
    // below are looked up only after this so that ids from that layout can be found.
    viewStub.inflate();

    searchEdit = view.findViewById(R.id.text_stock_search_edit);
    cancelButton = view.findViewById(R.id.text_stock_search_cancel);
    labelView = view.findViewById(R.id.text_stock_search_label);
}


@Override
protected void initViews(Bundle savedInstanceState) {
    // A row can be a search result, a history entry or a watchlist entry, told apart by the
    // adapter currently set. Only SearchAdapter rows are written to search history, stamped with
    // the suid and epoch seconds (for example 1,700,000,000,123 ms becomes 1,700,000,000).
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
            selectedStock = (Stock) parent.getItemAtPosition(position);
            if (listView.getAdapter() instanceof SearchAdapter && selectedStock != null) {
                selectedStock.setSuid(userManager.getSuid());
                selectedStock.setSearch((int) (System.currentTimeMillis() / 1000));
                // Copied to a final local because the selectedStock field can be replaced by
                // another click, or nulled by openStockDetail, before the background write runs.
                final Stock historyStock = selectedStock;
                taskQueue.executeConsumer(new RxTaskManager.StringConsumer() {
                    @Override
                    public void consume(String key) {
                        stockDao.addSearchHistory(userManager.getSuid(), historyStock);
                    }
                });
            }
            if (selectedStock != null) {
                searchEdit.setText(null);
                // Passing false takes the early-return path of setUserVisibleHint, stopping quote
                // subscriptions before the detail screen replaces this one.
                setUserVisibleHint(false);
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openStockDetail(position);
                    }
                }, 180);
            }
        }
    });
    // Pull-to-refresh reloads the watchlist without the loading prompt; loadSelfStocks ends the
    // refresh in its callback.
    refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
        @Override
        public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
            loadSelfStocks(true);
        }
    });
    // The add/remove toggle on a search row. getIsSelf() == 1 means the stock is already in the
    // watchlist and gets removed; any other value records it in history and adds it. Logged-out
    // users go to the login screen instead.
    searchAdapter.setOnItemSelectListener(new SearchAdapter.OnItemSelectListener() {
        @Override
        public void onItemSelected(final int pos) {
            if (userManager.isLoggedIn()) {
                final Stock stock = (Stock) searchAdapter.getItem(pos);
                if (stock != null) {
                    if (1 == stock.getIsSelf()) {
                        removeSelfStock(stock);
                        AnalyticsProvider.getInstance().track2("delete_optional", EventConstants.entranceProperties("搜索"));
                    } else {
                        stock.setSuid(userManager.getSuid());
                        stock.setSearch((int) (System.currentTimeMillis() / 1000));
                        taskQueue.executeConsumer(new RxTaskManager.StringConsumer() {
                            @Override
                            public void consume(String key) {
                                stockDao.addSearchHistory(userManager.getSuid(), stock);
                            }
                        });
                        addSelfStock(stock);
                        AnalyticsProvider.getInstance().track2("add_optional", EventConstants.marketContractEntrance(stock.getMarket(), stock.getDisplayCode(), "搜索"));
                    }

                }
            } else {
                replaceFragment(UserLoginFragment.class, UserLoginFragment.class.getSimpleName(), null);
            }
        }
    });
    // The cancel button is shown only while the box has focus. Gaining focus shows the history;
    // losing it hides the keyboard.
    searchEdit.setOnFocusChangeListener(new SearchEditText.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            Log.d("hasFocus " + hasFocus);
            cancelButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            if (!hasFocus) {
                hideSoftInput();
            } else {
                showSearchResult(historyStocks, true, null);
            }
        }
    });
    // Returns true in both branches, so the editor action is always consumed. An empty box only
    // shows a toast and sends no request.
    searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (TextUtils.isEmpty(searchEdit.getText())) {
                showToast(R.string.stock_search_validate_null_keywords);
            } else {
                searchKeyword = v.getText().toString();
                searchStocks(searchKeyword);
                hideSoftInput();
            }
            return true;
        }
    });
    searchEdit.setOnClearClickListener(new SearchEditText.OnClearClickListener() {
        @Override
        public void OnClearClick() {
            cancelButton.setVisibility(View.VISIBLE);
            hideSoftInput();
            showSearchResult(historyStocks, true, null);
        }
    });
    // Every non-empty change fires a search, so typing three characters sends three requests,
    // though searchStocks cancels each earlier one. Deleting to empty only cancels the pending
    // search and leaves the list as it is.
    searchEdit.setOnTextChangedListener(new SearchEditText.OnTextChangedListener() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("onTextChanged " + s);
            if (s.length() > 0) {
                searchKeyword = String.valueOf(s);
                cancelButton.setVisibility(View.VISIBLE);
                searchStocks(searchKeyword);
            } else if (searchSubscription != null) {
                apiRequest.unSubscription(searchSubscription);
            }
        }
    });
    // Clearing the text and focus also triggers the focus listener, which hides the cancel button
    // and the keyboard again. The watchlist is then reloaded with the loading prompt.
    cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("OnCancelClick");
            if (searchSubscription != null) {
                apiRequest.unSubscription(searchSubscription);
            }
            cancelButton.setVisibility(View.GONE);
            searchEdit.setText(null);
            searchEdit.clearFocus();
            hideSoftInput();
            loadSelfStocks(true);
        }
    });
    // Lets the @Subscribe methods below receive "selfUpdate" and "addSelf" posts until
    // onDestroyView unregisters this fragment.
    observerManager.register(this);
}

/**
 * With the watchlist adapter, the whole list and the tapped position go to the tab fragment so the
 * user can move between entries. Otherwise only selectedStock is passed and pos is unused.
 */
private void openStockDetail(int pos) {
    if (listView.getAdapter() instanceof StockListAdapter3) {
        List<Stock> stocks = selfAdapter.getItems();
        Bundle args = new Bundle();
        args.putParcelableArrayList("stocks", (ArrayList) stocks);
        args.putInt("position", pos);
        replaceFragment(StockDetailsTabFragment.class, StockDetailsTabFragment.class.getSimpleName(), args);
    } else {
        Bundle args = new Bundle();
        args.putParcelable("stock", selectedStock);
        replaceFragment(StockDetailsFragment.class, StockDetailsFragment.class.getSimpleName(), args);
        selectedStock = null;
    }
}

@Override
protected void initData(Bundle savedInstanceState) {

}

@Override
public void onDrawerClosed() {
    super.onDrawerClosed();
}

/**
 * Reloads the watchlist silently, only when the flag is set and the fragment is enabled, visible
 * and hinted visible.
 */
@Subscribe("selfUpdate")
public void onSelfUpdate(boolean messageEnable) {
    if (messageEnable && isEnable() && isVisible() && getUserVisibleHint()) {
        loadSelfStocks(false);
    }
}

/**
 * Copies the isSelf flag onto every history entry that equals the posted stock by Stock.equals,
 * not only the first match.
 */
@Subscribe("addSelf")
public void addSelf(Stock stock) {
    if (stock != null && historyStocks != null) {
        for (int i = 0; i < historyStocks.size(); i++) {
            if (historyStocks.get(i).equals(stock)) {
                historyStocks.get(i).setIsSelf(stock.getIsSelf());
            }
        }
    }
}

/**
 * Runs on a posted runnable. All previous subscriptions are dropped first, so the subscribed set
 * always matches the list passed in.
 */
private void subscribeQuotes(final ListView listView, final List<Stock> stocks) {
    if (isEnable()) {
        Log.d(" subscriberData ");
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                quotePusher.unsubscribeAndClear();
                // subC counts Hs-exchange stocks seen so far, the current one included.
                int subC = 0;
                for (int i = 0; i < stocks.size(); i++) {
                    Stock stock = stocks.get(i);
                    if (stock.isHsExchange()) {
                        subC++;
                    }
                    // Delayed when it is a US stock and the user is logged out, or an HK stock
                    // once subC has reached 20 and the user is not a logged-in professional. For
                    // example, with 20 Hs stocks earlier in the list, a later HK stock is delayed
                    // for a non-professional user; with 19 it is not.
                    boolean b = stock.isUsExchange() && !userManager.isLoggedIn()
                            || stock.isHkExchange() && subC >= 20 && (!userManager.isLoggedIn() || !userManager.isProfessional());
                    stock.setDelay(b);
                    quotePusher.requestStatistics(stock, true, new ReceiveListener<Stock>() {
                        @Override
                        public void onReceive(int type, Stock item) {
                            if (isEnable()) {
                                selfAdapter.refreshItem(listView, item);
                            }
                        }
                    });
                    // The flag argument is true for US or Hs stocks, or for any stock when the
                    // user is professional. Dyna updates also need the visibility hint to refresh
                    // a row, unlike statistics updates.
                    quotePusher.requestDyna(stock, stocks.get(i).isUsExchange() || stock.isHsExchange() || userManager.isProfessional(), new ReceiveListener<Stock>() {
                        @Override
                        public void onReceive(int type, Stock item) {
                            if (isEnable() && getUserVisibleHint()) {
                                selfAdapter.refreshItem(listView, item);
                            }
                        }
                    });
                }
            }
        });

    }
}

/**
 * Picks one of three modes in this order: a non-empty keyword means search results; otherwise
 * isHistory means history; otherwise the watchlist, which is the only mode that subscribes quotes.
 * An empty or null list shows that mode's prompt and leaves the previous adapter in place.
 */
private void showSearchResult(List<Stock> stocks, boolean isHistory, String keywords) {
    if (isEnable()) {
        if (!TextUtils.isEmpty(keywords)) {
            searchAdapter.setKeyword(keywords);
            labelView.setText(R.string.stock_search_result);
            if (stocks != null && stocks.size() > 0) {
                listView.setAdapter(searchAdapter);
                searchAdapter.clear();
                searchAdapter.clearAddAll(stocks);
                promptView.showContent();
            } else {
                promptView.showPrompt(R.string.stock_search_result_empty, getAttrTypedValue(R.attr.emptySearchDrawable).resourceId);
            }
        } else {
            if (isHistory) {
                labelView.setText(R.string.stock_search_history);
                // Drops the keyword left from an earlier search so history rows are not shown
                // against it.
                searchAdapter.setKeyword((String) null);
                if (stocks != null && stocks.size() > 0) {
                    listView.setAdapter(searchAdapter);
                    searchAdapter.clearAddAll(stocks);
                    promptView.showContent();
                } else {
                    promptView.showPrompt(R.string.stock_search_history_empty, getAttrTypedValue(R.attr.emptyHistoryDrawable).resourceId);
                }
            } else {
                labelView.setText(R.string.stock_search_self);
                if (stocks != null && stocks.size() > 0) {
                    listView.setAdapter(selfAdapter);
                    selfAdapter.clearAddAll(stocks);
                    promptView.showContent();
                    subscribeQuotes(listView, stocks);
                } else {
                    promptView.showPrompt(R.string.stock_search_self_empty, getAttrTypedValue(R.attr.emptySelfDrawable).resourceId);
                }
            }
        }
    }
}

/**
 * onSuccess always passes the keyword, so even an empty result lands in search-result mode and
 * shows the no-results prompt rather than the history. Each callback checks isEnable because it
 * can arrive after the view is gone.
 */
private void searchStocks(final String keywords) {
    if (searchSubscription != null) {
        apiRequest.unSubscription(searchSubscription);
    }
    searchSubscription = apiRequest.subscriber(apiRequest.api(UrlConfig.getStockApiUrl(), ApiService.class).search(userManager.getToken(), keywords, "1"), "list", true, new OnDataLoader<List<Stock>>() {
        @Override
        public void onStart() {
            Log.d("optionalList onStart");
            if (isEnable()) {
                promptView.showLoading();
                labelView.setText(R.string.stock_search_result);
            }
        }

        @Override
        public void onSuccess(List<Stock> rt) {
            Log.d("optionalList onSuccess");
            if (isEnable()) {
                showSearchResult(rt, false, keywords);
            }
        }

        @Override
        public void onFailure(String code, String msg) {
            Log.d(TAG, "optionalList onFailure code:" + code + "," + msg);
            if (isEnable()) {
                showToast(msg);
            }
        }
    });
}

private void removeSelfStock(final Stock stock) {
    // The delete call takes symbol and exchange joined by a dot (for example symbol "700" and
    // exchange "HK" give "700.HK"), while the add call below takes them as two arguments.
    apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).optionalDelete(userManager.getToken(), stock.getSymbol() + "." + stock.getExchange()), true, new OnDataLoader<String>() {
        @Override
        public void onStart() {
            Log.d("optionalDelete onStart");
        }

        @Override
        public void onSuccess(String rt) {
            Log.d("optionalDelete onSuccess");
            if (isEnable()) {
                searchAdapter.notifyDataSetChanged();
                ToastUtils.showSuccessToast(getContext(), getString(R.string.stock_self_delete_succeed));
                stock.setSuid(userManager.getSuid());
                // The flag is cleared before the local delete. After that delete finishes,
                // "addSelf" is posted so matching history entries also show the stock as not in
                // the watchlist.
                stock.setIsSelf(0);
                taskQueue.executeLoader(new RxTaskManager.ResultLoader<Void>() {
                    @Override
                    public void accept(Void result) {
                        if (isEnable()) {
                            observerManager.post("addSelf", stock);
                        }
                    }

                    @Override
                    public Void load(String key) {
                        stockDao.removeOptional(userManager.getUid(), stock);
                        return null;
                    }
                });
            }
        }

        @Override
        public void onFailure(String code, String msg) {
            Log.d(TAG, "optionalDelete onFailure code:" + code + "," + msg);
            if (isEnable()) {
                showToast(msg);
            }
        }
    });
}

private void addSelfStock(final Stock stock) {
    apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).optionalAdd(userManager.getToken(), stock.getSymbol(), stock.getExchange()), true, new OnDataLoader<String>() {
        @Override
        public void onStart() {
            Log.d("doOptionalAdd onStart");
        }

        @Override
        public void onSuccess(String rt) {
            Log.d("doOptionalAdd onSuccess");
            if (isEnable()) {
                searchAdapter.notifyDataSetChanged();
                ToastUtils.showSuccessToast(getContext(), getString(R.string.stock_self_add_succeed));
                // The stock is marked as a watchlist entry, with sno reset to 0, before it is
                // written to the local store by uid. "addSelf" is posted only after that write
                // returns.
                stock.setSno(0);
                stock.setSuid(userManager.getSuid());
                stock.setIsSelf(1);
                taskQueue.executeLoader(new RxTaskManager.ResultLoader<Void>() {
                    @Override
                    public void accept(Void result) {
                        if (isEnable()) {
                            observerManager.post("addSelf", stock);
                        }
                    }

                    @Override
                    public Void load(String key) {
                        stockDao.addOptional(userManager.getUid(), stock);
                        return null;
                    }
                });
            }
        }

        @Override
        public void onFailure(String code, String msg) {
            Log.d(TAG, "doOptionalAdd onFailure code:" + code + "," + msg);
            if (isEnable()) {
                showToast(msg);
            }
        }
    });
}

/**
 * Reads the watchlist for the current suid off the calling thread. The result is shown only while
 * the search box lacks focus, so someone typing is not interrupted. An empty watchlist falls back
 * to the history, and the refresh indicator is finished either way.
 */
private void loadSelfStocks(final boolean showLoading) {
    if (showLoading) {
        promptView.showLoading();
    }
    labelView.setText(R.string.stock_search_self);
    taskQueue.executeLoader(new RxTaskManager.ResultLoader<List<Stock>>() {
        @Override
        public void accept(List<Stock> result) {
            if (isEnable()) {
                Log.d("hasFocus:" + searchEdit.hasFocus());
                if (!searchEdit.hasFocus()) {
                    if (result != null && !result.isEmpty()) {
                        showSearchResult(result, false, null);
                    } else {
                        showSearchResult(historyStocks, true, null);
                    }
                }
                refreshLayout.finishRefresh(true);
            }
        }

        @Override
        public List<Stock> load(String key) {
            return stockDao.findOptionalByUid(userManager.getSuid());
        }
    });
}

/**
 * Refills historyStocks in place with clear and addAll, keeping the same list object that the
 * listeners pass to showSearchResult. It renders nothing, so the history appears only when a later
 * showSearchResult call uses it.
 */
private void loadHistoryStocks(final boolean showLoading) {
    if (showLoading) {
        promptView.showLoading();
    }
    taskQueue.executeLoader(new RxTaskManager.ResultLoader<List<Stock>>() {
        @Override
        public void accept(List<Stock> result) {
            if (isEnable()) {
                historyStocks.clear();
                if (result != null && !result.isEmpty()) {
                    historyStocks.addAll(result);
                }
            }
        }

        @Override
        public List<Stock> load(String key) {
            return stockDao.findSearchHistory(userManager.getSuid());
        }
    });
}

@Override
public void onResume() {
    super.onResume();
    // Subscriptions restart on resume only while the fragment is hinted visible; a hidden page
    // waits for setUserVisibleHint(true).
    if (quotePusher != null && getUserVisibleHint()) {
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                if (quotePusher != null) {
                    quotePusher.startSubscriptions();
                }
                AnalyticsProvider.getInstance().track2("view_contact_price", EventConstants.productMarket("自选", null));
            }
        });
    }
}

@Override
public void onPause() {
    super.onPause();
    if (quotePusher != null && getUserVisibleHint()) {
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                if (quotePusher != null) {
                    quotePusher.stopSubscriptions();
                }
            }
        });
    }
}

@Override
public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    Log.d("setUserVisibleHint " + isVisibleToUser);
    // Not resumed, no subscriber, or hidden: only stop the subscriptions. A visible, resumed page
    // reloads both lists quietly and restarts them.
    if (!isResumed() || quotePusher == null || !isVisibleToUser) {
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                if (quotePusher != null) {
                    quotePusher.stopSubscriptions();
                }
            }
        });
        return;
    }
    loadSelfStocks(false);
    loadHistoryStocks(false);
    postRunnable(new StaticInnerRunnable() {
        @Override
        public void run() {
            if (quotePusher != null) {
                quotePusher.startSubscriptions();
            }
        }
    });
    AnalyticsProvider.getInstance().track2("view_contact_price", EventConstants.productMarket("自选", null));
}

@Override
public void onStart() {
    super.onStart();
    if (quotePusher != null) {
        // Registering this fragment as state listener is what lets onConnected restart
        // subscriptions after a reconnect; onStop clears it.
        quotePusher.setStateListener(this);
    }
    postRunnable(new StaticInnerRunnable() {
        @Override
        public void run() {
            QuoteBridge.getInstance().addSubscriber(quotePusher);
        }
    });
    // Both loads show the loading prompt; the watchlist callback decides what the list finally
    // shows.
    loadSelfStocks(true);
    loadHistoryStocks(true);
}

@Override
public void onStop() {
    super.onStop();
    if (quotePusher != null) {
        // The listener and the row callbacks are detached at once, so no update reaches the views
        // after stop. Release and removal from QuoteBridge happen on the posted runnable,
        // mirroring the posted addSubscriber in onStart.
        quotePusher.setStateListener((ConnectionListener) null);
    }
    if (quotePusher != null) {
        quotePusher.clearListeners();
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                if (quotePusher != null) {
                    quotePusher.release();
                }
                QuoteBridge.getInstance().removeSubscriber(quotePusher);
            }
        });
    }
}

@Override
public void onConnected() {
    postRunnable(new StaticInnerRunnable() {
        @Override
        public void run() {
            // Restarts only a subscriber that is still running, so a reconnect while stopped does
            // not resume updates.
            if (quotePusher != null && quotePusher.isRunning()) {
                quotePusher.startSubscriptions();
            }
        }
    });
}

@Override
public void onDisconnected() {

}

@Override
public void onDestroyView() {
    // Unregisters from events and cancels every API and local task before the base class tears the
    // view down, so no late callback reaches the destroyed views.
    hideSoftInput();
    observerManager.unregister(this);
    if (apiRequest != null) {
        apiRequest.unAllSubscription();
    }
    if (taskQueue != null) {
        taskQueue.clearSubscriptions();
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
 * Returns null, so no up-navigation target is supplied.
 */
@Override
protected FragmentInfo getNavigtionUpToFragment() {
    return null;
}
}
